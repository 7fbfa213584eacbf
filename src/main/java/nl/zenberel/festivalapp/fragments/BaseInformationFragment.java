/*
 * Base for the information screen. It connects AbstractDataDrivenFragment to the information
 * manager and its load events, and passes the loaded information map to _displayInformation.
 */
package nl.zenberel.festivalapp.fragments;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.InformationManager;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.models.InformationDataVO;

public class BaseInformationFragment extends AbstractDataDrivenFragment {
	
	private int _feedbackLoadErrorStringResource;
	private int _feedbackLoadProgressStringResource;
	
	public InformationManager getInformationManager(){
		return (InformationManager)getDataManager();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		// Resource ids are set first, because _setup turns them into the feedback texts.
		_setStrings();		
		_setup(FestivalApplication.getInformationManager(), InformationManager.INFORMATION_LOAD_DID_FINISH_INTENT, InformationManager.INFORMATION_LOAD_DID_FAIL_ITENT, _feedbackLoadErrorStringResource, _feedbackLoadProgressStringResource);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	protected void _setStrings(){
		_feedbackLoadErrorStringResource = R.string.defaultFeedbackLoadFailed;
		_feedbackLoadProgressStringResource = R.string.defaultFeedbackLoadProgress;
	}
	
	@Override
	protected void _displayData(DataCollectionVO data){
		super._displayData(data);
		
		// A data object that is not an InformationDataVO throws here, and the parent catches and
		// tracks the exception.
		_displayInformation(((InformationDataVO)data).getInformation());
	}
	
	/**
	 * Should be overriden.
	 */
	protected void _displayInformation(Map<String, ArrayList<BaseListItem>> information){
		
	}
}
