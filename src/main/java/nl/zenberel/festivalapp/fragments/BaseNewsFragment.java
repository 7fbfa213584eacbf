/*
 * Base for the news screen. It connects AbstractDataDrivenFragment to the news manager and its
 * load events, and hands the loaded items to _displayNews as a BaseNewsVO array.
 */
package nl.zenberel.festivalapp.fragments;

import android.os.Bundle;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.NewsManager;
import nl.zenberel.festivalapp.models.BaseNewsVO;
import nl.zenberel.festivalapp.models.DataCollectionVO;

public class BaseNewsFragment extends AbstractDataDrivenFragment {
	
	private int _feedbackLoadErrorStringResource;
	private int _feedbackLoadProgressStringResource;
	
	public NewsManager getNewsManager(){
		return (NewsManager)getDataManager();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		_setStrings();		
		_setup(FestivalApplication.getNewsManager(), NewsManager.NEWS_LOAD_DID_FINISH_INTENT, NewsManager.NEWS_LOAD_DID_FAIL_ITENT, _feedbackLoadErrorStringResource, _feedbackLoadProgressStringResource);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	protected void _setStrings(){
		_feedbackLoadErrorStringResource = R.string.defaultFeedbackLoadFailed;
		_feedbackLoadProgressStringResource = R.string.defaultFeedbackLoadProgress;
	}
	
	@Override
	protected void _displayData(DataCollectionVO data){
		super._displayData(data);
		
		// getData is cast to IDataVO[], so the manager's data must be an array of that type.
		IDataVO[] tempData = (IDataVO[])data.getData();
		
		BaseNewsVO[] newsData = new BaseNewsVO[tempData.length];
		// System.arraycopy checks each element's type at run time, so an item that is not a
		// BaseNewsVO throws ArrayStoreException, which the parent tracks.
		System.arraycopy( tempData, 0, newsData, 0, tempData.length );
		
		_displayNews(newsData);
	}
	
	/**
	 * Should be overriden.
	 */
	protected void _displayNews(BaseNewsVO[] newsData){
		
	}
}
