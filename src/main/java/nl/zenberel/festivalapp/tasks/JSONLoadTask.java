/*
 * Runs the parent's URL request in the background, then turns the response text into a JSONObject,
 * dropping responses that flag "error" as true. The result goes to its own JSON listener if one is
 * set, otherwise down the parent's listener path.
 */
package nl.zenberel.festivalapp.tasks;

import java.util.HashMap;

import nl.zenberel.festivalapp.interfaces.IJSONLoadListener;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.apache.http.params.AbstractHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Custom AsyncTask for handling JSON requests
 */
public class JSONLoadTask extends URLLoadTask {

	/// The load listener
	private IJSONLoadListener _loadListener;

	///
	///
	/// PUBLIC METHODS
	///
	///

	/// Public constructor
	public JSONLoadTask(String url, String method, HashMap<String, String> parameters, HashMap<String, String> httpHeaders, AbstractHttpParams httpParams) {
		super(url, method, parameters, httpHeaders, httpParams);
	}
	public JSONLoadTask(String url, String method, HashMap<String, String> parameters, HashMap<String, String> httpHeaders) { this(url, method, parameters, httpHeaders, null); }
	public JSONLoadTask(String url, String method, HashMap<String, String> parameters) { this(url, method, parameters, null, null); }
	public JSONLoadTask(String url, String method) { this(url, method, null, null, null); }
	public JSONLoadTask(String url) { this(url, null, null, null, null); }

	/// Sets the load listener
	public void setLoadListener(IJSONLoadListener loadListener) {
		_loadListener = loadListener;
	}


	///
	///
	/// PROTECTED METHODS
	///
	///

	@Override
	protected Object doInBackground(Void... voidz) {
		Object returnObject 	= super.doInBackground(voidz);
		JSONObject loadedJSON 	= null;
		  
		// Proceed with JSON parsing
		if (returnObject != null) {
			String loadedString = returnObject.toString();
			Boolean error = false;
		      
			try {
				loadedJSON = new JSONObject(loadedString);
				// getBoolean throws when the "error" key is missing; the catch logs it, but
				// loadedJSON keeps the parsed object, so such a response is still delivered.
				// Unparseable text leaves it null.
				error = loadedJSON != null ? loadedJSON.getBoolean("error") : false;
				loadedJSON = error ? null : loadedJSON;
			}
			catch (JSONException jsonException) {
				GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), jsonException);
			}
		}
		// Null here means no response, bad JSON or an error flag.
		return loadedJSON;
	}
	  
	  
	@Override
	protected void onPostExecute(Object returnObject) {
		JSONObject jsonObject = (JSONObject)returnObject;

		if (_loadListener != null) {
			if (returnObject != null) 
				_loadListener.onLoadComplete(this, jsonObject);
			else
				_loadListener.onLoadError(this);
		}
		else {
			// With no JSON listener, the parent's IURLLoadListener, set through the other
			// setLoadListener overload, receives the JSONObject or an error.
			super.onPostExecute(returnObject);
		}
	}

}
