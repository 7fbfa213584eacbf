/*
 * Each settings test passes an XML fragment through load(), which wraps it in a settings root and
 * hands the parser to GeneralVariables.loadRawData; the static values are then read back through
 * its getters. The time tests build UTC calendars with at() and check TimeRange's hours, minutes
 * and margins in GMT and in the event's zone. The last tests cover DateHelper's Dutch age phrases
 * and the resource ids kept by the DefaultStringResourcesManager singleton.
 */
package nl.zenberel.festivalapp;

import android.util.Xml;

import java.io.StringReader;
import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.helpers.DateHelper;
import nl.zenberel.festivalapp.managers.DefaultStringResourcesManager;
import nl.zenberel.festivalapp.models.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the library's settings, time and text helpers, with the app's settings loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest
{
	private static void load(String entries) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<settings>" + entries + "</settings>"));
		GeneralVariables.loadRawData(parser);
	}

	@Test
	public void settingsLoseSpacesAndLineBreaksAndHashTagsSplitOnCommas() throws Exception
	{
		// " 30\r\n " must read as 30, "a, b,\nc" as three tags without spaces or line break, and
		// upper-case TRUE still as true.
		load("<s name=\"urlRequestTimeoutInterval\"> 30\r\n </s><s name=\"twitterHashTags\">a, b,\nc</s><s name=\"live\">TRUE</s>");
		assertEquals(30, GeneralVariables.getUrlRequestTimeoutInterval());
		assertArrayEquals(new String[] {"a", "b", "c"}, GeneralVariables.getTwitterHashTags());
		assertTrue(GeneralVariables.getLive());
	}

	@Test
	public void anIndentedFileKeepsEachValueUnderItsOwnKey() throws Exception
	{
		// The newlines and indents between elements are text nodes of their own and must not
		// become a value or move a value to another key.
		load("\n  <s name=\"twitterHashTags\">a</s>\n  <s name=\"live\">true</s>\n  <s name=\"programHourWidth\">90</s>\n");
		assertArrayEquals(new String[] {"a"}, GeneralVariables.getTwitterHashTags());
		assertTrue(GeneralVariables.getLive());
		assertEquals(90, GeneralVariables.getProgramHourWidth());
	}

	@Test
	public void aBadNumberKeepsTheOldValueAndUnknownKeysChangeNothingElse() throws Exception
	{
		load("<s name=\"programHourWidth\">wide</s><s name=\"colour\">red</s><s name=\"notificationMinutesBeforeShow\">5</s>");
		// 120 is the width already in force, because "wide" cannot be parsed; the unknown colour
		// key is ignored, and the valid entry after both still applies.
		assertEquals(120, GeneralVariables.getProgramHourWidth());
		assertEquals(5, GeneralVariables.getNotificationMinutesBeforeShow());
		assertEquals("Europe/Amsterdam", GeneralVariables.getEventTimeZone());
	}

	private static Calendar at(String instant)
	{
		// A UTC calendar makes the GMT getters below read the instant's own clock time.
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(Instant.parse(instant).toEpochMilli());
		return calendar;
	}

	@Test
	public void timeRangeHoursAndMinutesAcrossMidnightInGmtAndEventTime()
	{
		TimeRange range = new TimeRange(at("2027-06-11T22:30:00Z"), at("2027-06-12T01:10:00Z"));
		// 22:30 to 01:10 floors to 22 and ceils to 2, which spans hours 22, 23, 0 and 1, four in
		// all; its length is 90 plus 70, 160 minutes.
		assertEquals(22, range.getGMTFlooredStartTimeInHours());
		assertEquals(2, range.getGMTCeiledEndTimeInHours());
		assertEquals(4, range.getMaximumRangeInHours());
		assertEquals(30, range.getGMTStartTimeInMinutes());
		assertEquals(10, range.getGMTEndTimeInMinutes());
		assertEquals(160, range.getRangeInMinutes());
		// Amsterdam is two hours ahead in summer: 00:30 to 03:10.
		assertEquals(0, range.getLocalStartTimeInHours());
		assertEquals(3, range.getLocalEndTimeInHours());
		assertEquals(4, range.getLocalCeiledEndTimeInHours());
	}

	@Test
	public void timeRangeExcludesBothEndsUnlessAMarginWidensThem()
	{
		TimeRange range = new TimeRange(at("2027-06-11T20:00:00Z"), at("2027-06-11T21:00:00Z"));
		// Both ends are open: exactly 20:00 is outside and 20:01 is inside. A 15-minute margin
		// stretches the range to 19:45 to 21:15, which takes in 19:50 and 21:10.
		assertFalse(range.containsDate(at("2027-06-11T20:00:00Z")));
		assertTrue(range.containsDate(at("2027-06-11T20:01:00Z")));
		assertFalse(range.containsDate(at("2027-06-11T19:50:00Z")));
		assertTrue(range.containsDate(at("2027-06-11T19:50:00Z"), 15));
		assertTrue(range.containsDate(at("2027-06-11T21:10:00Z"), 15));
	}

	@Test
	public void newsAgeUsesTheLargestWholeUnitWithSingulars()
	{
		long now = System.currentTimeMillis();
		// "seconde" is singular and "seconden" plural; 60 seconds already gives one minute, 400
		// days gives one year, and a time in the future gives zero seconds.
		assertEquals("1 seconde geleden", DateHelper.getNewsCreationDate(now - 1000));
		assertEquals("59 seconden geleden", DateHelper.getNewsCreationDate(now - 59000));
		assertEquals("1 minuut geleden", DateHelper.getNewsCreationDate(now - 60000));
		assertEquals("2 uur geleden", DateHelper.getNewsCreationDate(now - 2 * 3600000L));
		assertEquals("1 dag geleden", DateHelper.getNewsCreationDate(now - 24 * 3600000L));
		assertEquals("1 jaar geleden", DateHelper.getNewsCreationDate(now - 400 * 24 * 3600000L));
		assertEquals("0 seconden geleden", DateHelper.getNewsCreationDate(now + 60000));
		assertEquals("09:00", DateHelper.hourToReadableTime(9));
		// The expected 07:05 is the UTC calendar's own clock time, not the 09:05 of Amsterdam.
		assertEquals("07:05", DateHelper.calendarToReadableTime(at("2027-06-11T07:05:00Z")));
	}

	@Test
	public void stringKeysMapToResourcesAndUnknownKeysStayUnknown()
	{
		DefaultStringResourcesManager strings = DefaultStringResourcesManager.getInstance();
		assertEquals(R.string.timeAgo, strings.getStringResourceFor(DefaultStringResourcesManager.STRING_TIME_AGO));
		assertEquals(R.string.timeMonths, strings.getStringResourceFor(DefaultStringResourcesManager.STRING_TIME_MONTHS));
		strings.setStringResourceFor(DefaultStringResourcesManager.STRING_TIME_MONTH, R.string.timeWeek);
		assertEquals(R.string.timeWeek, strings.getStringResourceFor(DefaultStringResourcesManager.STRING_TIME_MONTH));
		// A known key such as STRING_TIME_MONTH takes the new id, but an unknown key still reads
		// as -1 after a resource has been set for it.
		strings.setStringResourceFor("colour", R.string.timeAgo);
		assertEquals(-1, strings.getStringResourceFor("colour"));
	}
}
