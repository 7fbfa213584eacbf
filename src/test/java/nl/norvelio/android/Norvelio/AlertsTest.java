/*
 * Tests reminder scheduling and the alerts switch against AppCase's feed, where 101 starts in an
 * hour and 102 is already running. alarms() reads the alarms scheduled on Robolectric's shadow
 * AlarmManager. The first test writes favourites to disk and drops the personal program singleton;
 * it then checks which favourites survive and get a reminder. The second clicks an
 * AlertToggleButton twice and checks the alarms, its background drawable, the stored preference
 * and that its receiver goes away when it is removed.
 */
package nl.norvelio.android.Norvelio;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.button.AlertToggleButton;
import nl.zenberel.festivalapp.managers.LocalNotificationsManager;
import nl.zenberel.festivalapp.managers.PersonalProgramManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LocalNotificationsManager: which favourites get a reminder, and the alerts switch.
 */
public class AlertsTest extends AppCase
{
	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) FestivalApplication.getAppContext().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void onlyShowsFarEnoughAheadGetAReminderAndFavouritesWhoseShowIsGoneAreDropped() throws Exception
	{
		launch();
		Loop.idle(300);
		writeFavourites("101", "102", "999");
		// Dropping the instance means the next getInstance does not reuse the manager that launch
		// created before the favourites were written.
		setStatic(PersonalProgramManager.class, "_instance", null);

		LocalNotificationsManager.getInstance()._scheduleAllNotifications();
		Context context = FestivalApplication.getAppContext();
		// Only 101 lies ahead, so the stored index holds just "101"; 102 started an hour ago.
		assertEquals("101", context.getSharedPreferences(context.getPackageName(), 0).getString("preferenceAlertsIndex", null));
		// 999 matches no program item and is dropped, while 102 still exists and stays a favourite
		// without a reminder.
		assertFalse(PersonalProgramManager.getInstance().getFavoriteForShowId("999"));
		assertTrue(PersonalProgramManager.getInstance().getFavoriteForShowId("102"));
		// Dropping the gone show keeps the reminder of the one that is left.
		Loop.idle(300);
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void theToggleTurnsAllRemindersOffAndOnAndTheButtonFollows() throws Exception
	{
		MainActivity activity = launch();
		PersonalProgramManager.getInstance().addShow("101");
		// The reminder is scheduled asynchronously, so the test polls until the one alarm is
		// there.
		Loop.until(() -> alarms().getScheduledAlarms().size() == 1);
		// Counted before the button exists, so the end can show that the button's receiver is gone
		// once it is removed.
		int before = receivers(LocalNotificationsManager.ALERTS_TOGGLED);
		AlertToggleButton toggle = new AlertToggleButton(activity, R.drawable.button_favorite_false, R.drawable.button_favorite_true, true);
		ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
		screen.addView(toggle);

		// The first click turns alerts off: the alarms are cleared, the button shows the false
		// drawable and the preference becomes false.
		toggle.performClick();
		Loop.until(() -> alarms().getScheduledAlarms().isEmpty());
		Loop.idle(100);
		assertEquals(R.drawable.button_favorite_false, shadowOf(toggle.getBackground()).getCreatedFromResId());
		assertFalse(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("preferenceAlertsEnabled", true));

		// The second click turns alerts back on and schedules 101's single reminder again.
		toggle.performClick();
		Loop.until(() -> alarms().getScheduledAlarms().size() == 1);
		Loop.idle(100);
		assertEquals(R.drawable.button_favorite_true, shadowOf(toggle.getBackground()).getCreatedFromResId());

		screen.removeView(toggle);
		// Removing the button from the screen must unregister its ALERTS_TOGGLED receiver.
		assertEquals(before, receivers(LocalNotificationsManager.ALERTS_TOGGLED));
	}
}
