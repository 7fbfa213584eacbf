/*
 * Base for fragments that show data from a BaseDataManager, each subclass passing its own manager
 * and load events. A subclass calls _setup, which stores the manager and event names, loads the
 * feedback strings and shows any cached data through _displayData at once. When there is no cached
 * data, it waits for the manager's load-complete or load-failed local broadcast instead. Each
 * receiver unregisters both listeners, closes any progress dialog and then calls its hook, so each
 * load result is handled once.
 */
package nl.zenberel.festivalapp.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;

import nl.zenberel.festivalapp.managers.BaseDataManager;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.utils.NetworkUtil;

public class AbstractDataDrivenFragment extends Fragment {
	
	private BaseDataManager _dataManager;
	
	private Date _dataTimeStamp; 
	
	private ProgressDialog _progressDialog;
	private String _feedbackLoadProgress;	
	private String _feedbackLoadError;
	
	private String _loadCompleteEvent;
	private String _loadFailedEvent;
	
	public BaseDataManager getDataManager(){
		return _dataManager;
	}
	
	public String getFeedbackLoadError(){
		return _feedbackLoadError;
	}
	
	public String getFeedbackLoadProgress(){
		return _feedbackLoadProgress;
	}
	
	public void setFeedbackLoadError(String value){
		_feedbackLoadError = value;
	}
	
	public void setFeedbackLoadProgress(String value){
		_feedbackLoadProgress = value;
	}
	
	/**
	 * Must run once the fragment has an activity, because getResources needs one; the subclasses
	 * call it from onActivityCreated.
	 */
	protected void _setup(BaseDataManager dataManager, String loadCompleteEvent, String loadFailedEvent, int feedbackLoadFailedStringResource, int feedbackLoadProgressStringResource){
		
		_dataManager = dataManager;
		_loadCompleteEvent = loadCompleteEvent;
		_loadFailedEvent = loadFailedEvent;
		
		_feedbackLoadError = getResources().getString(feedbackLoadFailedStringResource);
		_feedbackLoadProgress = getResources().getString(feedbackLoadProgressStringResource);
		
		_loadData();
	}
	
	private void _loadData(){
		DataCollectionVO data = _dataManager.getData();
		// With no cached data, a progress dialog is shown when online and the fragment waits for
		// the load broadcasts; no reload is started here.
		if(data == null){
			createProgressDialog();
			_addDataListeners();		
		}else{
			try{
				_displayData(data);
			}catch(Exception e){
				GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
			}
			//Reload in the background when the data has no online version.
			if(!_dataManager.getHasOnlineVersion()){
				_reloadData();
			}
		}
	}
	
	/*
	 * By default we do not have progress dialog upon reloading data.
	 */
	protected void _reloadData(){
		_reloadData(false);
	}
	
	/**
	 * Listeners are added before reloadData, so the result broadcast finds them registered.
	 */
	protected void _reloadData(boolean showProgresDialog){
		if(showProgresDialog){
			createProgressDialog();
		}
		_addDataListeners();
		_dataManager.reloadData();
	}
	
	private void createProgressDialog()
	{
		// When offline, no dialog is created and _progressDialog keeps its earlier value, possibly
		// null.
		if (NetworkUtil.isOnline())
			_progressDialog = ProgressDialog.show(getActivity(), "", _feedbackLoadProgress, true);
	}
	
	private void _addDataListeners(){
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_dataLoadCompleteReceiver,
            new IntentFilter(_loadCompleteEvent));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_dataLoadFailedReceiver,
            new IntentFilter(_loadFailedEvent));
	}
	private void _removeListeners(){
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_dataLoadCompleteReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_dataLoadFailedReceiver);
	}
	
	/**
	 * Hook for subclasses; the base does nothing with the data.
	 */
	protected void _displayData(DataCollectionVO data){
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Unregisters both receivers even if no load is pending.
		_removeListeners();
	}
	
	protected void _dataLoadCompleteHandler(){
		DataCollectionVO data = _dataManager.getData();
		if(data != null){
			try{
				_displayData(data);
			}catch(Exception e){
				GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
			}
		}
	}
	
	protected void _dataLoadFailedHandler(){
	
	}
	
	private BroadcastReceiver _dataLoadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Unregistering first means only the first result of a load reaches the handlers.
        	_removeListeners();	        
        	
        	if(_progressDialog != null){
        		_progressDialog.dismiss();
        	}
        	
        	_dataLoadCompleteHandler();
        	
        }
	};
	
	private BroadcastReceiver _dataLoadFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	_removeListeners();		        
        	
        	if(_progressDialog != null){
        		_progressDialog.setMessage(_feedbackLoadError);
        		_progressDialog.dismiss();
        	}

        	_dataLoadFailedHandler();
        	
        }
	};
}
