/*
 * Models a theme whose id and title come from JSON through parseData, while its program items are
 * attached afterwards through addProgramItem.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.ArrayList;

import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeVO implements IProgramContent, Serializable, IDataVO {

    //------------------------------------------------------------------------------
    //
    //  Private/protected variables
    //
    //------------------------------------------------------------------------------

    /**
     * _id from theme list
     */
    private String _id;

    @Override
    public String getId() {
        return _id;
    }

    /**
     * Name of the theme.
     */
    private String _title;

    @Override
    public String getTitle() {
        return _title;
    }

    /**
     * Arraylist with all the programmedata of this theme.
     */
    private final ArrayList<BaseProgramItemVO> _programItems = new ArrayList<BaseProgramItemVO>();

    @Override
    public ArrayList<BaseProgramItemVO> getProgramItems() {
        // Returns the live list rather than a copy, so changes made by callers affect this theme.
        return _programItems;
    }

    //------------------------------------------------------------------------------
    //
    //  Public override methods
    //
    //------------------------------------------------------------------------------

    @Override
    public void parseData(JSONObject data) {
        // A missing "themeId" throws before the title is read, leaving both null; a missing title
        // alone leaves the id set.
        try {
            _id        = data.getString("themeId");
            _title    = data.getString("title");
        }
        catch (JSONException e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
        }
    }

    @Override
    public void addProgramItem(BaseProgramItemVO programItem) {
        // No duplicate check is made, so adding the same item twice lists it twice.
        _programItems.add(programItem);
    }
}
