/*
 * Configures the shared data manager for map data and exposes the loaded data as BaseMapDataVO. It
 * passes the map URL and file name from GeneralVariables, the given data class and three broadcast
 * action names.
 */
package nl.zenberel.festivalapp.managers;

import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.models.BaseMapDataVO;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.models.DataManagerVO;

public class MapManager extends BaseDataManager {

    public static final String MAP_DATA_LOAD_DID_FINISH_INTENT = "mapDataLoadDidFinish";
    public static final String MAP_DATA_LOAD_DID_FAIL_ITENT = "mapDataLoadDidFail";
    public static final String MAP_DATA_DID_CHANGE_ITENT = "mapDataDidChange";

    public MapManager(Class<? extends DataCollectionVO> dataDefinition) {

        super(new DataManagerVO(GeneralVariables.getMapJSONUrl(),GeneralVariables.getMapFilename(),dataDefinition,MAP_DATA_LOAD_DID_FINISH_INTENT,MAP_DATA_LOAD_DID_FAIL_ITENT,MAP_DATA_DID_CHANGE_ITENT));

    }

    public BaseMapDataVO getMapData(){
        // The cast throws ClassCastException if the data class given to the constructor does not
        // produce a BaseMapDataVO.
        return (BaseMapDataVO)this._data;
    }
}
