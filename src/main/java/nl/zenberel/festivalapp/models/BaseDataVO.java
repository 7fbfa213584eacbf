/*
 * Base item holding only an id, read from the JSON key "id" when that key is present. Without the
 * key, or on a JSON error, the id keeps its earlier value, null at first.
 */
package nl.zenberel.festivalapp.models;

import nl.zenberel.festivalapp.adapters.ImageListItem;
import nl.zenberel.festivalapp.interfaces.IDataVO;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataVO extends ImageListItem implements IDataVO {

    protected String _id;

    public String getId(){
        return _id;
    }

    public void parseData(JSONObject data) {
        try {
            if(data.has("id")) {
                _id = data.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
