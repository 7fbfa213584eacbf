/*
 * Builds the whole festival program from one JSON object holding "program", "locations" and
 * "shows" arrays. The parent constructor calls parseJSONData and then sort. Parsing fills the
 * location and show arrays with their id maps and registers each show as content under type
 * "show". It then walks each day's items, linking each item to its matching content, sorting the
 * day by start time, and collecting the items into the flat data list and its id map. sort then
 * groups the shows by first letter into label-sorted lists, and the lookup methods answer by id,
 * index, day or date from these structures.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseProgramDataVO extends DataCollectionVO implements Serializable{

    /**
     * Days stay in JSON order until sortProgrammeByDate reorders them. The index methods below
     * return positions in this array.
     */
    protected ProgramDayVO[] _days;
    protected BaseLocationVO[] _locations;
    protected BaseArtistVO[] _artists;

    /**
     * Id lookups for locations and shows. With a duplicate id, the later entry replaces the
     * earlier one in the map, while the array keeps both.
     */
    protected HashMap<String,BaseLocationVO> _locationMap;
    protected HashMap<String,BaseArtistVO> _artistMap;

    /**
     * Two-level lookup, first by content type and then by content id. Only shows are added, under
     * type "show".
     */
    protected HashMap<String,HashMap<String,IProgramContent>> _contentMap;
    /**
     * Filled by sort. Keys are single uppercase letters or "#", kept in order by the TreeMap, so
     * "#" comes before "A".
     */
    protected TreeMap<String, ArrayList<BaseListItem>> _alphabeticArtistMap;
    protected ThemeVO[] _themes;

    public BaseLocationVO[] getLocations() {
        return _locations;
    }

    public BaseArtistVO[] getArtists() {
        return _artists;
    }

    /**
     * Copies the entries into a LinkedHashMap, so callers get the TreeMap's key order while the
     * group lists themselves are shared.
     */
    public Map<String,ArrayList<BaseListItem>> getAlphabeticArtistMap(){
        LinkedHashMap<String,ArrayList<BaseListItem>> hmap = new LinkedHashMap<>();
        hmap.putAll(_alphabeticArtistMap);
        return hmap;
    }

    public ProgramDayVO[] getProgramDays(){
        return _days;
    }

    /**
     * Passes BaseProgramItemVO as the item type. The parseJSONData override here builds its items
     * directly and never reads that type.
     */
    public BaseProgramDataVO(Date modificationDate,Object data){
        super(modificationDate,BaseProgramItemVO.class,data);
    }

    public BaseProgramDataVO(Date modificationDate,Class<? extends IDataVO> itemDefinition,Object data){
        super(modificationDate,itemDefinition,data);
    }

    /**
     * Expects a JSONObject. Any exception, such as a wrong type, a missing array or a bad row, is
     * tracked and ends parsing there, leaving later structures unset and the data map unbuilt.
     */
    protected void parseJSONData(Object data) {
        try {
            JSONObject programJSON = (JSONObject) data;

            JSONArray programDaysJSON = programJSON.getJSONArray("program");
            JSONArray locationItemsJSON = programJSON.getJSONArray("locations");
            JSONArray artistsJSON = programJSON.getJSONArray("shows");
            BaseLocationVO location;
            BaseArtistVO artist;

            /**
             * Parse locations
             */

            _locations = new BaseLocationVO[locationItemsJSON.length()];
            // The content map is created before the show loop because addContent inside that loop
            // writes to it.
            _locationMap = new HashMap<>(locationItemsJSON.length());
            _contentMap = new HashMap<>();

            for (int i = 0; i < locationItemsJSON.length(); i++) {
                JSONObject row = locationItemsJSON.getJSONObject(i);
                location = new BaseLocationVO();
                location.parseData(row);
                _locations[i] = location;

                // A location whose parse failed still fills its array slot and is keyed by its
                // null id.
                _locationMap.put(location.getId(), location);
            }

            /**
             * Parse artists
             */

            _artists = new BaseArtistVO[artistsJSON.length()];
            _artistMap = new HashMap<>(artistsJSON.length());

            for (int i = 0; i < artistsJSON.length(); i++) {
                JSONObject row = artistsJSON.getJSONObject(i);
                artist = new BaseArtistVO();
                artist.parseData(row);
                _artists[i] = artist;
                _artistMap.put(artist.getId(), artist);

                // Add to the content
                addContent("show", artist);
            }


            // Parse program days
            _days = new ProgramDayVO[programDaysJSON.length()];
            // Gathers every item across all days in order, day 0's items first and then day 1's,
            // to form the flat data list.
            ArrayList<IDataVO> items = new ArrayList<>();

            for (int i = 0; i < programDaysJSON.length(); i++) {
                JSONObject programDayJSON = programDaysJSON.getJSONObject(i);
                ProgramDayVO programDay = new ProgramDayVO();

                JSONArray programItemsJSON = programDayJSON.getJSONArray("items");
                for (int j = 0; j < programItemsJSON.length(); j++) {
                    JSONObject row = programItemsJSON.getJSONObject(j);
                    BaseProgramItemVO programItem = new BaseProgramItemVO();
                    programItem.parseData(row);

                    // An unregistered type or id gives null here; the item then stays without
                    // content.
                    IProgramContent content = getContent(programItem.getContentType(), programItem.getContentId());
                    if (content != null) content.addProgramItem(programItem);

                    programDay.addProgramItem(programItem);
                    items.add(programItem);
                }

                // Each day is sorted once all its items are added, while the flat list keeps the
                // JSON order.
                programDay.sortProgrammeByStartDate();
                _days[i] = programDay;
            }

            // Replaces the parent's data list. The parent's array parsing never runs, because this
            // override does not call super.
            _dataList = items.toArray(new IDataVO[items.size()]);

            // Indexes the items by program id, so getItemById can find them.
            createDataMap();


        } catch (Exception e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(),e);
            e.printStackTrace();
        }
    }

    /**
     * Called by sort for each show. The key is the title's first character in uppercase, so "abba"
     * goes under "A" and "émile" under "#" because "É" is outside A-Z. An empty title throws.
     */
    protected void addArtistToAlphabeticalList(BaseArtistVO artist){

        if(_alphabeticArtistMap == null){
            _alphabeticArtistMap = new TreeMap<>();
        }

        // Titles not starting with A-Z go under "#"
        String regex = "[A-Z]";
        String key = artist.getTitle().substring(0,1).toUpperCase();

        if(!Pattern.matches(regex,key)) {
            key = "#";
        }

        ArrayList<BaseListItem> keyList;

        if(_alphabeticArtistMap.containsKey(key)){
            keyList = _alphabeticArtistMap.get(key);
        } else {
            keyList = new ArrayList<>();
            _alphabeticArtistMap.put(key,keyList);
        }

        keyList.add(artist);

    }

    /**
     * Applies the same grouping as sort to a list supplied by the caller, without touching the
     * stored map. Every element must be a BaseArtistVO, or the cast throws. Titles "beta", "Alpha"
     * and "7up" give "#"=[7up], "A"=[Alpha], "B"=[beta].
     */
    public Map<String,ArrayList<BaseListItem>> convertArtistListToAlphabeticalMap(ArrayList<BaseListItem> artists){
        TreeMap<String, ArrayList<BaseListItem>> map = new TreeMap<>();
        BaseArtistVO artist;

        for(BaseListItem item : artists){
            artist = (BaseArtistVO) item;

            String regex = "[A-Z]";
            String key = artist.getTitle().substring(0,1).toUpperCase();

            if(!Pattern.matches(regex,key)) {
                key = "#";
            }

            ArrayList<BaseListItem> keyList;

            if(map.containsKey(key)){
                keyList = map.get(key);
            } else {
                keyList = new ArrayList<>();
                map.put(key,keyList);
            }

            keyList.add(artist);
        }

        Comparator<BaseListItem> cmp = new Comparator<BaseListItem>() {
            @Override
            public int compare(BaseListItem o1, BaseListItem o2) {
                // Labels compare case-sensitively, so within group "A" the label "Abd" sorts
                // before "abc".
                return o1.getLabel().compareTo(o2.getLabel());
            }
        };

        for(Map.Entry<String,ArrayList<BaseListItem>> entry : map.entrySet()){
            Collections.sort(entry.getValue(), cmp);
        }

        LinkedHashMap<String,ArrayList<BaseListItem>> hmap = new LinkedHashMap<>();
        hmap.putAll(map);

        return hmap;
    }

    /**
     * Registers content under its type and id. A second content with the same type and id replaces
     * the first.
     */
    private void addContent(String type,IProgramContent content){
        HashMap<String,IProgramContent> contentList;

        if(_contentMap.containsKey(type)){
            contentList = _contentMap.get(type);
        } else {
            contentList = new HashMap<>();
            _contentMap.put(type,contentList);
        }

        contentList.put(content.getId(),content);
    }

    /**
     * Returns null when the type or the id is unknown. The item loop in parseJSONData calls this
     * to find each item's show.
     */
    public IProgramContent getContent(String type,String id){

        if(_contentMap.containsKey(type) && _contentMap.get(type).containsKey(id)){
            return _contentMap.get(type).get(id);
        } else {
            return null;
        }
    }

    public BaseLocationVO getLocationById(String id){
        return _locationMap.get(id);
    }

    public BaseArtistVO getArtistById(String id) {
        return _artistMap.get(id);
    }

    /**
     * Linear scan that keeps the first matching index, so with duplicate ids the earliest position
     * wins. Returns -1 when nothing matches.
     */
    public int getIndexForLocationId(String locationId){
        int index = -1;
        for (int i = 0; i < _locations.length; i++){
            BaseLocationVO location = _locations[i];
            if(location.getId().equals(locationId)){
                if(index == -1) index = i;
            }
        }
        return index;
    }

    public void sortProgrammeByDate(){
        // Arrays.asList is backed by _days, so the sort reorders the array itself, with days in
        // ascending date order.
        List<ProgramDayVO> days = Arrays.asList(_days);
        Collections.sort(days, new Comparator<ProgramDayVO>() {
            @Override
            public int compare(ProgramDayVO lhs, ProgramDayVO rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });

        _days = days.toArray(new ProgramDayVO[days.size()]);
    }

    public ProgramDayVO getProgramDayByIndex(int index){
        // No bounds check: an index outside 0 to length minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return _days[index];
    }

    /**
     * Returns the first day whose time range contains the given moment, with the notification lead
     * minutes from general settings passed to the check. Returns -1 when no day matches.
     */
    public int getProgramDayIndexForToday(Calendar calendar){
        int programDayIndex = -1;
        for(int i = 0; i < _days.length; i++) {
            ProgramDayVO day = _days[i];
            TimeRange timeRange = day.getTimeRange();
            boolean inDate = timeRange.containsDate(calendar, GeneralVariables.getNotificationMinutesBeforeShow());
            if(inDate){
                if(programDayIndex == -1) programDayIndex = i;
            }
        }
        return programDayIndex;
    }

    /**
     * Returns the index of the first day holding a program item with this id, or -1.
     */
    public int getProgramDayIndexForProgramItemId(String programItemId) {

        int programDayIndex = -1;

        for(int i = 0; i < _days.length; i++) {
            ProgramDayVO day = _days[i];
            if(day.containsShowWithId(programItemId)){
                if(programDayIndex == -1) programDayIndex = i;
            }
        }


        return programDayIndex;
    }

    /**
     * Assumes _days is in date order. Returns -1 with no days or before the first day's start.
     * Returns 0 from the first day's start until the last day's end. Returns 1 otherwise.
     */
    public int getProgamPositonForDate(Calendar calendar){

        int position = -1;

        if(_days != null && _days.length !=0){
            ProgramDayVO firstDay = _days[0];
            ProgramDayVO lastDay = _days[_days.length -1];
            // "Not before" includes the exact start, so the first day's start time itself gives 0.
            if(!calendar.before(firstDay.getTimeRange().getStartTime())){
                if(calendar.before(lastDay.getTimeRange().getEndTime())){
                    position = 0;
                } else {
                    // Reached from the last day's end time onward, that end time included.
                    position = 1;
                }
            }
        }

        return position;
    }

    @Override
    protected void sort() {
        // The parent's sort is empty. This method runs from the parent constructor right after
        // parseJSONData.
        super.sort();

        // An empty show list still gives an empty map.
        if(_alphabeticArtistMap == null){
            _alphabeticArtistMap = new TreeMap<>();
        }

        // Iterates the id map, so shows sharing an id appear only once. HashMap order does not
        // matter because each group is sorted next.
        for (Map.Entry<String,BaseArtistVO> artistEntry : _artistMap.entrySet()){
            addArtistToAlphabeticalList(artistEntry.getValue());
        }

        Comparator<BaseListItem> cmp = new Comparator<BaseListItem>() {
            @Override
            public int compare(BaseListItem o1, BaseListItem o2) {
                return o1.getLabel().compareTo(o2.getLabel());
            }
        };

        for(Map.Entry<String,ArrayList<BaseListItem>> entry : _alphabeticArtistMap.entrySet()){
            Collections.sort(entry.getValue(), cmp);
        }
    }
}
