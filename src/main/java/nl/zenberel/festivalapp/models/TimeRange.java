/*
 * Holds the start and end of a time span, caching their epoch milliseconds and the event time
 * zone's offset at construction, and derives from them hour and minute positions in UTC ("GMT") or
 * event-local time, plus span lengths in several units. Local values are the cached milliseconds
 * plus that single offset; hour and minute values are taken modulo 24 or 60, so they are positions
 * within a day or hour.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.zenberel.festivalapp.general.GeneralVariables;

public class TimeRange implements Serializable {

    //------------------------------------------------------------------------------
    //
    //  Private/protected variables
    //
    //------------------------------------------------------------------------------

    private Calendar _startTime;
    private Calendar _endTime;

    // Optimization related private vars
    private long _startTimeInMillis;
    private long _endTimeInMillis;
    /**
     * Offset of the event time zone at the start instant, also applied to the end, so a
     * daylight-saving change inside the range does not show in the local end values.
     */
    private long _gmtOffset;

    //------------------------------------------------------------------------------
    //
    //  Constructor
    //
    //------------------------------------------------------------------------------

    /**
     * Takes two dates and computes optimization vars.
     * @param startTime
     * @param endTime
     */
    public TimeRange(Calendar startTime, Calendar endTime) {
        _startTime = startTime;
        _endTime = endTime;
        // The Calendars are kept by reference while their millis are cached here, so later changes
        // to those objects reach getStartTime, getEndTime and containsDate but not the
        // millisecond-based getters.
        _startTimeInMillis = _startTime.getTimeInMillis();
        _endTimeInMillis = _endTime.getTimeInMillis();
        _gmtOffset = TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()).getOffset(_startTimeInMillis);
    }

    //------------------------------------------------------------------------------
    //
    //  Public methods
    //
    //------------------------------------------------------------------------------

    public Calendar getStartTime() {
        return _startTime;
    }

    public Calendar getEndTime() {
        return _endTime;
    }

    public long getGMTStartTimeInMillis() {
        return _startTimeInMillis;
    }

    public long getGMTEndTimeInMillis() {
        return _endTimeInMillis;
    }

    public long getLocalStartTimeInMillis() {
        // Shifted by the offset so that hour and minute arithmetic reads event wall-clock time;
        // e.g. with an offset of +2 hours, a start at 18:00 UTC gives local hour 20.
        return _startTimeInMillis + _gmtOffset;
    }

    public long getLocalEndTimeInMillis() {
        return _endTimeInMillis + _gmtOffset;
    }

    public int getMaximumRangeInHours() {
        // Both operands are hours of day, so the difference wraps at midnight: a start at 22:15
        // floors to 22, an end at 01:10 ceils to 2, and 2 - 22 + 24 = 4. The result is always 0 to
        // 23, so a span of exactly 24 hours gives 0.
        int hourRange = getGMTCeiledEndTimeInHours() - getGMTFlooredStartTimeInHours();

        if (hourRange < 0) {
            hourRange += 24;
        }

        return hourRange;
    }

    public long getGMTStartTimeInMinutes() {
        // Minute within the hour; e.g. a start at 18:45 UTC gives 45.
        long startTime = getGMTStartTimeInMillis()/(1000*60)%60;
        if (startTime < 0)
            startTime += 60;
        return startTime;
    }
    public long getLocalStartTimeInMinutes() {
        long startTime = getLocalStartTimeInMillis()/(1000*60)%60;
        if (startTime < 0)
            startTime += 60;
        return startTime;
    }

    public int getGMTEndTimeInMinutes() {
        long endTime = getGMTEndTimeInMillis()/(1000*60)%60;
        if (endTime < 0)
            endTime += 60;
        return (int)endTime;
    }

    public int getLocalEndTimeInMinutes() {
        long endTime = getLocalEndTimeInMillis()/(1000*60)%60;
        if (endTime < 0)
            endTime += 60;
        return (int)endTime;
    }

    public int getGMTStartTimeInHours() {
        int startTime = (int) (getGMTStartTimeInMillis()/(1000*60*60))%24;
        if (startTime < 0)
            startTime += 24;
        return startTime;
    }

    public int getLocalStartTimeInHours() {
        int startTime = (int) (getLocalStartTimeInMillis()/(1000*60*60))%24;
        if (startTime < 0)
            startTime += 24;
        return startTime;
    }

    public int getGMTEndTimeInHours() {
        int endTime = (int) (getGMTEndTimeInMillis()/(1000.0*60*60))%24;
        if (endTime < 0)
            endTime += 24;
        return endTime;
    }

    public int getLocalEndTimeInHours() {
        int endTime = (int) (getLocalEndTimeInMillis()/(1000.0*60*60))%24;
        if (endTime < 0)
            endTime += 24;
        return endTime;
    }

    public int getGMTFlooredStartTimeInHours() {
        int startTime = (int) Math.floor(getGMTStartTimeInMillis()/(1000.0*60*60))%24;
        if (startTime < 0)
            startTime += 24;
        return startTime;
    }

    public int getLocalFlooredStartTimeInHours() {
        int startTime = (int) Math.floor(getLocalStartTimeInMillis()/(1000.0*60*60))%24;
        if (startTime < 0)
            startTime += 24;
        return startTime;
    }

    public int getGMTCeiledEndTimeInHours() {
        // Rounding up makes an end at 01:10 count as hour 2, while an end at exactly 01:00 stays
        // at 1.
        int endTime = (int) Math.ceil(getGMTEndTimeInMillis()/(1000.0*60*60))%24;
        if (endTime < 0)
            endTime += 24;
        return endTime;
    }

    public int getLocalCeiledEndTimeInHours() {
        int endTime = (int) Math.ceil(getLocalEndTimeInMillis()/(1000.0*60*60))%24;
        if (endTime < 0)
            endTime += 24;
        return endTime;
    }

    public int getRangeInMiliseconds() {
        // The long difference is narrowed to int, which holds spans only under 2^31 ms, about 24.8
        // days.
        return (int) (getGMTEndTimeInMillis() - getGMTStartTimeInMillis());
    }

    public int getRangeInSeconds() {
        return (int)((getGMTEndTimeInMillis() - getGMTStartTimeInMillis())/(1000));
    }

    public int getRangeInMinutes() {
        return (int)((getGMTEndTimeInMillis() - getGMTStartTimeInMillis())/(1000*60));
    }

    public int getRangeInHours() {
        return (int)((getGMTEndTimeInMillis() - getGMTStartTimeInMillis())/(1000*60*60));
    }

    public boolean containsDate(final Calendar date) {
        return containsDate(date, 0);
    }

    /**
     * @param marginInMinutes Set a margin in minutes to include an item only a few minutes before / after the time range.
     */
    public boolean containsDate(final Calendar date, final int marginInMinutes) {

        // Reads the live Calendars rather than the cached millis and widens both ends by the
        // margin; e.g. a 20:00 to 22:00 range with a 15-minute margin accepts 19:50.
        long startTime = _startTime.getTimeInMillis();
        long endTime = _endTime.getTimeInMillis();
        if (marginInMinutes != 0) {
            startTime -= (marginInMinutes * 60 * 1000);
            endTime += (marginInMinutes * 60 * 1000);
        }

        final Calendar startDate = new GregorianCalendar(TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()));
        startDate.setTimeInMillis(startTime);

        final Calendar endDate = new GregorianCalendar(TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()));
        endDate.setTimeInMillis(endTime);

        // Both comparisons are strict, so a date exactly at the widened start or end falls
        // outside; before and after compare instants, so the time zone of these Calendars does not
        // change the answer.
        return (startDate.before(date) && endDate.after(date));
    }

}
