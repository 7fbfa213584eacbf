// Stand-in for the BugSense crash reporting service, which no registry serves: it reports nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler
{
	private static String apiKey;
	private static int logLevel;

	public static void initAndStartSession(Context context, String key)
	{
		apiKey = key;
	}

	public static void setLogging(int level)
	{
		logLevel = level;
	}
}
