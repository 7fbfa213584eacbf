/*
 * Callbacks for a JSON load task's parsed response or its failure, each receiving the task.
 */
package nl.zenberel.festivalapp.interfaces;

import nl.zenberel.festivalapp.tasks.JSONLoadTask;

import org.json.JSONObject;

public interface IJSONLoadListener {
	void onLoadComplete(JSONLoadTask fm, JSONObject responseJson);
	void onLoadError(JSONLoadTask fm);
}
