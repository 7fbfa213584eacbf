/*
 * Holds one program slot: the content it shows, given as a type and an id, its location, and its
 * start and end times, all parsed from a JSON object. The program collection looks up the item's
 * content by type and id. Days sort their items through compareTo, which compares start times.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.Calendar;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.utils.CalendarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseProgramItemVO extends BaseListItem implements Serializable, IDataVO, Comparable<BaseProgramItemVO> {

    private String _id;
    private String _contentId;
    private String _contentType;
    private String _locationId;
    private Calendar _startTime;
    private Calendar _endTime;

    public BaseProgramItemVO(){
    }

    public String getId(){
        return _id;
    }

    public String getContentId() {
        return _contentId;
    }

    public String getContentType() {
        return _contentType;
    }

    public String getLocationId() {
        return _locationId;
    }

    public Calendar getStartTime() {
        return _startTime;
    }

    public Calendar getEndTime() {
        return _endTime;
    }

    public TimeRange getTimeRange(){
        return new TimeRange(_startTime,_endTime);
    }

    public void parseData(JSONObject data){
        try {
            _id = data.getString("programId");
            // The program id doubles as the inherited label, so code that reads labels sees the
            // id.
            _label = _id;
            _contentId = data.getString("contentId");
            _contentType = data.getString("contentType");
            _locationId = data.getString("locationId");

            // Times are JSON ints, handed to the calendar utility as seconds. A missing key
            // throws, which leaves this field and every later field null.
            _startTime = CalendarUtil.convertSecondsToCalendar(data.getInt("startTime"));
            _endTime = CalendarUtil.convertSecondsToCalendar(data.getInt("endTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(BaseProgramItemVO another) {
        // Orders by start time only. Two items starting at the same moment compare as equal, and a
        // null start time throws.
        return getStartTime().compareTo(another.getStartTime());
    }

}
