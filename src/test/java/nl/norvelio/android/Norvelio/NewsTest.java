package nl.norvelio.android.Norvelio;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import nl.zenberel.festivalapp.app.FestivalApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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
		assertEquals("Extra pont op vrijdag", label(list.getAdapter().getView(1, row, list)));

		writeFeed("news", "[" + news(3, "Nieuwe boot", now, "news1") + "]");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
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
		assertEquals(detail.getWindowManager().getDefaultDisplay().getWidth() * 140 / 320, image.getLayoutParams().height);
		String html = shadowOf((WebView) detail.findViewById(R.id.newsDetailBodyWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p><b>Intro Timetable is bekend</b></p><p>Body 1</p>"));

		detail.findViewById(R.id.backButton).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void tweetOpensTheComposerWithTheTextCutToFit() throws Exception
	{
		NewsDetailActivity detail = openFirstNewsItem();
		detail.findViewById(R.id.newsTwitterButton).performClick();

		Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		assertEquals("Timetable is bekend Intro Timetable is bek... facebook.com/Norvelio #NORVELIO #FESTIVAL", Uri.parse(tweet.getDataString()).getQueryParameter("text"));
	}
}
