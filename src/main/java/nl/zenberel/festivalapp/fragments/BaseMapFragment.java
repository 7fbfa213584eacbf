/*
 * Base for the map screen. It connects AbstractDataDrivenFragment to the map manager and its load
 * events, and passes the loaded data, cast to BaseMapDataVO, to _displayMap.
 */
package nl.zenberel.festivalapp.fragments;

import android.os.Bundle;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.MapManager;
import nl.zenberel.festivalapp.models.BaseMapDataVO;
import nl.zenberel.festivalapp.models.DataCollectionVO;

public class BaseMapFragment extends AbstractDataDrivenFragment {
	
	private int _feedbackLoadErrorStringResource;
	private int _feedbackLoadProgressStringResource;

	public MapManager getMapManager(){
		return (MapManager)getDataManager();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come before _setup, which reads the resource ids set here.
		_setStrings();
		
		_setup((MapManager)FestivalApplication.getMapManager(), MapManager.MAP_DATA_LOAD_DID_FINISH_INTENT, MapManager.MAP_DATA_LOAD_DID_FAIL_ITENT, _feedbackLoadErrorStringResource, _feedbackLoadProgressStringResource);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	protected void _setStrings(){
		_feedbackLoadErrorStringResource = R.string.defaultFeedbackLoadFailed;
		_feedbackLoadProgressStringResource = R.string.defaultFeedbackLoadProgress;
	}
	
	@Override
	protected void _displayData(DataCollectionVO data){
		super._displayData(data);
		
		// A wrong data type throws ClassCastException, which the parent catches and tracks.
		_displayMap((BaseMapDataVO)data);
	}

	/**
	 * Should be overriden.
	 */
	protected void _displayMap(BaseMapDataVO mapData){

	}
}
