/*
 * Shows one news item once the news list is available. onCreate takes the news id from the intent,
 * sets the feedback strings, and then either shows the item from NewsManager directly or opens a
 * progress dialog and waits for the manager's finish or fail broadcast. Each receiver first
 * unregisters both receivers. onDestroy does the same and dismisses the dialog. Subclasses
 * override _displayNews and _newsLoadDidFail.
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
import nl.zenberel.festivalapp.managers.NewsManager;
import nl.zenberel.festivalapp.models.BaseNewsVO;

public class BaseNewsDetailActivity extends FragmentActivity {
	/**
	 * Intent extra key for the id passed to getNewsItem; _newsId is null when the extra is absent.
	 */
	public static final String EXTRA_NEWS_ID = "extraNewsId";
	
	private ProgressDialog _progressDialog;
	private String _feedbackLoadProgress;
	private String _newsId;
	private String _feedbackLoadError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_newsId = getIntent().getStringExtra(BaseNewsDetailActivity.EXTRA_NEWS_ID);
		// Must precede _loadData, which can open the dialog with _feedbackLoadProgress.
		_setDefaults();
		_loadData();
		
		super.onCreate(savedInstanceState);
	}
	
	protected void _setDefaults(){
		_feedbackLoadError = getResources().getString(R.string.defaultFeedbackLoadFailed);
		_feedbackLoadProgress = getResources().getString(R.string.defaultFeedbackLoadProgress);
	}
	
	/**
	 * Looks up one item by id; this class calls it only after hasData, a non-null getNews or the
	 * finish broadcast.
	 */
	protected BaseNewsVO _getNews(){
		NewsManager newsManager = (NewsManager) FestivalApplication.getNewsManager();
		return newsManager.getNewsItem(_newsId);
	}
	
	private void _loadData(){
		NewsManager newsManager = (NewsManager) FestivalApplication.getNewsManager();
		
		// When hasData is false, _loadNews checks getNews for null as a second test, so an array
		// that is already present is still shown without waiting.
		if(newsManager.hasData() == true){
			BaseNewsVO newsItem = _getNews();
			_displayNews(newsItem);
		}else{
			_loadNews();
		}
	}

	private void _loadNews(){
		NewsManager newsManager = (NewsManager) FestivalApplication.getNewsManager();
		BaseNewsVO[] news = newsManager.getNews();

		// If no data, open progress dialog
		if(news == null){
			_createProgressDialog();
			// The receivers are added only after the dialog exists, which both receivers depend
			// on.
			_addListeners();
		}else{
			// If there is data available, display it
			BaseNewsVO newsItem = _getNews();
			_displayNews(newsItem);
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
        LocalBroadcastManager.getInstance(this).registerReceiver(_newsLoadDidFinishReceiver, new IntentFilter(NewsManager.NEWS_LOAD_DID_FINISH_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(_newsLoadDidFailReceiver, new IntentFilter(NewsManager.NEWS_LOAD_DID_FAIL_ITENT));
	}
	
	protected void _removeListeners(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				_newsLoadDidFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				_newsLoadDidFailReceiver);
	}
	
	protected void _createProgressDialog() {
		// Indeterminate dialog with an empty title that cannot be cancelled until a failure
		// arrives.
		_progressDialog = ProgressDialog.show(this, "", _feedbackLoadProgress, true);
	}
	
	/**
	 * Empty hook that subclasses override to render the news item.
	 */
	protected void _displayNews(BaseNewsVO news){
		
	}

	protected void _newsLoadDidFinish(){
		BaseNewsVO newsItem = _getNews();
		_displayNews(newsItem);	
	}
	
	protected void _newsLoadDidFail(){
		
	}
	
	private BroadcastReceiver _newsLoadDidFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first means a second finish broadcast cannot repeat the display or
			// dismiss the dialog again.
			_removeListeners();
			_progressDialog.dismiss();
			_newsLoadDidFinish();
		}
	};

	private BroadcastReceiver _newsLoadDidFailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_removeListeners();
			_progressDialog.setMessage(_feedbackLoadError);
			// The failure stays in view until the user closes the dialog.
			_progressDialog.setCancelable(true);
			_newsLoadDidFail();
		}
	};
}
