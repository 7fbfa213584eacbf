/*
 * Downloads one image on a background thread from a URL given together with a string id, decodes
 * it to a Bitmap and hands it to the listener on the UI thread. Connection and URL failures are
 * sent to analytics and leave the result null.
 */
package nl.zenberel.festivalapp.manager.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	private IImageLoadListener _imageLoadListener;
	private String _url;
	private String _id;
	
	@Override
	protected Bitmap doInBackground(String... params) {
		// Parameters are positional: index 0 is the id and index 1 the URL, and both are kept for
		// the getters that callbacks use.
		_id = params[0];
		_url = params[1];
		
		Bitmap bitmap = null;
		
		try {
			URL imageURL = new URL(_url);
			try {
				HttpURLConnection ucon = (HttpURLConnection) imageURL.openConnection();
				ucon.setDoInput(true);
				ucon.connect();
				
				InputStream is = ucon.getInputStream();
				// decodeStream returns null for data it cannot decode, which leads to the error
				// callback.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				ucon.disconnect();
			} catch (IOException e) {
				GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
			}
		} catch (MalformedURLException e) {
			GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
		}
		
		return bitmap;
	}
	
	/**
	 * Runs on the UI thread. A null bitmap, from a failed or undecodable download, is reported as
	 * an error, here only.
	 */
	@Override
	protected void onPostExecute(Bitmap bitmapResult) {
		if (_imageLoadListener != null) {
			if (bitmapResult != null) {
				_imageLoadListener.onImageLoadComplete(this, bitmapResult);
			} else {
				_imageLoadListener.onImageLoadError(this);
			}
		}
    }

	public void setImageLoadListener(IImageLoadListener _imageLoadListener) {
		this._imageLoadListener = _imageLoadListener;
	}
	
	/**
	 * The id must be a decimal integer string, or parseInt throws NumberFormatException.
	 */
	public int getId() {
		return Integer.parseInt(_id);
	}
	
	public String getUrl() {
		return this._url;
	}
}
