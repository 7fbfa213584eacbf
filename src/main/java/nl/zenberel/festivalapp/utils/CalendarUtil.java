/*
 * Converts epoch times into Calendars set to the event's time zone from GeneralVariables, so
 * fields like hour read as local festival time.
 */
package nl.zenberel.festivalapp.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.zenberel.festivalapp.general.GeneralVariables;

public class CalendarUtil {

    public static Calendar convertMillisecondsToCalendar(long milliseconds) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()));
        calendar.setTimeInMillis(milliseconds);
        return calendar;
    }

    public static Calendar convertSecondsToCalendar(long seconds) {
        // Seconds to milliseconds: 90 becomes 90000.
        return CalendarUtil.convertMillisecondsToCalendar(seconds * 1000);
    }

}
