/*
 * Holds one show parsed from a JSON object and collects the program items that point at it. The
 * program collection calls parseData once per show and registers the show as content under type
 * "show". It then calls addProgramItem for each item whose content type and id match.
 * getProgramItems returns the list field itself, so changes made by a caller show up here.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.ArrayList;

import nl.zenberel.festivalapp.adapters.ImageListItem;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseArtistVO extends ImageListItem implements IProgramContent, Serializable, IDataVO {

    private String _id;
    private String _name;
    private String _intro;
    private String _body;

    /**
     * Starts empty and grows only through addProgramItem, in the order the program days and their
     * items are parsed.
     */
    private final ArrayList<BaseProgramItemVO> _programItems = new ArrayList<BaseProgramItemVO>();

    public BaseArtistVO (){
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _name;
    }

    public String getName() {
        return _name;
    }

    public String getIntro() {
        return _intro;
    }

    public String getBody() {
        return _body;
    }


    @Override
    public ArrayList<BaseProgramItemVO> getProgramItems() {
        return _programItems;
    }

    /**
     * Reads showId, title, intro and body in that order. A missing key throws, which stops parsing
     * at that field and leaves it and every later field null. The title also fills the inherited
     * label, which the alphabetical artist grouping sorts on.
     */
    public void parseData(JSONObject data) {
        try {
            _id = data.getString("showId");
            _name = _label = data.getString("title");
            _intro = data.getString("intro");
            _body = data.getString("body");
        } catch (JSONException e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(),e);
        }
    }

    public void addProgramItem(BaseProgramItemVO programItem) {
        _programItems.add(programItem);
    }


}
