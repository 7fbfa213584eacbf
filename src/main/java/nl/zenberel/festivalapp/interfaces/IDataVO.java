/*
 * Contract for value objects that expose an id and fill their fields from JSON.
 */
package nl.zenberel.festivalapp.interfaces;

import org.json.JSONObject;

public interface IDataVO {
	public String getId();
	public void parseData(JSONObject data);
}
