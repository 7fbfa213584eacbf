/*
 * Serves images from a disk cache and downloads missing ones one at a time, announcing results
 * through local broadcasts. Each URL maps to a PNG file in the external cache directory when
 * storage is mounted, and otherwise in the internal cache. loadImage broadcasts a cached image at
 * once or queues an ImageLoadVO for download. The download callback saves the bitmap and
 * broadcasts from a new thread, then drops the queue head and starts the next download. Receivers
 * match broadcasts by the id and url extras.
 */
package nl.zenberel.festivalapp.manager.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.utils.StringUtils;

public class ImageManager implements IImageLoadListener {
	public static final String IMAGE_LOAD_DID_FINISH_INTENT = "imageLoadDidFinish";
	public static final String IMAGE_LOAD_DID_FAIL_ITENT = "imageLoadDidFail";
	private static ImageManager _instance;
	/**
	 * Counter behind getImageId; it starts at 0, so the first id handed out is 1.
	 */
	private int _imageId;
	private boolean _isLoading;
	private File _cacheDirectory; 
	private ArrayList<ImageLoadVO> _loadQueue;
	
	private ImageManager() {
		_imageId = 0;
		this._init();
	}
	
	public static ImageManager getInstance() {
		if (ImageManager._instance == null) {
			ImageManager._instance = new ImageManager();
		}
		
		return ImageManager._instance;
	}
	
	private void _init() {
		_loadQueue = new ArrayList<ImageLoadVO>();
		Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Storage state is checked once here, and the chosen directory stays fixed for the life of
        // the instance.
        _cacheDirectory = isSDPresent ? FestivalApplication.getAppContext().getExternalCacheDir() : FestivalApplication.getAppContext().getCacheDir();
	}
	
	private String _getKeyForURL(String url) {
		// The key is the StringUtils.md5 result for the URL, an underscore and the URL's file
		// name, and callers append ".png"; the hash keeps apart distinct URLs that share a file
		// name.
		return StringUtils.md5(url) + "_" + StringUtils.getFileName(url);
	}
	
	/**
	 * Increments before returning, so ids run 1, 2, 3 and so on.
	 */
	public int getImageId() {
		_imageId = _imageId + 1;
		return _imageId;
	}
	
	public void loadImage(String url, int _id) {
		this.loadImage(url, _id, false);
	}
	
	// Returns the id when the image was queued for download, -1 otherwise (also when served from cache)
	public int loadImage(String url, int _id, Boolean prio) {
		int id = -1;
		if (url != null && url != "") {
			String key = this._getKeyForURL(url);
			File file = new File(_cacheDirectory, key + ".png");
			
			if (file.exists()) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					_broadcastImageIsReady(bitmap, _id, url);
				} catch (Exception exception) {
					GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
				}
			} else {
				try {
					new URL(url);
					
					// A normal request joins the end of the queue, and its id is returned because
					// the image arrives later by broadcast.
					if (!prio) {
						_loadQueue.add(new ImageLoadVO(_id, url));
						this._loadNextImageInQueue();
						id = _id;
					} else {
						if (_loadQueue.size() > 0) {
							// With a non-empty queue the head is the running download, so index 1
							// makes this request the next one.
							_loadQueue.add(1, new ImageLoadVO(_id, url));
							id = _id;
						} else {
							_loadQueue.add(0, new ImageLoadVO(_id, url));
							this._loadNextImageInQueue();
							id = _id;
						}
					}
				} catch (MalformedURLException exception) {
					// A malformed URL is broadcast as failed and reported to analytics, and -1 is
					// returned.
					_broadcastImageLoadFailed(_id, url);
					GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
				}
			}
		}
		
		return id;
	}
	
	/**
	 * Checks only that the cache file exists, not that it decodes.
	 */
	public Boolean hasImageForUrl(String url) {
		Boolean success = false;
		if (url != null) {
			String key = this._getKeyForURL(url);
			File file = new File(_cacheDirectory, key + ".png");
			
			success = file.exists();
		}
		
		return success;
	}
	
	/**
	 * Returns null when the cache file is missing or cannot be decoded.
	 */
	public Bitmap getBitmapForUrl(String url) {
		Bitmap bitmap = null;
		String key = this._getKeyForURL(url);
		File file = new File(_cacheDirectory, key + ".png");
		
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Exception exception) {
				GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
			}
		}
		
		return bitmap;
	}
	
	private void _loadNextImageInQueue() {
		if (!_isLoading) {
			if (_loadQueue.size() > 0) {
				ImageLoadVO loadData = _loadQueue.get(0);
				ImageLoadTask imageLoadTask = new ImageLoadTask();
				imageLoadTask.setImageLoadListener(this);
				imageLoadTask.execute(Integer.toString(loadData.getId()), loadData.getUrl());
				_isLoading = true;
			}
		}
	}
	
	@Override
	public void onImageLoadComplete(
			ImageLoadTask imageLoadTask, final Bitmap bitmap) {
		// Read on the UI thread before the worker thread starts, which receives them as final
		// locals.
		final int id = imageLoadTask.getId();
		final String url = imageLoadTask.getUrl();
		
		// Saving before broadcasting means the file is already in place when the broadcast goes
		// out, so a receiver can read it with getBitmapForUrl.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				_saveImageOnDisk(bitmap, url);
				_broadcastImageIsReady(bitmap, id, url);
			}
		});
		thread.start();
		
		// The head is the download that just finished, since only the head is ever started.
		_loadQueue.remove(0);
		_isLoading = false;
		_loadNextImageInQueue();
	}

	/**
	 * Reports the failure with the task's id and url, then drops the failed head so the next
	 * download starts.
	 */
	@Override
	public void onImageLoadError(ImageLoadTask imageLoadTask) {
		_broadcastImageLoadFailed(imageLoadTask.getId(), imageLoadTask.getUrl());
		
		_loadQueue.remove(0);
		_isLoading = false;
		_loadNextImageInQueue();
	}
	
	private void _saveImageOnDisk(Bitmap bitmap, String url) {
		String hash = this._getKeyForURL(url);
		
		File file = new File(this._cacheDirectory, hash + ".png");
		
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// PNG is lossless, so compress ignores the quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.close();
		} catch (Exception exception) {
			GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
		}
	}
	
	/**
	 * Only the id and url go into the intent, so a receiver needs getBitmapForUrl to obtain the
	 * image.
	 */
	protected void _broadcastImageIsReady(Bitmap bitmap, int id, String url) {
		Intent intent = new Intent(IMAGE_LOAD_DID_FINISH_INTENT);
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		LocalBroadcastManager.getInstance(FestivalApplication.getAppContext()).sendBroadcast(intent);
	}
	
	/**
	 * Carries the same extras as the success broadcast, under the failure action.
	 */
	protected void _broadcastImageLoadFailed(int id, String url) {
		Intent intent = new Intent(IMAGE_LOAD_DID_FAIL_ITENT);
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		LocalBroadcastManager.getInstance(FestivalApplication.getAppContext()).sendBroadcast(intent);
	}
}
