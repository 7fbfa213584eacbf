/*
 * Provides a generic cache-or-download loader configured by a DataManagerVO, which supplies the
 * URI, the cache file name, the collection class and the broadcast event names. getData first
 * deserializes a cached DataCollectionVO from app storage and falls back to an asynchronous JSON
 * load; reloadData always goes online. A completed load builds a new collection reflectively only
 * when none exists or the modification date differs, serializes it to the cache and broadcasts the
 * finished event. Failures broadcast the failed event instead. Subclasses may set _method,
 * _parameters and _httpHeaders before loading to shape the request.
 */
package nl.zenberel.festivalapp.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.interfaces.IJSONLoadListener;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.models.DataManagerVO;
import nl.zenberel.festivalapp.tasks.JSONLoadTask;
import nl.zenberel.festivalapp.utils.NetworkUtil;

import org.apache.http.params.AbstractHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataManager implements IJSONLoadListener {

	protected DataManagerVO _vo;

	/**
	 * The constructor overrides this to false, so it becomes true only after the first completed
	 * online load.
	 */
	private boolean _hasOnlineVersion = true;

	private boolean _isLoading;
	protected String _method = null;
	protected HashMap<String, String> _parameters = null;
	protected HashMap<String, String> _httpHeaders = null;
	
	private AbstractHttpParams _httpParams = null;

	protected DataCollectionVO _data;

	public BaseDataManager(DataManagerVO vo) {
		_vo = vo;
		_hasOnlineVersion = false;
	}

	public boolean getHasOnlineVersion() {
		return this._hasOnlineVersion;
	}

	/**
	 * When offline, the failed event is broadcast at once, synchronously, to the caller of getData
	 * or reloadData.
	 */
	private void _loadOnlineData() {
		if (NetworkUtil.isOnline()) {
			if (!_isLoading) {
				JSONLoadTask loadTask = new JSONLoadTask(_vo.getUri(),
						_method, _parameters, _httpHeaders, _httpParams);
				loadTask.setLoadListener(this);
				loadTask.execute();

				_isLoading = true;
			}
		} else {
			onLoadError(null);
		}
	}

	/**
	 * Checks only that the file exists, not that it can be deserialized.
	 */
	public boolean hasCachedData() {
		Context context = FestivalApplication.getAppContext();
		File file = context.getFileStreamPath(_vo.getCacheFileName());
		return file.exists();
	}

	/**
	 * If the cached object's class cannot be found, _data stays null and getData goes on to the
	 * download.
	 */
	private void _loadLocalData() {

		try {

			Context context = FestivalApplication.getAppContext();

			InputStream file = context.openFileInput(_vo.getCacheFileName());
			InputStream buffer = new BufferedInputStream(file);
			ObjectInput input;
			try {
				input = new ObjectInputStream(buffer);
			} catch (IOException ex) {
				// An empty or cut-off cache file fails on its header; its stream is closed here.
				buffer.close();
				throw ex;
			}

			try {
				_data = (DataCollectionVO) input.readObject();
			} catch (ClassNotFoundException ex) {
				GoogleAnalyticsManager.getSharedInstance().trackException(
						getClass(), ex);
			} finally {
				input.close();
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Uses Java serialization, so the collection and everything it holds must be Serializable;
	 * otherwise writeObject throws, and the exception is caught and reported here.
	 */
	private void _saveData(Object data) {
		Context context = FestivalApplication.getAppContext();
		try {

			FileOutputStream fout = context.openFileOutput(
					_vo.getCacheFileName(), Context.MODE_PRIVATE);

			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(data);
			oos.close();

		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsManager.getSharedInstance().trackException(
					getClass(), e);
		}
	}

	@Override
	public void onLoadComplete(JSONLoadTask task, JSONObject response) {

		_isLoading = false;
		_hasOnlineVersion = true;

		Date modificationDate = null;

		try {

			Long dateLong = response.getLong("modificationDate");
			modificationDate = new Date(dateLong);
		} catch (Exception ex) {
			// a missing modification date leaves it null
		}

		// only reprocess and cache when there is no data yet or the online version changed
		if (_data == null
				|| (_data != null && modificationDate != null && !_data
						.getModificationDate().equals(modificationDate))) {

			// Example: with cached data dated 1000 and a response dated 2000, the data is rebuilt
			// and saved. A response dated 1000, or one with no date, leaves the data untouched,
			// but the finished event is still sent.
			_processJSON(modificationDate, response);

			// With no data before either, the load counts as failed and nothing is cached.
			if (_data == null) {
				onLoadError(task);
				return;
			}

			_saveData(_data);
		}

		Context context = FestivalApplication.getAppContext();
		Intent intent = new Intent(this._vo.getLoadFinishedEvent());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Returns null while a download is pending; the loaded data follows the finished broadcast.
	 */
	public DataCollectionVO getData() {
		if (_data == null) {
			_loadLocalData();
		}
		if (_data == null) {
			_loadOnlineData();
		}

		return _data;
	}

	/**
	 * getDeclaredConstructor matches parameter types exactly, so the collection class must declare
	 * a constructor taking (Date, Object); narrower types cause NoSuchMethodException. On any
	 * failure _data keeps its previous value.
	 */
	protected void _processJSON(Date modificationDate, JSONObject response) {
		try {

			// Throws JSONException when the "response" key is absent.
			Object dataJSON = response.get("response");

			// the collection class is expected to have a (Date, Object) constructor
			Class<?>[] parTypes = new Class[2];
			parTypes[0] = Date.class;
			parTypes[1] = Object.class;

			Class<? extends DataCollectionVO> collectionClazz = this._vo
					.getCollectionVODefinition();
			Constructor<? extends DataCollectionVO> collectionContructor = collectionClazz
					.getDeclaredConstructor(parTypes);
			// modificationDate may be null here when the response had no date.
			this._data = collectionContructor
					.newInstance(modificationDate, dataJSON);

		} catch (JSONException je) {
			je.printStackTrace();
			GoogleAnalyticsManager.getSharedInstance().trackException(
					getClass(), je);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			GoogleAnalyticsManager.getSharedInstance().trackException(
					getClass(), e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			GoogleAnalyticsManager.getSharedInstance().trackException(
					getClass(), e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			GoogleAnalyticsManager.getSharedInstance().trackException(
					getClass(), e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			GoogleAnalyticsManager.getSharedInstance().trackException(
					getClass(), e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			GoogleAnalyticsManager.getSharedInstance().trackException(
					getClass(), e);
		}
	}

	@Override
	public void onLoadError(JSONLoadTask task) {
		_isLoading = false;

		Context context = FestivalApplication.getAppContext();
		Intent intent = new Intent(this._vo.getLoadFailedEvent());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public Boolean hasData() {
		return _data != null;
	}

	/**
	 * Skips the cache but still respects the offline check and the in-progress guard.
	 */
	public void reloadData() {
		_loadOnlineData();
	}
}
