/*
 * Performs one HTTP GET or POST on an AsyncTask background thread with Apache HttpClient, reads
 * the response body as text, and reports it on the UI thread to an optional listener. The
 * constructor fills in defaults and applies the app's read timeout; doInBackground builds and
 * sends the request; onPostExecute calls onLoadComplete with the text or onLoadError when nothing
 * was read. Failures are logged to analytics rather than thrown.
 */
package nl.zenberel.festivalapp.tasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.interfaces.IURLLoadListener;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.AbstractHttpParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 *  Custom AsyncTask for handling requests
 */
public class URLLoadTask extends AsyncTask<Void, Void, Object> {

	/// The possible request methods
	public static final String URL_REQUEST_METHOD_GET = "get";
	public static final String URL_REQUEST_METHOD_POST = "post";

	/// The datafields
	private String _url;
	private String _method;
	private HashMap<String, String> _parameters;
	private HashMap<String, String> _httpHeaders;
	private AbstractHttpParams _httpParams;

	/// The load result listener
	private IURLLoadListener _loadListener;

	/// Public constructor
	public URLLoadTask(String url, String method, HashMap<String, String> parameters, HashMap<String, String> httpHeaders, AbstractHttpParams httpParams) {
		_url = url;
		// Null means GET; the POST branch later matches only the exact lowercase "post", so any
		// other value, including "POST", is sent as GET.
		_method = method == null ? URL_REQUEST_METHOD_GET : method;
		_parameters = parameters == null ? new HashMap<String, String>() : parameters;
		_httpHeaders = httpHeaders == null ? new HashMap<String, String>() : httpHeaders;
		_httpParams = httpParams == null ? new BasicHttpParams() : httpParams;
		// The socket read timeout is written into the params object itself, so a caller-supplied
		// params instance is changed too.
		HttpConnectionParams.setSoTimeout(_httpParams, GeneralVariables.getUrlRequestTimeoutInterval());
	}
	public URLLoadTask(String url, String method, HashMap<String, String> parameters, HashMap<String, String> httpHeaders) { this(url, method, parameters, httpHeaders, null); }
	public URLLoadTask(String url, String method, HashMap<String, String> parameters) { this(url, method, parameters, null, null); }
	public URLLoadTask(String url, String method) { this(url, method, null, null, null); }
	public URLLoadTask(String url) { this(url, null, null, null, null); }


	/// Sets the load listener
	public void setLoadListener(IURLLoadListener loadListener) {
		_loadListener = loadListener;
	}


	///
	///
	/// PROTECTED METHODS
	///
	///

	@Override
	protected Object doInBackground(Void... voidz) {
		String loadString = null;
		InputStream inputStream;
		try {
			HttpResponse httpResponse;

			// Setup HttpClient
			HttpClient httpClient = new DefaultHttpClient(_httpParams);

			// Send GET of POST request
			if (URL_REQUEST_METHOD_POST.equals(_method)) {
				// Parameters are form-encoded into the POST body; the GET branch sends only the
				// URL and headers, so parameters are not included there.
				HttpPost httpPost = new HttpPost(_url);
				// Add headers
				for (String headerKey : _httpHeaders.keySet()) {
					httpPost.addHeader(headerKey, _httpHeaders.get(headerKey));
				}
				// Add parameters
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				for (String parameterKey : _parameters.keySet()) {
					nameValuePair.add(new BasicNameValuePair(parameterKey, _parameters.get(parameterKey)));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				// Execute the request
				httpResponse = httpClient.execute(httpPost);
			}
			else {
				HttpGet httpGet = new HttpGet(_url);
				// Add headers
				for (String headerKey : _httpHeaders.keySet())
					httpGet.addHeader(headerKey, _httpHeaders.get(headerKey));
				// Execute the request
				httpResponse = httpClient.execute(httpGet);
			}

			// Read the response
			HttpEntity httpEntity = httpResponse.getEntity();
			// With no entity loadString stays null, which onPostExecute reports as an error even
			// though the request went through.
			if (httpEntity != null) {
				inputStream = httpEntity.getContent();
				loadString = inputStreamToString(inputStream);
				inputStream.close();
			}
		}
		catch (Exception exception) {
			// Any failure (network, timeout, protocol) ends here and returns whatever loadString
			// held, which is null unless the body was read.
			GoogleAnalyticsManager.getSharedInstance().trackException(URLLoadTask.class, exception);
		}
		return loadString;
	}


	@Override
	protected void onPostExecute(Object returnObject) {
		if (_loadListener != null) {
			// A non-null result, even an empty string, counts as success.
			if (returnObject != null) 
				_loadListener.onLoadComplete(this, returnObject);
			else
				_loadListener.onLoadError(this);
		}
	}

	///
	///
	/// CLASS METHODS
	///
	///

	///
	/// Make an input stream readable
	///
	public static String inputStreamToString(InputStream inputStream) {
		// Reads with the platform default charset and rebuilds the text line by line.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;

		// Read buffer as a single string
		try {
			// Every line gets "\n" appended, so "a\r\nb" becomes "a\nb\n" with a trailing newline.
			while ((line = bufferedReader.readLine()) != null)
				stringBuilder.append(line + "\n");
		} 
		catch (IOException ioException) {
			// On a read error the text gathered so far is still returned.
			GoogleAnalyticsManager.getSharedInstance().trackException(URLLoadTask.class, ioException);
		} 
		finally {
			try {
				// The stream is closed here in every case, so callers need not close it.
				inputStream.close();
			}
			catch(IOException ioException) {
				GoogleAnalyticsManager.getSharedInstance().trackException(URLLoadTask.class, ioException);
			}
		}
		return stringBuilder.toString();
	}

}
