/*
 * Base class for the app tests, run under Robolectric. Before each test it clears the app's
 * singletons, copies the stub images, and writes program, news and information JSON with times
 * relative to now into a temporary folder. It serves that folder over HTTP on port 8717 and stops
 * the server after each test. The helpers launch MainActivity and wait until program data has
 * loaded, build the JSON fragments, set private statics and read private fields through
 * reflection, count local broadcast receivers, and start requested activities. launch relies on
 * startFeed having run, because it waits for data fetched from the server.
 */
package nl.norvelio.android.Norvelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.norvelio.android.Norvelio.fragments.ArtistsFragment;
import nl.norvelio.android.Norvelio.fragments.InformationFragment;
import nl.norvelio.android.Norvelio.fragments.NewsFragment;
import nl.norvelio.android.Norvelio.fragments.PhotoBoothFragment;
import nl.norvelio.android.Norvelio.fragments.ProgramFragment;
import nl.norvelio.android.Norvelio.fragments.TabsFragment;
import nl.norvelio.android.Norvelio.model.ProgramDataVO;
import nl.norvelio.feedstub.FeedServer;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.manager.image.ImageLoadManager;
import nl.zenberel.festivalapp.manager.image.ImageManager;
import nl.zenberel.festivalapp.managers.PersonalProgramManager;
import nl.zenberel.festivalapp.managers.ProgramManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it joins itself: the manifest's Application, and the feed stand-in serving a
 * program, news and information written relative to now. Day 0 is running now; show 101 starts
 * in an hour, show 102 is on now.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase
{
	/**
	 * Each test gets a fresh root, which JUnit deletes afterwards; the feeds and images are kept
	 * there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Epoch seconds taken at setup; every feed time is an offset from it.
	 */
	protected long now;
	/**
	 * Kept so stopFeed can stop the server that startFeed started.
	 */
	private HttpServer server;

	@Before
	public void startFeed() throws Exception
	{
		// The app keeps these as process-wide singletons; each test is a fresh process.
		for (Class<?> type : new Class<?>[] {NewsFragment.class, ProgramFragment.class, ArtistsFragment.class, PhotoBoothFragment.class, InformationFragment.class, ImageManager.class, PersonalProgramManager.class})
		{
			// Nulling each static field drops the instance left by the previous test.
			setStatic(type, "_instance", null);
		}
		// ImageLoadManager keeps its instance under a different field name, so it is reset on its
		// own.
		setStatic(ImageLoadManager.class, "_sharedInstance", null);

		// Seconds rather than milliseconds, matching the epoch-second times written into the
		// feeds.
		now = System.currentTimeMillis() / 1000;
		new File(folder.getRoot(), "images").mkdir();
		// The path is relative, so it resolves against the working directory the tests run in.
		for (File image : new File("stubs/data/images").listFiles())
		{
			// Copied under images/ so the file names match the URLs image() builds.
			Files.copy(image.toPath(), new File(folder.getRoot(), "images/" + image.getName()).toPath());
		}
		// Item 101 runs from 60 to 120 minutes ahead, and 102 runs from 60 minutes ago to 30
		// ahead, so it is running now. Days 2 and 3 start 1440 and 2880 minutes ahead (24 and 48
		// hours). Item 107 points at show 99, which is not in the show list.
		writeFeed("program", "{\"locations\": ["
				+ location(1, "Hoofdpodium") + "," + location(2, "Strandtent") + "," + location(3, "Bos") + "], \"shows\": ["
				+ show(1, "Zeezout", "\"" + image("show1") + "\"", "\"https://facebook.com/zeezout\"", "\"https://twitter.com/zeezout\"") + ","
				+ show(2, "Mira Vos", "null", "null", "null") + ","
				+ show(3, "2 Lanen", "\"" + image("missing") + "\"", "null", "null") + ","
				+ show(4, "blauwe Uur", "\"" + image("show2") + "\"", "null", "null")
				+ "], \"themes\": [{\"themeId\": \"1\", \"title\": \"Silent disco\"}], \"program\": ["
				+ day(1, item(101, "show", 1, 1, 60, 120) + "," + item(102, "show", 2, 2, -60, 30) + "," + item(103, "theme", 1, 2, -30, 90)) + ","
				+ day(2, item(104, "show", 3, 1, 1440, 1500) + "," + item(105, "show", 1, 3, 1560, 1620)) + ","
				+ day(3, item(106, "show", 4, 1, 2880, 2940) + "," + item(107, "show", 99, 2, 2940, 3000)) + "]}");
		// News 1 is 300 seconds old and news 2 is 7200 seconds (two hours) old.
		writeFeed("news", "[" + news(1, "Timetable is bekend", now - 300, "news1") + "," + news(2, "Extra pont op vrijdag", now - 7200, "news2") + "]");
		// Three information sections; the third has sticky set to 1 and holds partner entries
		// instead of information items.
		writeFeed("information", "[{\"title\": \"Algemene informatie\", \"items\": [" + information(1, "Openingstijden", "\"" + image("info1") + "\"") + ","
				+ information(2, "Munten", "null") + "]}, {\"title\": \"Vervoer\", \"items\": [" + information(3, "Boot", "\"" + image("info3") + "\"")
				+ "]}, {\"title\": \"Partners\", \"sticky\": 1, \"items\": [" + partner(1, "Brouwerij Noord") + "," + partner(2, "Eilandbus") + "," + partner(3, "Radio Wad") + "]}]");
		// It listens on the same port that image() puts into every image URL.
		server = FeedServer.start(folder.getRoot(), 8717);
	}

	@After
	public void stopFeed()
	{
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	protected void writeFeed(String name, String json) throws Exception
	{
		// Each feed is stored as name.json in the served root, for example program.json.
		File file = new File(folder.getRoot(), name + ".json");
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		// A rewritten feed gets a new modification date even within the same second.
		file.setLastModified(System.currentTimeMillis() + (long) (Math.random() * 100000));
	}

	protected static String image(String name)
	{
		// For example, "show1" becomes show1.png under the images folder on the local server.
		return "http://localhost:8717/images/" + name + ".png";
	}

	private static String location(int id, String title)
	{
		// colorIndex equals the id, and every location gets the same coordinates.
		return "{\"locationId\": \"" + id + "\", \"title\": \"" + title + "\", \"colorIndex\": " + id + ", \"lat\": 53.3, \"lng\": 5.2}";
	}

	private static String show(int id, String title, String image, String facebook, String twitter)
	{
		// image is placed raw, so callers pass either a quoted URL or the literal null; image and
		// thumb always share it.
		return "{\"showId\": \"" + id + "\", \"title\": \"" + title + "\", \"intro\": \"Intro " + title + "\", \"body\": \"<p>Over " + title + "</p>\", \"image\": " + image
				+ ", \"thumb\": " + image + ", \"facebookLink\": " + facebook + ", \"twitterLink\": " + twitter
				+ ", \"soundCloudLink\": null, \"imdbLink\": null, \"siteLink\": null}";
	}

	private String day(int id, String items)
	{
		// Every day carries the same date, now; days differ only in their items.
		return "{\"dayId\": \"" + id + "\", \"date\": " + now + ", \"items\": [" + items + "]}";
	}

	/** Start and end in minutes from now. */
	private String item(int id, String type, int contentId, int locationId, int start, int end)
	{
		// item(101, "show", 1, 1, 60, 120) gives a startTime of now + 3600 and an endTime of now +
		// 7200; ids are written as strings and times as numbers.
		return "{\"programId\": \"" + id + "\", \"contentType\": \"" + type + "\", \"contentId\": \"" + contentId + "\", \"locationId\": \"" + locationId
				+ "\", \"startTime\": " + (now + start * 60) + ", \"endTime\": " + (now + end * 60) + "}";
	}

	protected static String news(int id, String title, long date, String image)
	{
		// Unlike show and information, image here is a file name that image() turns into a quoted
		// URL.
		return "{\"newsId\": \"" + id + "\", \"title\": \"" + title + "\", \"intro\": \"Intro " + title + "\", \"body\": \"<p>Body " + id + "</p>\", \"thumb\": \""
				+ image(image) + "\", \"image\": \"" + image(image) + "\", \"date\": " + date + "}";
	}

	private static String information(int id, String title, String image)
	{
		// The image argument is raw JSON as in show(); every information item gets the same fixed
		// date.
		return "{\"informationId\": \"" + id + "\", \"title\": \"" + title + "\", \"intro\": \"Intro " + title + "\", \"body\": \"<p>Body " + id + "</p>\", \"thumb\": "
				+ image + ", \"image\": " + image + ", \"date\": 1765900000}";
	}

	private static String partner(int id, String title)
	{
		// Partner N gets the image partnerN and a url ending in N.
		return "{\"title\": \"" + title + "\", \"image\": \"" + image("partner" + id) + "\", \"url\": \"https://example.org/" + id + "\"}";
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		// getDeclaredField finds only fields declared on that class itself, and the null target
		// works only because the field is static.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected MainActivity launch() throws Exception
	{
		// A plain intent with no extras opens the main screen.
		return launch(new Intent(FestivalApplication.getAppContext(), MainActivity.class));
	}

	protected MainActivity launch(Intent intent) throws Exception
	{
		// setup takes the activity through creation to a resumed, visible state; then the helper
		// polls until the program feed has loaded and idles briefly.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Loop.until(() -> program() != null);
		Loop.idle(100);
		return activity;
	}

	protected static TabsFragment tabs(MainActivity activity)
	{
		// The tabs fragment is looked up by its layout id.
		return (TabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tabs_fragment);
	}

	/** A time of day in the event's time zone, as the screens show it. */
	protected static String time(long seconds)
	{
		// The zone is fixed, so expected strings match the screens whatever zone the test machine
		// uses.
		return DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("Europe/Amsterdam")).format(Instant.ofEpochSecond(seconds));
	}

	/** Favourites as an earlier run of the app kept them on disk. */
	protected static void writeFavourites(String... showIds) throws Exception
	{
		// Each show id maps to "1"; the map is written as one serialized HashMap to
		// personal_program.cache in the app's private files.
		HashMap<String, String> favourites = new HashMap<String, String>();
		for (String showId : showIds) favourites.put(showId, "1");
		try (ObjectOutputStream out = new ObjectOutputStream(FestivalApplication.getAppContext().openFileOutput("personal_program.cache", Context.MODE_PRIVATE)))
		{
			out.writeObject(favourites);
		}
	}

	/** The folder where the image manager keeps its downloads. */
	protected static File imageCache() throws Exception
	{
		// Reads the private _cacheDirectory from the live ImageManager instance.
		Field cacheDirectory = ImageManager.class.getDeclaredField("_cacheDirectory");
		cacheDirectory.setAccessible(true);
		return (File) cacheDirectory.get(ImageManager.getInstance());
	}

	/** How many receivers listen for the action on the app's local broadcasts. */
	protected static int receivers(String action) throws Exception
	{
		// mActions is LocalBroadcastManager's private map from action to registered receivers; if
		// the action has no key, the count is 0.
		Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		List<?> listening = (List<?>) ((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(FestivalApplication.getAppContext()))).get(action);
		return listening == null ? 0 : listening.size();
	}

	protected static ProgramDataVO program()
	{
		// launch polls this until it stops being null, which marks the first finished program
		// load.
		return (ProgramDataVO) ((ProgramManager) FestivalApplication.getProgramManager()).getProgramData();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception
	{
		// Robolectric records started intents instead of starting them, and this call takes the
		// oldest one off that record.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the recorded intent itself, so its extras reach the new activity.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Loop.idle(100);
		return activity;
	}
}
