/*
 * Keeps the festival's artist list in a singleton that is filled lazily. The first getArtists call
 * reads a cached JSON text file from app storage. Only if that produces no list does it start an
 * asynchronous JSON download. A finished download is written back to the cache, parsed into artist
 * objects sorted by name and indexed by id, and then announced with a local broadcast; a failed
 * download sends a different broadcast. Read and parse failures are reported to analytics rather
 * than thrown, so callers see a null list instead of an exception.
 */
package nl.zenberel.festivalapp.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import nl.zenberel.festivalapp.adapters.ImageListItem;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.interfaces.IJSONLoadListener;
import nl.zenberel.festivalapp.models.BaseArtistVO;
import nl.zenberel.festivalapp.tasks.JSONLoadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistsManager implements IJSONLoadListener {

	public final static String ARTISTS_LOAD_DID_FINISH_INTENT = "artistsLoadDidFinish";
	public final static String ARTISTS_LOAD_DID_FAIL_ITENT = "artistsLoadDidFail";
	public final static String ARTISTS_DID_CHANGE_ITENT = "artistsDidChange";

	private static ArtistsManager _instance = null;
	/**
	 * Stops a second download from starting while one is outstanding; both listener callbacks
	 * clear it.
	 */
	private boolean _isLoading;

	/**
	 * Sorted list and id map hold the same objects, are replaced together in _processArtistsJSON,
	 * and stay null until a parse succeeds.
	 */
	private ArrayList<? extends ImageListItem> _artists;
	private HashMap<String, BaseArtistVO> _artistsMap;

	private ArtistsManager() {
	}

	public synchronized static ArtistsManager getInstance() {
		if (_instance == null) {
			_instance = new ArtistsManager();
		}
		return _instance;
	}

	/**
	 * The download runs asynchronously, so _artists is still null when this returns; the result
	 * arrives through onLoadComplete or onLoadError.
	 */
	private void _loadOnlineArtists() {
		if (!_isLoading) {
			JSONLoadTask artistsLoadTask = new JSONLoadTask(
					GeneralVariables.getGateway()+"artists_2012.json");
			artistsLoadTask.setLoadListener(this);
			artistsLoadTask.execute();
			
			_isLoading = true;
		}
	}

	/**
	 * On a first run the cache file does not exist, so openFileInput throws; the exception is
	 * reported and _artists stays null, which makes getArtists fall back to the download.
	 */
	private void _loadLocalArtists() {
		Context context = FestivalApplication.getAppContext();
		
		try {
			String output = "";
			FileInputStream fileIS = context.openFileInput(GeneralVariables.getArtistFilename());
			
			InputStreamReader inputStreamReader = new InputStreamReader(fileIS);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			
			String line = reader.readLine();
			while (line != null) {
				// Lines are joined without their line breaks; JSON does not allow raw line breaks
				// inside strings, so only whitespace between tokens is lost.
				output += line;
				line = reader.readLine();
			}
			
	    	inputStreamReader.close();
	    	JSONObject jsonResponse = null;
	    	
	    	try {
	    		jsonResponse = new JSONObject(output);
	    		_processArtistsJSON(jsonResponse);
	    		
			} catch (JSONException ex) {
				GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), ex);
			}
    	} catch (IOException e) {
    		GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
		} 
	}

	/**
	 * Overwrites the whole cache file with the response text, which is the format
	 * _loadLocalArtists reads back.
	 */
	private void _saveArtists(JSONObject jsonResponse) {
		Context context = FestivalApplication.getAppContext();
		
		String filename = GeneralVariables.getArtistFilename();
		String output = jsonResponse.toString();

		try {
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(output.getBytes());
			fos.close();
		} catch (Exception e) {
			GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
		}
	}

	/**
	 * Order is save, parse, broadcast. The finish broadcast is sent even if parsing failed, so
	 * receivers should check hasArtists.
	 */
	@Override
	public void onLoadComplete(JSONLoadTask task, JSONObject response) {
		_isLoading = false;
		
		_saveArtists(response);
		
		_processArtistsJSON(response);
		
		Context context = FestivalApplication.getAppContext();
		Intent intent = new Intent(ARTISTS_LOAD_DID_FINISH_INTENT);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		
	}
	
	/**
	 * Each element of the "artists" array becomes one artist. If two artists share an id, the map
	 * keeps the one later in sorted order. A JSONException leaves the previous list and map
	 * unchanged.
	 */
	private void _processArtistsJSON(JSONObject response) {
		try {
			JSONArray artistsJSON = response.getJSONArray("artists");
			ArrayList<BaseArtistVO> artists = new ArrayList<BaseArtistVO>();
			for (int i = 0; i < artistsJSON.length(); i++) {
				JSONObject row = artistsJSON.getJSONObject(i);
				BaseArtistVO artist = new BaseArtistVO();
				artist.parseData(row);
				artists.add(artist);
			}
			
			_sortArtistsByName(artists);
			
			_artists = artists;
			
			_artistsMap = new HashMap<String, BaseArtistVO>();
			for (int i = 0; i < _artists.size(); i++) {
				// The cast is needed because the field is declared with a wildcard element type.
				BaseArtistVO artist = (BaseArtistVO) _artists.get(i);
				_artistsMap.put(artist.getId(), artist);
			}
			
		} catch (JSONException ex) {
			GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), ex);
		}
	}
	
	/**
	 * The comparison ignores case, so "abba" sorts before "Beatles", whereas a plain compareTo
	 * would put uppercase "B" first.
	 */
	private void _sortArtistsByName(ArrayList<BaseArtistVO> artists) {
		Collections.sort(artists,
			new Comparator<BaseArtistVO>() {
				@Override public int compare(BaseArtistVO p1, BaseArtistVO p2) {
					return p1.getName().compareToIgnoreCase(p2.getName());
				}
			}
		);
	}

	@Override
	public void onLoadError(JSONLoadTask task) {
		_isLoading = false;
		
		Context context = FestivalApplication.getAppContext();
		Intent intent = new Intent(ARTISTS_LOAD_DID_FAIL_ITENT);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public Boolean hasArtists() {
		return _artists != null;
	}
	
	/**
	 * Returns null while a download is pending; callers get the list after the finish broadcast.
	 */
	public ArrayList<? extends ImageListItem> getArtists() {
		if (_artists == null) {
			_loadLocalArtists();
		}
		if (_artists == null) {
			_loadOnlineArtists();
		}
		return _artists;
	}
	
	/**
	 * Null before any successful parse and for an unknown id.
	 */
	public BaseArtistVO getArtist(String artistId) {
		return (_artistsMap != null) ? _artistsMap.get(artistId) : null;
	}
}
