/*
 * Models one festival day: parseData reads its id and date from JSON, and program items are added
 * one by one with addProgramItem, which also keeps a sorted, duplicate-free array of their
 * location ids. sortProgrammeByStartDate orders the items in place, and getTimeRange relies on
 * that order because it takes the start from the first item and the end from whichever item ends
 * last.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.utils.CalendarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDayVO implements Serializable, IDataVO {

    //------------------------------------------------------------------------------
    //
    //  Private/protected variables
    //
    //------------------------------------------------------------------------------

    private Calendar _date;
    private final ArrayList<BaseProgramItemVO> _items = new ArrayList<BaseProgramItemVO>();
    /**
     * Starts empty rather than null so that addLocation can wrap it in a list on the first add.
     */
    private String[] _locations = new String[0];

    private String _id;

    //------------------------------------------------------------------------------
    //
    //  Public methods
    //
    //------------------------------------------------------------------------------

    @Override
    public String getId() {
        return _id;
    }

    public Calendar getDate() {
        return _date;
    }

    public ArrayList<BaseProgramItemVO> getItems() {
        return _items;
    }

    public String[] getLocations() {
        return _locations;
    }

    public void addProgramItem(final BaseProgramItemVO item) {
        _items.add(item);
        addLocation(item.getLocationId());
    }

    /**
     * _locations is not updated here, so it keeps every location that was ever added.
     */
    public void removeProgramItem(final BaseProgramItemVO item) {
        _items.remove(item);
    }

    /**
     * The array is rebuilt only for a new id; e.g. with ["2", "10"], adding "3" gives ["2", "3",
     * "10"], and adding "10" again changes nothing.
     */
    private void addLocation(String locationId) {

        final ArrayList<String> locationsList = new ArrayList<String>(Arrays.asList(_locations));
        if (!locationsList.contains(locationId)) {
            locationsList.add(locationId);
            Collections.sort(locationsList, new LocationComparator());
            _locations = locationsList.toArray(new String[locationsList.size()]);
        }
    }

    /**
     * Orders location ids numerically.
     */
    class LocationComparator implements java.util.Comparator<String> {

        @Override
        public int compare(String o1, String o2) {
            // Ids are parsed as integers, so "10" sorts after "9" rather than before it as in
            // string order; an id that is not a number throws NumberFormatException.
            return ((Integer.parseInt(o1) < Integer.parseInt(o2) ) ? -1 : ((Integer.parseInt(o1)  == Integer.parseInt(o2) ) ? 0 : 1));
        }
    }

    public void sortProgrammeByStartDate() {

        Collections.sort(_items, new java.util.Comparator<BaseProgramItemVO>() {
            @Override
            public int compare(BaseProgramItemVO a1, BaseProgramItemVO a2) {
                return a1.getStartTime().compareTo(a2.getStartTime());
            }
        });

    }

    public TimeRange getTimeRange() {

        TimeRange range = null;

        // Null for a day without items; otherwise the start comes from the first item in list
        // order, which is the earliest start only after sortProgrammeByStartDate.
        if (_items.size() > 0) {
            BaseProgramItemVO startItem = _items.get(0);
            BaseProgramItemVO endItem = getLastProgramItem();

            range = new TimeRange(startItem.getStartTime(), endItem.getEndTime());
        }
        return range;
    }

    /**
     * Get the item with the latest end_time
     */
    @SuppressWarnings("unchecked")
    public BaseProgramItemVO getLastProgramItem() {

        // Clone the list to avoid sorting the original.
        ArrayList<BaseProgramItemVO> copy = (ArrayList<BaseProgramItemVO>)_items.clone();
        // Sorts a shallow copy by end time so _items keeps its order; the sort is stable, so among
        // items with equal end times the last one in list order is returned. At least one item is
        // needed, as getTimeRange checks.
        Collections.sort(copy, new java.util.Comparator<BaseProgramItemVO>() {
            @Override
            public int compare(BaseProgramItemVO a1, BaseProgramItemVO a2) {
                return a1.getEndTime().compareTo(a2.getEndTime());
            }
        });

        return copy != null ? copy.get(copy.size()-1) : null;
    }

    /**
     * Get the first programitem with a certain show ID.
     * @param id ID of the show we want to find.
     */
    public BaseProgramItemVO getProgramItemForId(String id) {

        BaseProgramItemVO programItem = null;
        for (int i = 0; i < _items.size(); i++) {
            BaseProgramItemVO item = _items.get(i);
            // The programItem == null test keeps the first match while the loop runs on; null is
            // returned when no id matches.
            if (item.getId().equals(id) && programItem == null) {
                programItem = item;
            }
        }

        return programItem;
    }

    public boolean containsShowWithId(String id) {
        boolean hasShow = false;

        for (BaseProgramItemVO programItem : _items) {
            if (!hasShow && programItem.getId().equals(id)) {
                hasShow = true;
            }
        }

        return hasShow;
    }

    //------------------------------------------------------------------------------
    //
    //  Public (override) methods
    //
    //------------------------------------------------------------------------------

    @Override
    public void parseData(final JSONObject data) {

        try {
            _id = data.getString("dayId");
            _date = CalendarUtil.convertSecondsToCalendar(data.getInt("date"));
        }
        catch (final JSONException e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
        }
    }

}
