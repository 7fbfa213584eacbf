/*
 * Connects a data-driven fragment to the application's program manager and shows the loaded
 * program. When the activity is created, _setStrings fills the feedback string resources first, so
 * an override can change them. _setup then receives the manager, the finish and failure intent
 * names and those strings. _displayData casts each loaded collection to BaseProgramDataVO and
 * passes non-null ones to the empty _displayProgram hook.
 */
package nl.zenberel.festivalapp.fragments;

import android.os.Bundle;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.BaseProgramDataVO;
import nl.zenberel.festivalapp.models.DataCollectionVO;

public class BaseProgramFragment extends AbstractDataDrivenFragment
{
	private int _feedbackLoadErrorStringResource;
	private int _feedbackLoadProgressStringResource;
	
	public BaseProgramFragment()
	{
		
	}
	
	public ProgramManager getProgramManager()
	{
		// The cast holds because onActivityCreated passes a ProgramManager to _setup.
		return (ProgramManager) this.getDataManager();
	}
	
	/* Overridden lifecycle methods */
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Must run before _setup, or _setup receives two zero resource ids.
		this._setStrings();
		
		this._setup((ProgramManager) FestivalApplication.getProgramManager(), ProgramManager.PROGRAM_LOAD_DID_FINISH_INTENT, ProgramManager.PROGRAM_LOAD_DID_FAIL_ITENT, this._feedbackLoadErrorStringResource, this._feedbackLoadProgressStringResource);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	protected void _setStrings()
	{
		this._feedbackLoadErrorStringResource = R.string.defaultFeedbackLoadFailed;
		this._feedbackLoadProgressStringResource = R.string.defaultFeedbackLoadProgress;
	}
	
	@Override
	protected void _displayData(DataCollectionVO data)
	{
		super._displayData(data);
		
		BaseProgramDataVO program = (BaseProgramDataVO) data;
		if (program != null)
		{
			this._displayProgram(program);
		}
	}
	
	protected void _displayProgram(BaseProgramDataVO data)
	{
		
	}
}
