/*
 * Formats times as text: a whole hour or a Calendar's time of day as zero-padded "HH:MM", and the
 * age of a news item as a localized "N unit ago" phrase built from string resources. All methods
 * are static and keep no state, and the age phrase reads the application context on each call.
 */
package nl.zenberel.festivalapp.helpers;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.app.FestivalApplication;

public class DateHelper {
	/**
	 * Pads only values below 10, so 7 gives "07:00" and 14 gives "14:00".
	 */
	public static String hourToReadableTime(int hour) {
		String readableHour = "";
		
		if (hour < 10) {
			readableHour = "0" + hour + ":00";
		} else {
			readableHour = hour + ":00";
		}
		
		return readableHour;
	}
	
	/**
	 * creationDate is in epoch milliseconds and is compared with the current clock. The largest
	 * unit that fits is chosen, using integer division: 7,200,000 ms ago is 7200 s, which is at
	 * least 3600 and below 86400, so it gives 7200/3600 = 2 with the plural hours string.
	 */
	public static String getNewsCreationDate(long creationDate) {
		Context context = FestivalApplication.getAppContext();
		long currentDate = new Date().getTime();
		long timeInterval = (currentDate - creationDate) / 1000;
		String timeAgo = context.getString(R.string.timeAgo);
		
		// A creation time in the future is shown as zero seconds ago rather than as a negative
		// count.
		if (timeInterval < 0) timeInterval = 0;
		
		String timePart = "";
		if (timeInterval<60) {
			timePart = context.getString(R.string.timeSeconds);
			// The singular string is used only for exactly one, so zero takes the plural.
			if (timeInterval==1) timePart = context.getString(R.string.timeSecond);
		} else if (timeInterval<3600) {
			timeInterval = timeInterval / 60;
			timePart = context.getString(R.string.timeMinutes);
			if (timeInterval==1) timePart = context.getString(R.string.timeMinute);
		} else if (timeInterval<(24*3600)) {
			timeInterval = timeInterval / 3600;
			timePart = context.getString(R.string.timeHours);
			if (timeInterval==1) timePart = context.getString(R.string.timeHour);
		} else if (timeInterval<(365*24*3600)) {
			timeInterval = timeInterval / (24*3600);
			timePart = context.getString(R.string.timeDays);
			if (timeInterval==1) timePart = context.getString(R.string.timeDay);
		} else {
			// A year is counted as 365 days, with no leap days.
			timeInterval = timeInterval / (365*24*3600);
			timePart = context.getString(R.string.timeYears);
			if (timeInterval==1) timePart = context.getString(R.string.timeYear);
		}
		
		return Long.toString(timeInterval) + " " + timePart + " " + timeAgo;
	}
	
	public static String calendarToReadableTime(Calendar cal) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		
		String hourString = Integer.toString(hour);
		String minutesString = Integer.toString(minutes);
		
		// Example: 9:05 gives "09:05".
		if (hourString.length() == 1) hourString = "0" + hourString;
		if (minutesString.length() == 1) minutesString = "0" + minutesString;
		
		return hourString + ":" + minutesString;
	}
}
