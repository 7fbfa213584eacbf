/*
 * Schedules one alarm per favorited show so that a notification fires a fixed number of minutes
 * before the show starts. Each public call hands its work to a single worker thread. That job
 * first cancels every alarm listed in a stored index, then walks a copy of the personal program,
 * builds a notification for each show whose reminder is still ahead, and sets an AlarmManager
 * alarm whose PendingIntent request code is the numeric show id. The ids that got alarms are saved
 * as a pipe-separated index in shared preferences, which the next cancel reads, and shows missing
 * from the program data are removed from the personal program after the walk.
 */
package nl.zenberel.festivalapp.managers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.zenberel.festivalapp.FestivalMainFragmentActivity;
import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.helpers.DateHelper;
import nl.zenberel.festivalapp.models.BaseArtistVO;
import nl.zenberel.festivalapp.models.BaseProgramItemVO;
import nl.zenberel.festivalapp.models.TimeRange;
import nl.zenberel.festivalapp.services.ShowAlarmService;

public class LocalNotificationsManager {

    /**
     * Created lazily by getInstance and reused by every later caller.
     */
    private static LocalNotificationsManager _sharedInstance;

    /**
     * Boolean preference key; a missing value counts as enabled wherever it is read here.
     */
    public final static String PREFERENCE_ALERTS_ENABLED = "preferenceAlertsEnabled";
    /**
     * Action of the local broadcast sent by toggleAlerts, carrying the new state in the "enabled"
     * extra.
     */
    public final static String ALERTS_TOGGLED = "alertsToggled";

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static LocalNotificationsManager getInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new LocalNotificationsManager();
        }
        return _sharedInstance;
    }

    /**
     * Defaults
     */
    private int _iconResource;
    /**
     * String resource ids for the notification text; setDefaults fills them, and until it runs
     * they hold zero.
     */
    private int _showAlertSingleShowStartInString;
    private int _showAlertShowStartsAtString;
    private int _minutesString;

    /**
     * Runs the cancel and schedule work off the calling thread, one job at a time in the order
     * asked, so a quick toggle cannot overtake an earlier one.
     */
    private final ExecutorService _worker = Executors.newSingleThreadExecutor();

    private LocalNotificationsManager() {
    }

    /**
     * Passing -1 for any of the three string ids keeps the app's built-in resource, while the icon
     * id is used exactly as given. Call this before the first notification is built, because the
     * fields start at zero.
     */
    public void setDefaults(int iconResource,int showAlertSingleShowStartInString,int showAlertShowStartsAtString,int minutesString) {
        _iconResource = iconResource;
        _showAlertSingleShowStartInString = showAlertSingleShowStartInString == -1 ? R.string.singleShowStartsIn : showAlertSingleShowStartInString;
        _showAlertShowStartsAtString = showAlertShowStartsAtString == -1 ? R.string.showAlertStartsAt : showAlertShowStartsAtString;
        _minutesString = minutesString == -1 ? R.string.timeMinutes : minutesString;
    }

    //region Private methods
    private String _getSetAlarms() {

        Context context = FestivalApplication.getAppContext();
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(GeneralVariables.getUserPreferencesFile(),Context.MODE_PRIVATE);

        // Returns the pipe-separated ids of shows that currently have alarms, or an empty string
        // when none were saved.
        return prefs.getString(GeneralVariables.getAlertsIndexPreference(), "");
    }

    private void _saveSetAlarms(String alertsIndex) {

        Context context = FestivalApplication.getAppContext();
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(GeneralVariables.getUserPreferencesFile(),Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GeneralVariables.getAlertsIndexPreference(), alertsIndex);
        // commit writes synchronously, and the caller does this on the worker thread after all
        // alarms of the run are set.
        editor.commit();
    }

    /**
     * Builds the notification that ShowAlarmService is later handed; tapping it reopens the main
     * activity with the launch type and show id as extras.
     */
    private Notification _createNotification(CharSequence tickerContentTitle,CharSequence tickerContentText,String showId,long when) {

        Context context = FestivalMainFragmentActivity.getInstance();

        Intent notificationIntent;
        // The intent targets the class of the running main activity instance, so that instance
        // must exist when this is called.
        notificationIntent = new Intent(context, context.getClass());
        notificationIntent.putExtra(FestivalMainFragmentActivity.EXTRA_NOTIFICATION_TYPE, FestivalMainFragmentActivity.LAUNCH_TYPE_SHOW);
        notificationIntent.putExtra(FestivalMainFragmentActivity.EXTRA_ITEM_ID, showId);
        // FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing instance of the target,
        // so that instance is reused instead of a new one being stacked.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The numeric show id is the request code, so each show gets its own content intent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. A non-numeric id throws NumberFormatException.
        PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(showId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Next we create the Notification which we want to deliver
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(_iconResource)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(contentIntent)
                        .setContentTitle(tickerContentTitle)
                        .setContentText(tickerContentText)
                        .setWhen(when);

        return mBuilder.build();
    }

    /**
     * Returns null for a null id or when the reminder moment has already passed; otherwise returns
     * a notification whose when is the reminder moment.
     */
    private Notification _getNotificationForShowId(String showId) {

        int minutesBeforeShow;
        long showTime, when;
        String readableStartTime;

        Notification notification = null;

        if (showId != null) {

            ProgramManager manager = (ProgramManager) FestivalApplication.getProgramManager();

            BaseProgramItemVO show = (BaseProgramItemVO) manager.getProgramData().getItemById(showId);
            BaseArtistVO artist = (BaseArtistVO) manager.getProgramData().getContent("show", show.getContentId());
            String locationTitle = manager.getProgramData().getLocationById(show.getLocationId()).getTitle();
            TimeRange timeRange = show.getTimeRange();
            // The early-program test offset moves every start earlier: with an offset of 3600
            // seconds, a show starting at 20:00 GMT counts as starting at 19:00.
            showTime = timeRange.getGMTStartTimeInMillis() - ((long) GeneralVariables.getEarlyProgramTestSeconds() * 1000 );
            readableStartTime = DateHelper.calendarToReadableTime(timeRange.getStartTime());

            GregorianCalendar calNow = new GregorianCalendar();

            long timeNow = calNow.getTimeInMillis();

            // Example: with 15 minutes before the show and a start of 20:00, the reminder moment
            // is 19:45. At 19:46 no notification is built, at 19:44 one is, and exactly 19:45
            // still counts as in time.
            if (timeNow > showTime - GeneralVariables.getNotificationMinutesBeforeShow()*60*1000) {
                // too late for a notification
            } else {
                minutesBeforeShow = GeneralVariables.getNotificationMinutesBeforeShow();
                when = showTime - ((long) GeneralVariables.getNotificationMinutesBeforeShow() * 60 * 1000);

                Context context = FestivalApplication.getAppContext();

                CharSequence tickerContentTitle = artist.getName();
                // Reads as the "starts in" text, the minute count and the minutes word, then an at
                // sign with the location title, then the "starts at" text and the readable start
                // time in parentheses.
                CharSequence tickerContentText = context.getString(_showAlertSingleShowStartInString) + " " + minutesBeforeShow + " " + context.getString(_minutesString) + " @ " + locationTitle +  " (" + context.getString(_showAlertShowStartsAtString) + " " + readableStartTime + ")";

                notification = _createNotification(tickerContentTitle, tickerContentText, showId, when);
            }
        }

        return notification;
    }

    /**
     * Arms a wake-up alarm that starts ShowAlarmService at the notification's when time, passing
     * it the built notification and the show id.
     */
    private void _setAlarm(String showId, Notification notification) {

        Context context = FestivalApplication.getAppContext();

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context,ShowAlarmService.class);
        intent.putExtra("notification", notification);
        intent.putExtra("showId", showId);
        // Uses the same request code that cancel later rebuilds from the saved index. A repeat
        // call for the same show updates the extras of the existing PendingIntent, and setting an
        // alarm with an equal PendingIntent replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getService(context, Integer.parseInt(showId), intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()));
        // The calendar's time zone does not change the instant: getTime().getTime() below returns
        // notification.when unchanged.
        calendar.setTimeInMillis(notification.when);

        alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTime().getTime(), operation);
    }

    /**
     * Runs on the worker thread right after _cancelAllNotifications. It groups the favorited shows
     * by local start time, sets an alarm for each show that still has a reminder ahead, and saves
     * the ids of those shows as the new index. Shows whose reminder has passed get no alarm and
     * are left out of the index.
     */
    public void _scheduleAllNotifications() {

        // Iterates a shallow clone, so pit.remove() below empties only the copy and leaves the
        // stored personal program untouched.
        HashMap<String, String> personalProgram = (HashMap<String, String>) PersonalProgramManager.getInstance().getPersonalProgram().clone();

        ProgramManager programManager = (ProgramManager) FestivalApplication.getProgramManager();

        Notification notification;

        String alarmsIndex = "";

        Iterator pit;
        Map.Entry pairs;

        // Keyed by the local start time in milliseconds as a string; each list holds the shows
        // starting at that moment.
        HashMap<String, ArrayList<BaseProgramItemVO>> bundeledNotifications = new HashMap<String, ArrayList<BaseProgramItemVO>>();

        String showId;
        BaseProgramItemVO show;
        ArrayList<BaseProgramItemVO> showListForTime;
        ArrayList<String> toRemove = new ArrayList<String>();

        pit = personalProgram.entrySet().iterator();

        while (pit.hasNext()) {

            pairs = (Map.Entry)pit.next();

            showId = (String)pairs.getKey();

            show = (BaseProgramItemVO) programManager.getProgramData().getItemById(showId);

            if (show != null) {

                long startTime = show.getTimeRange().getLocalStartTimeInMillis();
                String timeKey = Long.toString(startTime);

                // group shows by start time
                if (bundeledNotifications.containsKey(timeKey)) {
                    showListForTime = bundeledNotifications.get(timeKey);
                } else {
                    showListForTime = new ArrayList<BaseProgramItemVO>();
                    bundeledNotifications.put(timeKey, showListForTime);
                }

                showListForTime.add(show);

            } else {

                // show no longer exists; remove it from the personal program afterwards
                toRemove.add(showId);
            }

            pit.remove();
        }

        pit = bundeledNotifications.entrySet().iterator();

        while (pit.hasNext()) {

            pairs = (Map.Entry)pit.next();

            ArrayList<BaseProgramItemVO> bundle = (ArrayList<BaseProgramItemVO>)pairs.getValue();

            // Every show in a bundle still gets its own alarm and notification; the grouping only
            // sets the order in which alarms are created.
            for (int i = 0; i<bundle.size() ;i++) {
                show = bundle.get(i);

                if (show != null) {

                    // The reminder time is worked out from the GMT start, while the grouping above
                    // used the local start.
                    notification = _getNotificationForShowId(show.getId());

                    if (notification != null) {

                        _setAlarm(show.getId(),notification);

                        // Builds for example "12|34|56": the first id is written bare and each
                        // later one gets a pipe in front.
                        if (alarmsIndex.equals("")) {
                            alarmsIndex += show.getId();
                        } else {
                            alarmsIndex += "|" + show.getId();
                        }
                    }
                }
            }


            pit.remove();
        }

        // Deferred until iteration ends. Each call saves the program, broadcasts the change and
        // queues a new cancel and schedule run.
        for (String id : toRemove) {
            PersonalProgramManager.getInstance().removeShowWithID(id);
        }

        // Saved even when empty, which clears the old index so the next cancel has no stale ids to
        // walk.
        _saveSetAlarms(alarmsIndex);
    }

    /**
     * Rebuilds each PendingIntent from the saved ids, using the same request code and service
     * component. Extras play no part in matching, so an intent without them still cancels the
     * alarm set earlier. The index itself is not cleared here.
     */
    public void _cancelAllNotifications() {

        Context context = FestivalApplication.getAppContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        String alertsIndex = _getSetAlarms();

        if (!alertsIndex .equals("")) {
            // The pipe is escaped because split takes a regular expression.
            String[] alertsList = alertsIndex.split("\\|");

            for (int i = 0, l = alertsList.length; i < l; i++) {

                // Integer.valueOf throws NumberFormatException on any non-numeric entry.
                int showId = Integer.valueOf(alertsList[i]);

                final Intent intent = new Intent(context,ShowAlarmService.class);
                PendingIntent pIntent = PendingIntent.getService(context, showId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                alarms.cancel(pIntent);
            }
        }
    }

//endregion

    public void scheduleAllNotifications() {

        Context context = FestivalApplication.getAppContext();

        SharedPreferences prefs;
        prefs = context.getSharedPreferences(GeneralVariables.getUserPreferencesFile(),Context.MODE_PRIVATE);

        // Defaults to true when the flag was never stored. When it is false nothing is queued, and
        // any alarms already set stay in place.
        Boolean notificationsEnabled = prefs.getBoolean(PREFERENCE_ALERTS_ENABLED, true);

        if (notificationsEnabled) {
            // Cancel and schedule run as one job, so no other queued job can fall between them.
            _worker.execute(new Runnable() {
                public void run() {
                    _cancelAllNotifications();
                    _scheduleAllNotifications();
                }
            });
        }
    }

    public void cancelAllNotifications() {

        // Queued on the same worker, so it runs after any schedule job already waiting.
        _worker.execute(new Runnable() {
            public void run() {
                _cancelAllNotifications();
            }
        });
    }

    /**
     * Flips the stored alerts flag, commits it, queues the matching schedule or cancel job, and
     * broadcasts the new state. The broadcast goes out at once, before the queued job has run.
     */
    public void toggleAlerts() {

        SharedPreferences prefs = FestivalApplication.getAppContext().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        boolean alertsEnabled = prefs.getBoolean(PREFERENCE_ALERTS_ENABLED, true);

        if (alertsEnabled) {
            alertsEnabled = false;
        } else {
            alertsEnabled = true;
        }

        editor.putBoolean(PREFERENCE_ALERTS_ENABLED, alertsEnabled);
        editor.commit();

        if (alertsEnabled) {
            scheduleAllNotifications();
        } else {
            cancelAllNotifications();
        }

        final Intent intent = new Intent(ALERTS_TOGGLED);
        intent.putExtra("enabled",alertsEnabled);

        LocalBroadcastManager.getInstance(FestivalApplication.getAppContext()).sendBroadcast(intent);
    }
}
