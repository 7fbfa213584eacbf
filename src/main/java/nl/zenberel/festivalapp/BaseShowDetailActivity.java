/*
 * Shows one program item (a show) once the program data is available. onCreate reads the show id
 * from the intent, sets the feedback strings, and then either shows the item from ProgramManager
 * at once or opens a progress dialog and waits for the program load broadcasts. It uses the same
 * finish and fail broadcasts as the artist detail screen, and each receiver unregisters both
 * receivers before acting. onDestroy also unregisters them and dismisses the dialog. Subclasses
 * override _displayShow and _programLoadDidFail.
 */
package nl.zenberel.festivalapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.BaseProgramDataVO;
import nl.zenberel.festivalapp.models.BaseProgramItemVO;

public class BaseShowDetailActivity extends FragmentActivity {
	/**
	 * Intent extra key for the id passed to getItemById; a missing extra leaves _showId null.
	 */
	public static final String EXTRA_SHOW_ID = "extraShowId";
	protected ProgressDialog _progressDialog;
	protected String _feedbackLoadProgress;
	protected String _showId;
	protected String _feedbackLoadError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_showId = getIntent().getStringExtra(
				BaseShowDetailActivity.EXTRA_SHOW_ID);

		// The feedback strings are needed before _loadData, because the waiting path builds the
		// dialog from _feedbackLoadProgress.
		_setDefaults();
		_loadData();

		super.onCreate(savedInstanceState);
	}

	protected void _setDefaults() {
		_feedbackLoadError = getResources().getString(
				R.string.defaultFeedbackLoadFailed);
		_feedbackLoadProgress = getResources().getString(
				R.string.defaultFeedbackLoadProgress);
	}

	/**
	 * The cast requires the id to name a BaseProgramItemVO; an item of any other class makes it
	 * throw ClassCastException.
	 */
	protected BaseProgramItemVO _getShow() {
		ProgramManager programManager = (ProgramManager) FestivalApplication
				.getProgramManager();
		return (BaseProgramItemVO) programManager
				.getProgramData().getItemById(_showId);
	}

	private void _loadData() {
		ProgramManager programManager = (ProgramManager) FestivalApplication
				.getProgramManager();

		// Present data is found either by hasData here or by a non-null getProgramData in
		// _loadProgram; only when both fail does the screen wait.
		if (programManager.hasData() == true) {
			BaseProgramItemVO show = _getShow();
			_displayShow(show);
		} else {
			_loadProgram();
		}
	}

	private void _loadProgram() {
		ProgramManager programManager = (ProgramManager) FestivalApplication
				.getProgramManager();
		BaseProgramDataVO program = programManager.getProgramData();

		// If no data, open progress dialog
		if (program == null) {
			_createProgressDialog();
			// The dialog is created before registration, so both receivers can use _progressDialog
			// without a null check.
			_addListeners();
		} else {
			// If there is data available, display it
			BaseProgramItemVO show = _getShow();
			_displayShow(show);
		}
	}

	@Override
	protected void onDestroy() {
		// A load that has not ended by now has no screen left to report to.
		_removeListeners();
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void _addListeners() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				_programLoadDidFinishReceiver,
				new IntentFilter(ProgramManager.PROGRAM_LOAD_DID_FINISH_INTENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				_programLoadDidFailReceiver,
				new IntentFilter(ProgramManager.PROGRAM_LOAD_DID_FAIL_ITENT));
	}

	protected void _removeListeners() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				_programLoadDidFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				_programLoadDidFailReceiver);
	}

	protected void _createProgressDialog() {
		// Indeterminate, non-cancelable dialog with an empty title; the fail receiver makes it
		// cancelable.
		_progressDialog = ProgressDialog.show(this, "", _feedbackLoadProgress,
				true);
	}

	/**
	 * Empty hook that subclasses override to render the show.
	 */
	protected void _displayShow(BaseProgramItemVO show) {

	}

	/**
	 * Looks the show up again now that the program has loaded and passes it to the display hook.
	 */
	protected void _programLoadDidFinish() {
		BaseProgramItemVO show = _getShow();
		_displayShow(show);
	}

	protected void _programLoadDidFail() {

	}

	private BroadcastReceiver _programLoadDidFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first makes this handler run once, so a later program broadcast cannot
			// display the show again or reach the dismissed dialog.
			_removeListeners();
			_progressDialog.dismiss();
			_programLoadDidFinish();
		}
	};

	private BroadcastReceiver _programLoadDidFailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_removeListeners();
			_progressDialog.setMessage(_feedbackLoadError);
			// The failure stays in view until the user closes the dialog.
			_progressDialog.setCancelable(true);
			_programLoadDidFail();
		}
	};

}
