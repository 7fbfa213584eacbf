/*
 * Configures the shared data manager for news with its own URL, file name, data class and action
 * names. It reads the loaded collection back as news items, either all at once as an array or one
 * at a time by id.
 */
package nl.zenberel.festivalapp.managers;

import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.models.BaseNewsVO;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.models.DataManagerVO;

public class NewsManager extends BaseDataManager {

    public static final String NEWS_LOAD_DID_FINISH_INTENT = "newsLoadDidFinish";
    public static final String NEWS_LOAD_DID_FAIL_ITENT = "newsLoadDidFail";
    public static final String NEWS_DID_CHANGE_ITENT = "newsDidChange";

    public NewsManager(Class<? extends DataCollectionVO> dataDefinition) {
        super(new DataManagerVO(GeneralVariables.getNewsJSONUrl(),GeneralVariables.getNewsFilename(),dataDefinition,NEWS_LOAD_DID_FINISH_INTENT,NEWS_LOAD_DID_FAIL_ITENT,NEWS_DID_CHANGE_ITENT));
    }

    public DataCollectionVO getNewsData(){
        return this._data;
    }

    public BaseNewsVO[] getNews(){
        // The cast needs getData to return an actual BaseNewsVO array; an array with any other
        // element type throws ClassCastException.
        return (BaseNewsVO[])this.getNewsData().getData();
    }

    public BaseNewsVO getNewsItem(String newsItemId){

        return (BaseNewsVO)this._data.getItemById(newsItemId);
    }
}
