/*
 * Holds one program location parsed from a JSON object. The program collection builds one per
 * entry of its locations array and indexes them by id.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;

import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseLocationVO implements Serializable, IDataVO {

    private String _id;
    private String _title;
    private int _position;

    public BaseLocationVO() {
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public int getPosition() {
        return _position;
    }

    public void parseData(JSONObject data){
        try {
            _id = data.getString("locationId");
            _title = data.getString("title");

            // Position is optional and stays 0 when absent. A missing locationId or title throws
            // before this point, so position also stays 0 in that case.
            if (data.has("position")) {
                _position = data.getInt("position");
            }

        } catch (JSONException e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(),e);
        }
    }


}
