/*
 * Holds one information entry read from a JSON object; parseData fills its text and image fields
 * and copies the title and thumbnail into the inherited list-item fields _label and _listImage.
 * The category is not read from the JSON; InformationDataVO sets it before calling parseData.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;

import nl.zenberel.festivalapp.adapters.ImageListItem;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.utils.CalendarUtil;

import org.json.JSONObject;

public class InformationVO extends ImageListItem implements Serializable, IDataVO {

    //------------------------------------------------------------------------------
    //
    //  Private/protected variables
    //
    //------------------------------------------------------------------------------

    /**
     * TODO: Maybe rename this?
     */
    private String _id;

    @Override
    public String getId() {
        return _id;
    }

    private String _title;
    public String getTitle() {
        return _title;
    }

    private String _intro;
    public String getIntro() {
        return _intro;
    }

    private String _category;
    public String getCategory() { return _category; }
    /**
     * parseData never writes this field, so a category set before parsing survives it.
     */
    public void setCategory(String value) { _category = value; }

    private String _thumbUrl;
    public String getThumbUrl() {
        return _thumbUrl;
    }

    private String _imageUrl;
    public String getImageUrl() {
        return _imageUrl;
    }

    private String _body;

    public String getBody() {
        return _body;
    }

    //------------------------------------------------------------------------------
    //
    //  Public (override) methods
    //
    //------------------------------------------------------------------------------

    // IDataVO
    @Override
    public void parseData(JSONObject data) {

        // Fields are read in order, and any exception, such as one for a missing key, stops at
        // that point: fields read before it keep their values and later ones stay null, so a
        // missing "body" also leaves both image URLs and _listImage unset.
        try {
            _id = data.getString("informationId");
            _title = data.getString("title");
            _label = _title;

            _intro = data.getString("intro");
            _body = data.getString("body");

            _thumbUrl   = data.getString("thumb");
            _listImage = _thumbUrl;
            _imageUrl   = data.getString("image");

            CalendarUtil.convertSecondsToCalendar(data.getInt("date"));
        }
        catch (final Exception e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
        }
    }

}
