/*
 * Holds one news entry parsed from a JSON object; the news collection sorts these by their date.
 * The thumbnail URL doubles as the inherited list image. getFormattedDate hands the date's
 * milliseconds to a date helper for display.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.Calendar;

import nl.zenberel.festivalapp.adapters.ImageListItem;
import nl.zenberel.festivalapp.helpers.DateHelper;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.utils.CalendarUtil;

import org.json.JSONObject;

public class BaseNewsVO extends ImageListItem implements Serializable, IDataVO {

    protected String _id;
    protected String _title;
    protected String _intro;
    protected String _body;
    protected String _thumbUrl;
    protected String _imageUrl;
    /**
     * Null until parsing reaches the date key, so getFormattedDate must only be called after a
     * parse that set it.
     */
    protected Calendar _date;

    public BaseNewsVO() {
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getIntro() {
        return _intro;
    }

    public String getThumbUrl() {
        return _thumbUrl;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public String getBody() {
        return _body;
    }

    public Calendar getDate() {
        return _date;
    }

    public String getFormattedDate() {
        return DateHelper.getNewsCreationDate(_date.getTimeInMillis());
    }

    public void parseData(JSONObject data){
        // A missing text field stays null; any other exception stops parsing at that field, and
        // every later field stays null.
        try {
            _id = data.optString("newsId", null);
            _title = data.optString("title", null);
            _intro = data.optString("intro", null);
            _body = data.optString("body", null);
            _thumbUrl = data.optString("thumb", null);
            // Copies the thumbnail URL into the inherited list image field, so a missing thumb
            // leaves both null.
            _listImage = _thumbUrl;
            _imageUrl = data.optString("image", null);
            // The date is read as an int and passed to the calendar utility as seconds. Of all the
            // fields, only this one uses a throwing getter, so only a missing or non-numeric date
            // ends up in the catch below.
            _date = CalendarUtil.convertSecondsToCalendar(data.getInt("date"));

        } catch (Exception e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(),e);
        }
    }

}
