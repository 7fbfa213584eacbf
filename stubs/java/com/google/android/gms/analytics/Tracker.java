// Stand-in for the Google Analytics tracker: it keeps each hit in memory and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private boolean exceptionReporting;
	private String screenName;

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable)
	{
		// Only stores the flag; the real tracker installs a handler that reports uncaught
		// exceptions.
		exceptionReporting = enable;
	}

	public void setScreenName(String name)
	{
		screenName = name;
	}

	public synchronized void send(Map<String, String> hit)
	{
		Map<String, String> stored = new HashMap<String, String>(hit);
		stored.put("screen", screenName);
		hits.add(stored);
	}
}
