/*
 * Collection for map data whose parsing step does nothing, so the passed data is ignored and
 * getMapImageUri returns null.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.Date;

public class BaseMapDataVO extends DataCollectionVO implements Serializable {
    public BaseMapDataVO(Date modificationDate, Object data) {
        super(modificationDate,null,data);
    }

    private String _mapImageUri;

    public String getMapImageUri(){
        return _mapImageUri;
    }

    @Override
    protected void parseJSONData(Object data) {
    }
}
