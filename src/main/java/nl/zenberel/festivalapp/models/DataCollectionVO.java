/*
 * Base for a collection that turns raw data into an array of value objects plus a map keyed by id.
 * The constructor stores the date and item class, then calls parseJSONData and sort, which
 * subclasses override with their own parsing or ordering. These calls run before the subclass's
 * field initializers, so a subclass field with an initializer would be reset after parsing.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.LinkedHashMap;

import nl.zenberel.festivalapp.interfaces.IDataVO;

import org.json.JSONArray;
import org.json.JSONException;

public class DataCollectionVO implements Serializable {

    private Date _modificationDate;

    protected IDataVO[] _dataList;
    protected Class<? extends IDataVO> _voDefinition;

    /**
     * Initialized at declaration, so it exists when the constructor calls parseJSONData. Entries
     * keep the order of _dataList at the time it was mapped.
     */
    private LinkedHashMap<String,IDataVO> _mappedData = new LinkedHashMap<>();

    public DataCollectionVO(Date modificationDate, Class<? extends IDataVO> voDefinition , Object data){
        _modificationDate = modificationDate;
        _voDefinition = voDefinition;

        parseJSONData(data);
        sort();

    }

    public Date getModificationDate() {
        return _modificationDate;
    }

    public Object getData(){
        return _dataList;
    }

    public LinkedHashMap<String,IDataVO> getMappedData() {
        return _mappedData;
    }

    protected void parseJSONData(Object JSONData) {

        // Runs only with a non-null item class and a JSONArray. Otherwise _dataList stays null.
        if(_voDefinition != null && JSONData instanceof JSONArray) {
            JSONArray data = (JSONArray) JSONData;
            _dataList = new IDataVO[data.length()];

            for (int i = 0; i < data.length(); i++) {
                try {
                    // Instantiate the item type through its no-argument constructor
                    Constructor<? extends IDataVO> constructor = _voDefinition.getDeclaredConstructor();
                    IDataVO dataItem = constructor.newInstance();
                    dataItem.parseData(data.getJSONObject(i));
                    // Any of the caught exceptions below leaves this slot null, and the loop
                    // continues with the next entry.
                    _dataList[i] = dataItem;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            createDataMap();
        }

    }

    public IDataVO getItemById(String id) {
        return _mappedData.containsKey(id) ? _mappedData.get(id) : null;
    }

    /**
     * Hook called once from the constructor right after parseJSONData; it is empty here.
     */
    protected void sort() {

    }

    /**
     * With duplicate ids the later item wins but keeps the first one's position. A null slot, an
     * item that failed to construct, is left out.
     */
    protected void createDataMap(){
        // A null _dataList throws inside the try, and that exception is swallowed, leaving the map
        // empty.
        try {
            for (IDataVO item : _dataList) {
                if (item != null) _mappedData.put(item.getId(), item);
            }
        } catch (Exception e){

        }
    }
}
