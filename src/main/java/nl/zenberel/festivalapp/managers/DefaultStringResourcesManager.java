/*
 * Maps fixed keys for relative-time and show-start texts to Android string resource ids.
 * Formatting code looks resources up by key, and the app can point a key at a different resource.
 * The singleton fills the table once on its first getInstance call. Lookups return -1 for unknown
 * keys, and overrides only replace keys already in the table.
 */
package nl.zenberel.festivalapp.managers;

import java.util.HashMap;

import nl.zenberel.festivalapp.R;

public class DefaultStringResourcesManager {

	private static DefaultStringResourcesManager _instance;
	/**
	 * Key constant to R.string id.
	 */
	private HashMap<String, Integer> strings;
	
	public static final String STRING_STARTS_IN = "stringStartsIn";
	public static final String STRING_STARTS_AT = "stringStartsAt";
	public static final String STRING_TIME_AGO = "stringTimeAgo";
	public static final String STRING_TIME_DAY = "stringTimeDay";
	public static final String STRING_TIME_DAYS = "stringTimeDays";
	public static final String STRING_TIME_HOUR = "stringTimeHour";
	public static final String STRING_TIME_HOURS = "stringTimeHours";
	public static final String STRING_TIME_MINUTE = "stringTimeMinute";
	public static final String STRING_TIME_MINUTES = "stringTimeMinutes";
	public static final String STRING_TIME_MONTH = "stringTimeMonth";
	public static final String STRING_TIME_MONTHS = "stringTimeMonths";
	public static final String STRING_TIME_SECOND = "stringTimeSecond";
	public static final String STRING_TIME_SECONDS = "stringTimeSeconds";
	public static final String STRING_TIME_WEEK = "stringTimeWeek";
	public static final String STRING_TIME_WEEKS = "stringTimeWeeks";
	public static final String STRING_TIME_YEAR = "stringTimeYear";
	public static final String STRING_TIME_YEARS = "stringTimeYears";
	
	/**
	 * One entry for each of the 17 key constants; these are the only keys the table ever holds.
	 */
	private DefaultStringResourcesManager() {
		strings = new HashMap<String, Integer>();
		strings.put(DefaultStringResourcesManager.STRING_STARTS_IN, R.string.singleShowStartsIn);
		strings.put(DefaultStringResourcesManager.STRING_STARTS_AT, R.string.showAlertStartsAt);
		strings.put(DefaultStringResourcesManager.STRING_TIME_AGO, R.string.timeAgo);
		strings.put(DefaultStringResourcesManager.STRING_TIME_DAY, R.string.timeDay);
		strings.put(DefaultStringResourcesManager.STRING_TIME_DAYS, R.string.timeDays);
		strings.put(DefaultStringResourcesManager.STRING_TIME_HOUR, R.string.timeHour);
		strings.put(DefaultStringResourcesManager.STRING_TIME_HOURS, R.string.timeHours);
		strings.put(DefaultStringResourcesManager.STRING_TIME_MINUTE, R.string.timeMinute);
		strings.put(DefaultStringResourcesManager.STRING_TIME_MINUTES, R.string.timeMinutes);
		strings.put(DefaultStringResourcesManager.STRING_TIME_MONTH, R.string.timeMonth);
		strings.put(DefaultStringResourcesManager.STRING_TIME_MONTHS, R.string.timeMonths);
		strings.put(DefaultStringResourcesManager.STRING_TIME_SECOND, R.string.timeSecond);
		strings.put(DefaultStringResourcesManager.STRING_TIME_SECONDS, R.string.timeSeconds);
		strings.put(DefaultStringResourcesManager.STRING_TIME_WEEK, R.string.timeWeek);
		strings.put(DefaultStringResourcesManager.STRING_TIME_WEEKS, R.string.timeWeeks);
		strings.put(DefaultStringResourcesManager.STRING_TIME_YEAR, R.string.timeYear);
		strings.put(DefaultStringResourcesManager.STRING_TIME_YEARS, R.string.timeYears);
	}
	
	public static DefaultStringResourcesManager getInstance() {
		// Created on the first call and reused afterwards.
		_instance = _instance == null ? new DefaultStringResourcesManager() : _instance;
		return _instance;
	}
	
	/**
	 * Example: getStringResourceFor("other") returns -1, so callers must check for it before using
	 * the result as a resource id.
	 */
	public int getStringResourceFor(String key) {
		return strings.containsKey(key) ? strings.get(key) : -1;
	}
	
	/**
	 * setStringResourceFor(STRING_TIME_DAY, id) replaces the entry, while an unknown key is
	 * ignored, so the table never grows.
	 */
	public void setStringResourceFor(String key, int value) {
		if (strings.containsKey(key)) {
			strings.put(key, value);
		}
	}
	
	
}
