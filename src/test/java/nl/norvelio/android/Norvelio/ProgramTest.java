/*
 * Drives the program tab at index 1: the day layout with show and theme blocks, the timeline and
 * now line, and switching days while keeping the day and scroll offset in preferences. It also
 * covers the show detail and favouriting, which writes a cache file, restyles the block and
 * schedules an alarm whose service posts a notification that reopens the tab. Further tests check
 * that favourite receivers are dropped with their screens and that the favourite hint shows once.
 * openProgram waits for the blocks, blocks picks children of the day layout by type, and openShow
 * taps the second show block.
 */
package nl.norvelio.android.Norvelio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.norvelio.android.Norvelio.components.TimelineView;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.button.ShowBlockButton;
import nl.zenberel.festivalapp.button.ThemeBlockButton;
import nl.zenberel.festivalapp.managers.PersonalProgramManager;
import nl.zenberel.festivalapp.services.ShowAlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProgramTest extends AppCase
{
	private MainActivity openProgram() throws Exception
	{
		MainActivity activity = launch();
		tabs(activity).setTabByIndex(1);
		// Waits for at least one show block, then idles 100 ms more so the rest of the day layout
		// can settle.
		Loop.until(() -> activity.findViewById(R.id.dayLayout) != null && blocks(activity, ShowBlockButton.class).size() > 0);
		Loop.idle(100);
		return activity;
	}

	/**
	 * Only direct children of dayLayout are scanned, in child order; with View.class every child
	 * is returned, so tests pick the now line by index.
	 */
	private static <T extends View> List<T> blocks(MainActivity activity, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		ViewGroup day = (ViewGroup) activity.findViewById(R.id.dayLayout);
		for (int i = 0; i < day.getChildCount(); i++)
		{
			if (type.isInstance(day.getChildAt(i))) found.add(type.cast(day.getChildAt(i)));
		}
		return found;
	}

	@Test
	public void dayButtonsSwitchAndRememberTheDayWithRowsBlocksHoursAndTheNowLine() throws Exception
	{
		MainActivity activity = openProgram();
		assertEquals(2, blocks(activity, ShowBlockButton.class).size());
		assertEquals(1, blocks(activity, ThemeBlockButton.class).size());
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.timelineLocationsContainer)).getChildCount());
		ViewGroup timeline = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.timelineLayout)).getChildAt(0);
		assertTrue(timeline instanceof TimelineView);
		// The first hour label is the hour before now, rounded down; e.g. now = 10000 s gives 6400
		// / 3600 * 3600 = 3600.
		assertEquals(time((now - 3600) / 3600 * 3600), ((TextView) timeline.getChildAt(1)).getText().toString());
		View nowLine = blocks(activity, View.class).get(3);
		assertEquals(View.VISIBLE, nowLine.getVisibility());

		activity.findViewById(R.id.btnSaturday).performClick();
		Loop.idle(100);
		Context context = FestivalApplication.getAppContext();
		// Saturday is stored as day index 1.
		assertEquals(1, context.getSharedPreferences(context.getPackageName(), 0).getInt("preferenceSelectedDay", -1));
		assertEquals("2 Lanen", blocks(activity, ShowBlockButton.class).get(0).getText().toString());
		assertEquals(View.INVISIBLE, blocks(activity, View.class).get(2).getVisibility());

		// The offset 40 is expected in preferences once the tab has been left.
		activity.findViewById(R.id.timelineHorizontalScrollView).scrollTo(40, 0);
		tabs(activity).setTabByIndex(0);
		Loop.idle(100);
		assertEquals(40, context.getSharedPreferences(context.getPackageName(), 0).getInt("preferenceScrollOffset", -1));
	}

	private ShowDetailActivity openShow(MainActivity activity) throws Exception
	{
		// The title assert guards that index 1 is still the Zeezout block.
		ShowBlockButton block = blocks(activity, ShowBlockButton.class).get(1);
		assertEquals("Zeezout", block.getText().toString());
		block.performClick();
		return next(activity, ShowDetailActivity.class);
	}

	@Test
	public void aShowBlockOpensItsArtistWithPlaceTimeLinksAndBody() throws Exception
	{
		ShowDetailActivity detail = openShow(openProgram());
		assertEquals("Zeezout", ((TextView) detail.findViewById(R.id.showDetailTitleTextView)).getText().toString());
		// Place, day name, then start and end, here now+3600 to now+7200.
		assertEquals("Hoofdpodium | vrijdag " + time(now + 3600) + " - " + time(now + 7200), ((TextView) detail.findViewById(R.id.showDetailDateTextView)).getText().toString());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.showDetailBodyWebView)).getLastLoadDataWithBaseURL().data.contains("<p><b>Intro Zeezout</b></p><p>Over Zeezout</p>"));

		ViewGroup links = (ViewGroup) detail.findViewById(R.id.showSocialButtonsContainer);
		assertEquals(2, links.getChildCount());
		// Two link buttons; the second opens the show's page as a view intent.
		links.getChildAt(1).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://facebook.com/zeezout", open.getDataString());
	}

	@Test
	public void aFavouriteIsKeptFollowedByItsBlockRemindedAndTheReminderOpensTheProgram() throws Exception
	{
		MainActivity activity = openProgram();
		ShowDetailActivity detail = openShow(activity);
		((ViewGroup) detail.findViewById(R.id.showFavoriteButtonContainer)).getChildAt(0).performClick();
		Loop.idle(100);

		// The favourite is kept under show id 101, and the cache file sits in the app's files dir.
		assertTrue(PersonalProgramManager.getInstance().getFavoriteForShowId("101"));
		assertTrue(FestivalApplication.getAppContext().getFileStreamPath("personal_program.cache").exists());
		assertEquals(R.drawable.norvelio_show_block_favorited_button, shadowOf(blocks(activity, ShowBlockButton.class).get(1).getBackground()).getCreatedFromResId());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) FestivalApplication.getAppContext().getSystemService(Context.ALARM_SERVICE));
		Loop.until(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The show starts at now+3600, so a trigger at now+2700 seconds is 900 s, 15 minutes,
		// before it; the value is in ms.
		assertEquals((now + 45 * 60) * 1000, alarm.getTriggerAtMs());

		// The service is built from the intent saved in the alarm's PendingIntent and given one
		// start command, as the alarm would do.
		Robolectric.buildService(ShowAlarmService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		// The notification is looked up by id 101, the favourited show's id.
		Notification notification = shadowOf((NotificationManager) FestivalApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("Zeezout", notification.extras.getString(Notification.EXTRA_TITLE));

		MainActivity reopened = launch(shadowOf(notification.contentIntent).getSavedIntent());
		// Opening the notification's intent lands on tab 1, the program.
		assertEquals(1, tabs(reopened).getTabIndex());
	}

	@Test
	public void aShowWithoutAnArtistOpensWithoutLinksAndCanStillBeAFavourite() throws Exception
	{
		launch();
		// Show 107 is expected to have no links, yet its favourite toggle must still work.
		ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class, new Intent().putExtra("extraShowId", "107")).setup().get();
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.showSocialButtonsContainer)).getChildCount());
		((ViewGroup) detail.findViewById(R.id.showFavoriteButtonContainer)).getChildAt(0).performClick();
		assertTrue(PersonalProgramManager.getInstance().getFavoriteForShowId("107"));
	}

	@Test
	public void buttonsStopFollowingTheFavouritesOnceTheirScreenIsGone() throws Exception
	{
		// before is read ahead of launch and blocks once the program is open; the detail must add
		// one receiver and give it back on destroy.
		int before = receivers(PersonalProgramManager.PERSONAL_PROGRAMME_DID_CHANGE_INTENT);
		MainActivity activity = openProgram();
		int blocks = receivers(PersonalProgramManager.PERSONAL_PROGRAMME_DID_CHANGE_INTENT);
		ActivityController<ShowDetailActivity> detail = Robolectric.buildActivity(ShowDetailActivity.class, new Intent().putExtra("extraShowId", "101")).setup();
		assertEquals(blocks + 1, receivers(PersonalProgramManager.PERSONAL_PROGRAMME_DID_CHANGE_INTENT));
		detail.pause().stop().destroy();
		assertEquals(blocks, receivers(PersonalProgramManager.PERSONAL_PROGRAMME_DID_CHANGE_INTENT));

		tabs(activity).setTabByIndex(0);
		// After leaving the tab, the count must fall back to before; it is polled with Loop.until
		// rather than checked once.
		Loop.until(() -> receivers(PersonalProgramManager.PERSONAL_PROGRAMME_DID_CHANGE_INTENT) == before);
	}

	@Test
	public void theFavouriteHintShowsOnceOnTheFirstLaunchUntilOk() throws Exception
	{
		ShowDetailActivity detail = openShow(openProgram());
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.programFavoriteHintTitle), shadowOf(hint).getTitle().toString());
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Loop.idle(100);
		// Clears the latest dialog so the next check sees only dialogs from the reopened screen.
		ShadowAlertDialog.reset();

		Robolectric.buildActivity(ShowDetailActivity.class, detail.getIntent()).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The default of true makes a missing key fail this check, so the flag must be stored as
		// false.
		assertFalse(detail.getSharedPreferences(detail.getPackageName(), 0).getBoolean(FestivalApplication.PREFERENCE_SHOW_INTRO, true));
	}
}
