/*
 * Wraps one analytics Tracker in a shared singleton for screen views, events and exception
 * reports. startTracker must be called before any other method, because each of them dereferences
 * _tracker.
 */
package nl.zenberel.festivalapp.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsManager {
	private static GoogleAnalyticsManager _instance = null;

	private Tracker _tracker;

	private GoogleAnalyticsManager() {

	}

	public synchronized static GoogleAnalyticsManager getSharedInstance() {
		if (_instance == null) {
			_instance = new GoogleAnalyticsManager();
		}
		return _instance;
	}

	/**
	 * Replaces any earlier tracker and turns on automatic reporting of uncaught exceptions.
	 */
	public void startTracker(Context context, String trackingId) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		_tracker = analytics.newTracker(trackingId);
		_tracker.enableExceptionReporting(true);
	}

	public void trackPageview(String trackName) {
		_tracker.setScreenName(trackName);
		_tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void trackEvent(String eventName, String action, String label, long value) {
		_tracker.send(new HitBuilders.EventBuilder().setCategory(eventName)
				.setAction(action).setLabel(label).setValue(value).build());
	}

	/**
	 * The description is the exception message followed by the first stack frame belonging to
	 * exceptionClass. For example, an IOException thrown inside ArtistsManager gives its message
	 * plus "Class: …ArtistsManager, method: _loadLocalArtists, line number: …". With no matching
	 * frame, only the message and a newline are sent; a null message appears as "null".
	 */
	public void trackException(Class<?> exceptionClass, Exception exception) {

		String exceptionMessage = exception.getMessage() + "\n";

		String exceptionClassName = exceptionClass.getName();

		StackTraceElement[] stackTraceElement = exception.getStackTrace();

		for (StackTraceElement element : stackTraceElement) {

			// search for frames of the given class only
			if (element.getClassName().equals(exceptionClassName)) {

				exceptionMessage += "Class: " + element.getClassName()
						+ ", method: " + element.getMethodName()
						+ ", line number: " + element.getLineNumber();

				break;
			}
		}

		_tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
				exceptionMessage).build());
	}
}
