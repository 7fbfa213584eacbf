/*
 * Callbacks for a URL load task, passing the task with an untyped response, or its failure.
 */
package nl.zenberel.festivalapp.interfaces;

import nl.zenberel.festivalapp.tasks.URLLoadTask;

public interface IURLLoadListener {
	public void onLoadComplete(URLLoadTask fm, Object responseJson);
	public void onLoadError(URLLoadTask fm);
}
