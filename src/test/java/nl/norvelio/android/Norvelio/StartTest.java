/*
 * Each test starts MainActivity or a detail screen under Robolectric, waits on Loop until
 * background loading has finished, and then checks tabs, the cached program file, scheduled
 * alarms, alert buttons or registered broadcast receivers. The offline test uses one shadowed
 * ConnectivityManager for two simulated processes, so the order in which it switches the network
 * off and on matters.
 */
package nl.norvelio.android.Norvelio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TabHost;

import nl.norvelio.android.Norvelio.fragments.NewsFragment;
import nl.zenberel.festivalapp.BaseArtistDetailActivity;
import nl.zenberel.festivalapp.BaseShowDetailActivity;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.ProgramManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppCase
{
	@Test
	public void startShowsFiveTabsCachesTheProgramAndSchedulesTheFavourites() throws Exception
	{
		Context context = FestivalApplication.getAppContext();
		writeFavourites("101");

		MainActivity activity = launch();

		ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(R.id.tabs_fragment));
		for (String tag : new String[] {"news", "program", "artists", "photoBooth", "information"})
		{
			assertNotNull(tag, tabs.getSpecByTag(tag));
		}
		assertEquals(3, program().getProgramDays().length);
		assertTrue(context.getFileStreamPath("program.cache").exists());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Scheduling happens in the background, so the test polls until an alarm exists before it
		// reads the trigger time.
		Loop.until(() -> alarms.peekNextScheduledAlarm() != null);
		// now counts seconds: the trigger is forty-five minutes after it, multiplied by 1000 to
		// match the alarm's milliseconds.
		assertEquals((now + 45 * 60) * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void offlineTheAlertRetriesWithoutCacheAndOnlyWarnsWithIt() throws Exception
	{
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) FestivalApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) FestivalApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);

		// With no active network, the first launch shows an alert whose positive button reads
		// "Probeer opnieuw", the retry.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Probeer opnieuw", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		network.setActiveNetworkInfo(online);
		// The network is restored before retry is clicked so the reload can reach the feed, and
		// news is reloaded and awaited so both feeds have loaded before the activity is destroyed.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Loop.until(() -> program() != null);
		NewsFragment.getInstance().reload();
		Loop.until(() -> FestivalApplication.getNewsManager().hasData());
		first.pause().stop().destroy();

		// A new process without network: the cached feeds are shown and the alert only warns.
		network.setActiveNetworkInfo(null);
		// A static field outlives the destroyed activity in this JVM, so it is cleared by
		// reflection, and the application's onCreate is run again to imitate a fresh start.
		setStatic(NewsFragment.class, "_instance", null);
		RuntimeEnvironment.getApplication().onCreate();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		Loop.idle(200);
		// With cached data the alert offers only "Ok", and the news list shows the two cached
		// items.
		assertEquals("Ok", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(2, ((ListView) second.findViewById(R.id.newsList)).getAdapter().getCount());
	}

	@Test
	public void turningTheScreenKeepsTheFiveTabs() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Loop.until(() -> program() != null);
		// recreate() destroys and rebuilds the activity as a rotation does, after the program has
		// been awaited.
		controller.recreate();
		Loop.idle(100);
		assertNotNull(shadowOf((TabHost) controller.get().findViewById(R.id.tabs_fragment)).getSpecByTag("information"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aDetailScreenClosedBeforeItsFeedHasLoadedStopsWaitingForIt() throws Exception
	{
		// Each row holds the screen class, the extra key, the id to open and the broadcast action
		// whose receivers are counted.
		Object[][] screens = {
				{ShowDetailActivity.class, BaseShowDetailActivity.EXTRA_SHOW_ID, "101", ProgramManager.PROGRAM_LOAD_DID_FINISH_INTENT},
				{ArtistDetailActivity.class, BaseArtistDetailActivity.EXTRA_ARTIST_ID, "1", ProgramManager.PROGRAM_LOAD_DID_FINISH_INTENT}};
		for (Object[] screen : screens)
		{
			int before = receivers((String) screen[3]);
			ActivityController<? extends Activity> detail = Robolectric.buildActivity((Class<? extends Activity>) screen[0], new Intent().putExtra((String) screen[1], (String) screen[2])).setup();
			// Opening the screen adds one receiver for that action, and destroying it before the
			// load ends must bring the count back down.
			assertEquals(screen[0].toString(), before + 1, receivers((String) screen[3]));
			detail.pause().stop().destroy();
			assertEquals(screen[0].toString(), before, receivers((String) screen[3]));
		}
	}

	@Test
	public void aPushForNewsOpensThatItemAndOneForAShowTheProgramTab() throws Exception
	{
		Intent push = new Intent(FestivalApplication.getAppContext(), MainActivity.class);
		// The activity reads the item type and id from the "extra" object of the JSON in the
		// "pushPayload" extra.
		push.putExtra("pushPayload", "{\"extra\": {\"type\": \"news\", \"id\": \"2\"}}");
		MainActivity activity = launch(push);
		Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("2", next(activity, NewsDetailActivity.class).getIntent().getStringExtra("extraNewsId"));

		push.putExtra("pushPayload", "{\"extra\": {\"type\": \"show\", \"id\": \"101\"}}");
		MainActivity second = launch(push);
		// A show push leaves the activity on tab index 1, the program tab.
		assertEquals(1, tabs(second).getTabIndex());
	}
}
