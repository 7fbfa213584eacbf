/*
 * Turns a JSON array of titled sections into an ordered map from section title to list items, and
 * into the flat _dataList, after which createDataMap is called. The items of each non-sticky row
 * are created reflectively from _voDefinition, given the section title as category, and then
 * parsed from their JSON. A row whose "sticky" value is 1 yields no items; its whole JSON text is
 * kept for getStickyData instead.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationDataVO extends DataCollectionVO implements Serializable {

    protected LinkedHashMap<String, ArrayList<BaseListItem>> _information;
    public LinkedHashMap<String, ArrayList<BaseListItem>> getInformation() { return _information; }

    /**
     * Raw JSON of the sticky row; the last sticky row wins, and the value stays null when there is
     * none.
     */
    private String _stickyData;
    public String getStickyData() {
        return _stickyData;
    }

    public InformationDataVO(Date modificationDate, Object data) {
        super(modificationDate, InformationVO.class, data);
    }

    @Override
    protected void parseJSONData(Object data) {

        try {
            final JSONArray JSONdata = (JSONArray) data;
            _information = new LinkedHashMap<>(JSONdata.length());

            ArrayList<IDataVO> dataList = new ArrayList<>();

            // A JSONException in any row ends the loop, so sections already put are kept and the
            // remaining rows are dropped.
            for (int i = 0; i < JSONdata.length(); i++) {

                final JSONObject row = JSONdata.getJSONObject(i);
                final String sectionTitle = row.getString("title");
                boolean isSticky = false;

                if (row.has("sticky")) {
                    isSticky = row.getInt("sticky") == 1;
                }

                if (!isSticky) {

                    final JSONArray infomationObjects = row.getJSONArray("items");
                    final  ArrayList<BaseListItem> informationSection = new ArrayList<>(infomationObjects.length());

                    for (int j = 0; j < infomationObjects.length(); j++) {

                        final JSONObject informationObject = infomationObjects.getJSONObject(j);

                        try {
                            // The cast below needs _voDefinition to be InformationVO or a subclass
                            // with a no-argument constructor; a reflection failure only skips this
                            // one item.
                            Constructor<? extends IDataVO> contructor = _voDefinition.getDeclaredConstructor();
                            IDataVO dataItem = contructor.newInstance();

                            ((InformationVO)dataItem).setCategory(sectionTitle);
                            dataItem.parseData(informationObject);
                            dataList.add(dataItem);
                            informationSection.add((BaseListItem)dataItem);
                        }
                        catch(NoSuchMethodException e) { e.printStackTrace(); }
                        catch(IllegalArgumentException e) { e.printStackTrace(); }
                        catch(InstantiationException e) { e.printStackTrace(); }
                        catch(IllegalAccessException e) { e.printStackTrace(); }
                        catch(InvocationTargetException e) { e.printStackTrace(); }
                    }

                    _information.put(sectionTitle, informationSection);
                    // Rebuilt after each non-sticky section from everything gathered so far, so at
                    // the end it holds all items in row order, even those of a section that a
                    // later duplicate title replaced in _information.
                    _dataList = dataList.toArray(new IDataVO[dataList.size()]);
                    createDataMap();
                }
                else {
                    _stickyData = row.toString();
                }
            }
        }
        catch (JSONException e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
        }
    }

}
