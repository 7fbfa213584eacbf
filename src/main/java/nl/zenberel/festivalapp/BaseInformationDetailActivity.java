/*
 * Shows one information item once the information data is available. onCreate reads the item id
 * from the intent, sets the feedback strings, and then either shows the item from
 * InformationManager at once or opens a progress dialog and listens for the manager's finish or
 * fail broadcast. A finished load dismisses the dialog and shows the item. A failed load leaves
 * the dialog open with the error message. onDestroy unregisters the receivers and dismisses the
 * dialog. The dialog, id and feedback fields are private, so subclasses act only through the
 * protected hooks.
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

import java.util.ArrayList;
import java.util.Map;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.InformationManager;
import nl.zenberel.festivalapp.models.InformationVO;

public class BaseInformationDetailActivity extends FragmentActivity {
	/**
	 * Intent extra key for the id that _getInformation passes to getInformationItem; a missing
	 * extra leaves _informationId null.
	 */
	public static final String EXTRA_INFORMATION_ID = "extraInformationId";
	
	private ProgressDialog _progressDialog;
	private String _feedbackLoadProgress;
	private String _informationId;
	private String _feedbackLoadError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_informationId = getIntent().getStringExtra(BaseInformationDetailActivity.EXTRA_INFORMATION_ID);
		// This must run before _loadData, which may open the dialog with _feedbackLoadProgress.
		_setDefaults();
		_loadData();
		
		super.onCreate(savedInstanceState);
	}
	
	protected void _setDefaults(){
		_feedbackLoadError = getResources().getString(R.string.defaultFeedbackLoadFailed);
		_feedbackLoadProgress = getResources().getString(R.string.defaultFeedbackLoadProgress);
	}
	
	/**
	 * Fetches the item by id from the manager; in this class it runs only once data is known to be
	 * present or the finish broadcast has arrived.
	 */
	protected InformationVO _getInformation(){
		InformationManager informationManager = (InformationManager) FestivalApplication.getInformationManager();
		return informationManager.getInformationItem(_informationId);
	}

	private void _loadData(){
		InformationManager informationManager = (InformationManager) FestivalApplication.getInformationManager();
		
		// If hasData is false, _loadInformation still tests getInformation for null, so a map that
		// is already loaded is shown without a dialog.
		if(informationManager.hasData() == true){
			InformationVO informationItem = _getInformation();
			_displayInformation(informationItem);
		}else{
			_loadInformation();
		}
	}

	private void _loadInformation(){
		InformationManager informationManager = (InformationManager) FestivalApplication.getInformationManager();
		// The whole map of information lists is fetched only for this null test; the item itself
		// comes from getInformationItem.
		Map<String, ArrayList<BaseListItem>> information = informationManager.getInformation();

		// If no data, open progress dialog
		if(information == null){
			_createProgressDialog();
			// Registering after the dialog exists means neither receiver can find _progressDialog
			// null.
			_addListeners();
		}else{
			// If there is data available, display it
			InformationVO informationItem = _getInformation();
			_displayInformation(informationItem);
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

	protected void _addListeners(){
        LocalBroadcastManager.getInstance(this).registerReceiver(_informationLoadDidFinishReceiver, new IntentFilter(InformationManager.INFORMATION_LOAD_DID_FINISH_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(_informationLoadDidFailReceiver, new IntentFilter(InformationManager.INFORMATION_LOAD_DID_FAIL_ITENT));
	}
	
	protected void _removeListeners(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				_informationLoadDidFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				_informationLoadDidFailReceiver);
	}
	
	protected void _createProgressDialog() {
		// Indeterminate, non-cancelable dialog with an empty title; only the fail receiver makes
		// it cancelable.
		_progressDialog = ProgressDialog.show(this, "", _feedbackLoadProgress, true);
	}
	
	/**
	 * Empty hook that subclasses override to render the item.
	 */
	protected void _displayInformation(InformationVO information){
		
	}

	/**
	 * Re-reads the item from the manager, now loaded, rather than keeping any earlier lookup.
	 */
	protected void _informationLoadDidFinish(){
		InformationVO informationItem = _getInformation();
		_displayInformation(informationItem);	
	}
	
	/**
	 * Empty hook. The dialog shows the failure when this runs.
	 */
	protected void _informationLoadDidFail(){
		
	}
	
	private BroadcastReceiver _informationLoadDidFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing both receivers first makes this a one-time handler, so a repeated broadcast
			// cannot dismiss the dialog or display the item again.
			_removeListeners();
			_progressDialog.dismiss();
			_informationLoadDidFinish();
		}
	};

	private BroadcastReceiver _informationLoadDidFailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_removeListeners();
			_progressDialog.setMessage(_feedbackLoadError);
			// The failure stays in view until the user closes the dialog.
			_progressDialog.setCancelable(true);
			_informationLoadDidFail();
		}
	};
}
