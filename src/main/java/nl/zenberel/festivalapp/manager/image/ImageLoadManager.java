/*
 * Downloads images one at a time through a singleton FIFO queue of URLs and forwards each result
 * to one optional listener. loadImageForUrl adds a URL to the queue and starts a download only
 * when none is running. The task's completion or error callback drops the queue head, clears the
 * loading flag and starts the next download. _loadQueueUrls records queued URLs so that a normal
 * request for a URL already in the queue is ignored, while a priority request is placed right
 * after the running download.
 */
package nl.zenberel.festivalapp.manager.image;

import android.graphics.Bitmap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

public class ImageLoadManager implements IImageLoadListener {
	private static ImageLoadManager _sharedInstance;
	
	private IImageLoadListener _imageLoadListener;
	private Map<String, String> _loadQueueUrls;
	private ArrayList<String> _loadQueueKeys;
	private Boolean _isLoading = false;
	
	private ImageLoadTask _imageLoadTask;
	
	private ImageLoadManager() {}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance and one pair of queue
	 * collections.
	 */
	public synchronized static ImageLoadManager getSharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new ImageLoadManager();
			_sharedInstance._loadQueueKeys = new ArrayList<String>();
			_sharedInstance._loadQueueUrls = new HashMap<String, String>();
		}
		return _sharedInstance;
	}
	
	/**
	 * The head of _loadQueueKeys stays in the list while its download runs and is removed only
	 * when the task reports back.
	 */
	private void _loadNextImageInQueue() {
		if (!_isLoading) {
			
			if (_loadQueueKeys.size() > 0) {
				String url = _loadQueueKeys.get(0);
				_imageLoadTask = new ImageLoadTask();
				_imageLoadTask.setImageLoadListener(this);
				_imageLoadTask.execute("0", url); // the task takes an id, then the url; these loads need no id
				_isLoading = true;
			}
		}
	}
	
	private void _removeImageFromQueueForKey(String key) {
		// Removes by position, relying on the finished download being the head of the list.
		this._loadQueueKeys.remove(0);
		this._loadQueueUrls.remove(key);
	}
	

	@Override
	public void onImageLoadComplete(
			ImageLoadTask imageLoadTask, Bitmap bitmap) {
		_removeImageFromQueueForKey(imageLoadTask.getUrl());
		
		if (_imageLoadListener != null) {
			_imageLoadListener.onImageLoadComplete(imageLoadTask, bitmap);
		}
		
		// The flag is cleared only after the listener has run, so a load requested from inside the
		// callback is only queued, not started alongside the current one.
		_isLoading = false;
		_loadNextImageInQueue();
	}

	@Override
	public void onImageLoadError(ImageLoadTask imageLoadTask) {
		_removeImageFromQueueForKey(imageLoadTask.getUrl());
		
		if (_imageLoadListener != null) {
			_imageLoadListener.onImageLoadError(imageLoadTask);
		}
		
		_isLoading = false;
		_loadNextImageInQueue();
	}
	
	
	
	/**
	 * The URL constructor serves only as a syntax check, and a malformed URL is reported to
	 * analytics and not queued.
	 */
	public void loadImageForUrl(String url, Boolean priority) {
		if (url != "") {
			try {
				new URL(url);
				if (!priority) {
					if (!this._loadQueueUrls.containsKey(url)) {
						this._loadQueueKeys.add(url);
						this._loadQueueUrls.put(url, "");
						_loadNextImageInQueue();
					}
				} else {
					if (this._loadQueueKeys.size() > 0) {
						// Index 1 places the URL right behind the head, which is the download in
						// progress whenever the queue is not empty.
						this._loadQueueKeys.add(1, url);
					} else {
						this._loadQueueKeys.add(0, url);
						_loadNextImageInQueue();
					}
				}
			} catch (MalformedURLException exception) {
				GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
			}
		} 
	}
	
	
	public void setImageLoadListener(IImageLoadListener _imageLoadListener) {
		this._imageLoadListener = _imageLoadListener;
	}
}
