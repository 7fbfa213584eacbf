/*
 * Covers the news list and the news detail screen: row titles, a reload through the swipe layout's
 * refresh listener, the item id handed to the detail, and the detail's fields and scaled image. It
 * also covers how image broadcasts are matched to a screen by url and dropped on destroy, and the
 * tweet intent text. openFirstNewsItem builds the detail from a tap in the list,
 * openWhileItsImageLoads builds it directly from an id, and imageResult sends a result broadcast
 * as the image manager would.
 */
package nl.norvelio.android.Norvelio;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.manager.image.ImageManager;
import nl.zenberel.festivalapp.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppCase
{
	private static String label(View row)
	{
		return ((TextView) row.findViewById(R.id.newsListItemLabelTextView)).getText().toString();
	}

	@Test
	public void rowsShowTitlesPullReloadsAndATapOpensTheItem() throws Exception
	{
		MainActivity activity = launch();
		Loop.until(() -> FestivalApplication.getNewsManager().hasData());
		ListView list = (ListView) activity.findViewById(R.id.newsList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Timetable is bekend", label(row));
		// Passing the first row as convertView checks that a reused row is given the second item's
		// title.
		assertEquals("Extra pont op vrijdag", label(list.getAdapter().getView(1, row, list)));

		writeFeed("news", "[" + news(3, "Nieuwe boot", now, "news1") + "]");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
		// The listener is read from the private field mListener and called directly, running the
		// same refresh path as a pull gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// The new feed holds one item, so a count of 1 shows that the list was reloaded.
		Loop.until(() -> list.getAdapter().getCount() == 1);
		ListAdapter adapter = list.getAdapter();
		assertEquals("Nieuwe boot", label(adapter.getView(0, null, list)));

		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		assertEquals("3", next(activity, NewsDetailActivity.class).getIntent().getStringExtra("extraNewsId"));
	}

	private NewsDetailActivity openFirstNewsItem() throws Exception
	{
		MainActivity activity = launch();
		Loop.until(() -> FestivalApplication.getNewsManager().hasData());
		ListView list = (ListView) activity.findViewById(R.id.newsList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return next(activity, NewsDetailActivity.class);
	}

	@Test
	public void detailShowsTitleAgeScaledImageAndBodyAndGoesBack() throws Exception
	{
		NewsDetailActivity detail = openFirstNewsItem();
		assertEquals("Timetable is bekend", ((TextView) detail.findViewById(R.id.newsDetailTitleTextView)).getText().toString());
		assertEquals("5 minuten geleden", ((TextView) detail.findViewById(R.id.newsDetailDateTextView)).getText().toString());
		ImageView image = (ImageView) detail.findViewById(R.id.newsDetailImageView);
		Loop.until(() -> image.getDrawable() != null);
		// Height is width * 140 / 320 in integer math; e.g. a 480 px wide display gives 67200 /
		// 320 = 210.
		assertEquals(detail.getWindowManager().getDefaultDisplay().getWidth() * 140 / 320, image.getLayoutParams().height);
		String html = shadowOf((WebView) detail.findViewById(R.id.newsDetailBodyWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p><b>Intro Timetable is bekend</b></p><p>Body 1</p>"));

		detail.findViewById(R.id.backButton).performClick();
		assertTrue(detail.isFinishing());
	}

	private ActivityController<NewsDetailActivity> openWhileItsImageLoads(String newsId)
	{
		// setup runs the screen from create through resume, and the controller is returned so a
		// test can later drive pause, stop and destroy.
		return Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("extraNewsId", newsId)).setup();
	}

	/** A result as the image manager sends it, with its own copy of the URL. */
	private static void imageResult(String action, String url)
	{
		// sendBroadcastSync delivers to receivers before returning, so asserts on the next line
		// see the result; the new String means a receiver comparing urls by reference would miss
		// it.
		LocalBroadcastManager.getInstance(FestivalApplication.getAppContext()).sendBroadcastSync(new Intent(action).putExtra("url", new String(url)));
	}

	@Test
	public void anImageResultIsMatchedByItsUrlAndAClosedScreenStopsListening() throws Exception
	{
		// Each replace swaps the image url inside the JSON text, so item 1 points at news3 and
		// item 2 at show5; this relies on the url being followed directly by the date key in the
		// news() text.
		writeFeed("news", "[" + news(1, "Timetable is bekend", now - 300, "news1").replace(image("news1") + "\", \"date", image("news3") + "\", \"date") + ","
				+ news(2, "Extra pont op vrijdag", now - 7200, "news2").replace(image("news2") + "\", \"date", image("show5") + "\", \"date") + "]");
		launch();
		Loop.until(() -> FestivalApplication.getNewsManager().hasData());
		// Lets the list's own image loads run before the manager's loading flag is forced.
		Loop.idle(300);
		// Another download holds the queue, so the screens' own loads wait.
		Field loading = ImageManager.class.getDeclaredField("_isLoading");
		loading.setAccessible(true);
		loading.set(ImageManager.getInstance(), true);
		int listening = receivers(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT);

		NewsDetailActivity failing = openWhileItsImageLoads("1").get();
		imageResult(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT, image("news3"));
		assertNotNull(((RelativeLayout) failing.findViewById(R.id.imageContainer)).findViewWithTag("imageError"));

		NewsDetailActivity finishing = openWhileItsImageLoads("2").get();
		// Puts the stub png under the cache name built from the md5 of the url, so the finish
		// handler has a file to show.
		Files.copy(new File("stubs/data/images/show5.png").toPath(), new File(imageCache(), StringUtils.md5(image("show5")) + "_show5.png.png").toPath());
		imageResult(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT, image("show5"));
		assertNotNull(((ImageView) finishing.findViewById(R.id.newsDetailImageView)).getDrawable());
		// Both screens got their result, and the count being back at the baseline shows that each
		// stopped listening.
		assertEquals(listening, receivers(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));

		ActivityController<NewsDetailActivity> closing = openWhileItsImageLoads("1");
		assertEquals(listening + 1, receivers(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
		closing.pause().stop().destroy();
		// An open screen that got no result adds one receiver, and destroying it removes that
		// receiver.
		assertEquals(listening, receivers(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
	}

	@Test
	public void tweetOpensTheComposerWithTheTextCutToFit() throws Exception
	{
		NewsDetailActivity detail = openFirstNewsItem();
		detail.findViewById(R.id.newsTwitterButton).performClick();

		Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		// Uri decodes the query parameter, so the comparison is against plain text: title, intro
		// and a fixed suffix.
		assertEquals("Timetable is bekend Intro Timetable is bekend facebook.com/Norvelio #NORVELIO #FESTIVAL", Uri.parse(tweet.getDataString()).getQueryParameter("text"));
	}
}
