/*
 * Base for the artist list screen. It connects AbstractDataDrivenFragment to the program manager
 * and its load events, and hands the loaded program's artists and alphabetic artist map to
 * _displayArtists.
 */
package nl.zenberel.festivalapp.fragments;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.BaseArtistVO;
import nl.zenberel.festivalapp.models.BaseProgramDataVO;
import nl.zenberel.festivalapp.models.DataCollectionVO;

public class BaseArtistsFragment extends AbstractDataDrivenFragment {
	
	private int _feedbackLoadErrorStringResource;
	private int _feedbackLoadProgressStringResource;
			
	public ProgramManager getProgramManager(){
		return (ProgramManager)getDataManager();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The string resource ids must be set before _setup, which turns them into the feedback
		// texts.
		_setStrings();
		_setup((ProgramManager)FestivalApplication.getProgramManager(), ProgramManager.PROGRAM_LOAD_DID_FINISH_INTENT, ProgramManager.PROGRAM_LOAD_DID_FAIL_ITENT, _feedbackLoadErrorStringResource, _feedbackLoadProgressStringResource);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Can be overridden to swap the feedback string resources; it is called once, before _setup.
	 */
	protected void _setStrings(){
		_feedbackLoadErrorStringResource = R.string.defaultFeedbackLoadFailed;
		_feedbackLoadProgressStringResource = R.string.defaultFeedbackLoadProgress;
	}
	
	@Override
	protected void _displayData(DataCollectionVO data){
		super._displayData(data);
		
		// Data from the program manager must be a BaseProgramDataVO; otherwise the cast throws and
		// the parent catches and tracks the exception.
		BaseProgramDataVO program = (BaseProgramDataVO)data;
		
		_displayArtists(program.getArtists(), program.getAlphabeticArtistMap());
	}
	
	/**
	 * Should be overriden.
	 * @param aristData
	 */
	protected void _displayArtists(BaseArtistVO[] aristData, Map<String, ArrayList<BaseListItem>> alphabeticArtistMap){
			
	}
}
