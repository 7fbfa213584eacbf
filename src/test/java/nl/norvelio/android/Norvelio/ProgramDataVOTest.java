/*
 * Parses a handwritten program feed into ProgramDataVO and its library base class. It then checks
 * how items link to shows and themes, their order within a day, lookups by id, and the mapping of
 * dates to days. Feed times are seconds, so the tests multiply by 1000 before setting a Calendar.
 * It runs on RobolectricTestRunner alone, without the app setup the other tests share.
 */
package nl.norvelio.android.Norvelio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nl.norvelio.android.Norvelio.model.ProgramDataVO;
import nl.zenberel.festivalapp.models.BaseProgramDataVO;
import nl.zenberel.festivalapp.models.BaseProgramItemVO;
import nl.zenberel.festivalapp.models.ProgramDayVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgramDataVOTest
{
	/**
	 * Start of day 1 in seconds; day 2 starts 86400 later.
	 */
	private static final long DAY = 1815400000L;

	private static String item(int id, String type, int content, int location, long start)
	{
		// Ids go in as quoted strings and times as numbers, and every item lasts 3600 seconds.
		return "{\"programId\": \"" + id + "\", \"contentType\": \"" + type + "\", \"contentId\": \"" + content + "\", \"locationId\": \"" + location
				+ "\", \"startTime\": " + start + ", \"endTime\": " + (start + 3600) + "}";
	}

	private static ProgramDataVO parse() throws Exception
	{
		return new ProgramDataVO(new Date(), feed());
	}

	private static JSONObject feed() throws Exception
	{
		// Fields shared by both shows, all empty or null, so neither show has links.
		String show = "\"intro\": \"\", \"body\": \"\", \"image\": null, \"thumb\": null, \"facebookLink\": null, \"twitterLink\": null, \"soundCloudLink\": null, \"imdbLink\": null, \"siteLink\": null";
		return new JSONObject("{\"locations\": [{\"locationId\": \"10\", \"title\": \"Bos\", \"colorIndex\": 0, \"lat\": null, \"lng\": null},"
				+ " {\"locationId\": \"9\", \"title\": \"Strand\", \"colorIndex\": 1, \"lat\": 1, \"lng\": 2}],"
				+ " \"shows\": [{\"showId\": \"1\", \"title\": \"Zeezout\", " + show + "}, {\"showId\": \"2\", \"title\": \"Mira Vos\", " + show + "}],"
				+ " \"themes\": [{\"themeId\": \"1\", \"title\": \"Silent disco\"}],"
				+ " \"program\": [{\"dayId\": \"1\", \"date\": " + DAY + ", \"items\": [" + item(11, "show", 1, 10, DAY + 7200) + "," + item(12, "theme", 1, 9, DAY) + ","
				+ item(13, "show", 99, 9, DAY + 3600) + "]}, {\"dayId\": \"2\", \"date\": " + (DAY + 86400) + ", \"items\": [" + item(21, "show", 2, 9, DAY + 86400) + "]}]}");
	}

	private static List<String> ids(List<BaseProgramItemVO> items)
	{
		List<String> ids = new ArrayList<String>();
		for (BaseProgramItemVO item : items) ids.add(item.getId());
		return ids;
	}

	@Test
	public void itemsAreLinkedToTheirShowOrThemeAndSortedByStartWithinTheDay() throws Exception
	{
		ProgramDataVO program = parse();
		ProgramDayVO day = program.getProgramDayByIndex(0);
		// Start times DAY, DAY+3600 and DAY+7200 give the order 12, 13, 11.
		assertEquals(java.util.Arrays.asList("12", "13", "11"), ids(day.getItems()));
		assertArrayEquals(new String[] {"9", "10"}, day.getLocations());
		assertEquals(java.util.Arrays.asList("11"), ids(program.getContent("show", "1").getProgramItems()));
		assertEquals(java.util.Arrays.asList("12"), ids(program.getContent("theme", "1").getProgramItems()));
		// The artist list and the id lookup must return the same instance.
		assertSame(program.getArtists()[0], program.getArtistById("1"));
	}

	@Test
	public void unknownContentIsKeptButLeftUnlinked() throws Exception
	{
		ProgramDataVO program = parse();
		// Item 13 names show 99, which the feed does not list: it has no content, but the item is
		// still found and placed on day 0.
		assertNull(program.getContent("show", "99"));
		assertEquals("13", program.getItemById("13").getId());
		assertEquals(0, program.getProgramDayIndexForProgramItemId("13"));
	}

	@Test
	public void theLibrarysOwnParseKeepsTheDaysAfterUnlinkedItemsAndAnEmptyShowListParses() throws Exception
	{
		BaseProgramDataVO program = new BaseProgramDataVO(new Date(), feed());
		assertEquals(2, program.getProgramDays().length);
		assertEquals("21", program.getItemById("21").getId());
		// Empty arrays must still parse, giving an empty alphabetic map.
		ProgramDataVO empty = new ProgramDataVO(new Date(), new JSONObject("{\"locations\": [], \"shows\": [], \"themes\": [], \"program\": []}"));
		assertTrue(empty.getAlphabeticArtistMap().isEmpty());
	}

	@Test
	public void theProgramRunsFromTheFirstDaysStartUntilTheLastDaysEnd() throws Exception
	{
		ProgramDataVO program = parse();
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis((DAY - 1) * 1000);
		// One second before DAY gives -1 and DAY gives 0. DAY+86400+3600 is the end of item 21,
		// the only item of day 2, and still gives 1.
		assertEquals(-1, program.getProgamPositonForDate(date));
		date.setTimeInMillis(DAY * 1000);
		assertEquals(0, program.getProgamPositonForDate(date));
		date.setTimeInMillis((DAY + 86400 + 3600) * 1000);
		assertEquals(1, program.getProgamPositonForDate(date));
	}

	@Test
	public void theDayForADateCountsTheReminderMarginAndIsMinusOneOutsideTheProgram() throws Exception
	{
		ProgramDataVO program = parse();
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis((DAY + 86400 + 600) * 1000);
		// 600 s after day 2's start gives 1, and so does 600 s before it, which is well after day
		// 1's last item ended at DAY+10800; a date one day before DAY gives -1.
		assertEquals(1, program.getProgramDayIndexForToday(date));
		date.setTimeInMillis((DAY + 86400 - 600) * 1000);
		assertEquals(1, program.getProgramDayIndexForToday(date));
		date.setTimeInMillis((DAY - 86400) * 1000);
		assertEquals(-1, program.getProgramDayIndexForToday(date));
		assertEquals(1, program.getProgramDayIndexForProgramItemId("21"));
	}
}
