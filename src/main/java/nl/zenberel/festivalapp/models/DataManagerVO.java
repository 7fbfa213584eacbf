/*
 * Holds six values set once in the constructor and read back through getters: a URI, a cache file
 * name, a DataCollectionVO subclass and three event name strings. No method changes them after
 * construction.
 */
package nl.zenberel.festivalapp.models;

public class DataManagerVO {

    private String _uri;
    private String _cacheFileName;
    private Class<? extends DataCollectionVO> _voCollectionDefinition;
    private String _loadFinishedEvent;
    private String _loadFailedEvent;
    private String _dataChangedEvent;

    public String getUri() {
        return _uri;
    }

    public String getCacheFileName() {
        return _cacheFileName;
    }

    public String getLoadFinishedEvent(){
        return _loadFinishedEvent;
    }

    public String getLoadFailedEvent(){
        return _loadFailedEvent;
    }

    public String getDataChangedEvent(){
        return _dataChangedEvent;
    }

    public Class<? extends DataCollectionVO> getCollectionVODefinition() {
        return _voCollectionDefinition;
    }

    /**
     * The three event names follow the class in the parameters, in the order finished, failed,
     * changed, and each is stored in the field of the same role.
     */
    public DataManagerVO(String uri,String cacheFileName,Class<? extends DataCollectionVO> voCollectionDefinition,String loadFinishEvent, String loadFailedEvent,String dataChangedEvent){
        _uri = uri;
        _cacheFileName = cacheFileName;
        _voCollectionDefinition = voCollectionDefinition;
        _loadFinishedEvent = loadFinishEvent;
        _loadFailedEvent = loadFailedEvent;
        _dataChangedEvent = dataChangedEvent;
    }



}
