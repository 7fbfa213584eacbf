/*
 * Main activity that starts the festival program load and keeps a repeating UI-thread tick running
 * for registered listeners. In onCreate it stores any tapped reminder's target in shared
 * preferences, loads the feedback strings, then either starts a reload with local broadcast
 * receivers listening or, when offline, shows a prompt. The receivers unregister themselves on
 * either outcome; on success all notifications are scheduled. A Timer runs only between onResume
 * and onPause and calls each ITimerListener on the UI thread.
 */
package nl.zenberel.festivalapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.interfaces.ITimerListener;
import nl.zenberel.festivalapp.managers.LocalNotificationsManager;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.utils.NetworkUtil;

public class FestivalMainFragmentActivity extends FragmentActivity {

    public static final String PUSH_PAYLOAD = "pushPayload";
    /**
     * Intent extras read in onCreate; only when EXTRA_NOTIFICATION_TYPE is present are both values
     * copied to preferences.
     */
    public final static String EXTRA_ITEM_ID = "extraItemId";
    public final static String EXTRA_NOTIFICATION_TYPE = "extraNotificationType";

    /**
     * Keys in the package-named private preferences file, written with commit in onCreate.
     */
    public final static String PREFERENCE_ON_LAUNCH_TYPE = "preferenceOnLaunchType";
    public final static String PREFERENCE_ON_LAUNCH_ITEM_ID = "preferenceOnLaunchItemId";

    public final static String LAUNCH_TYPE_SHOW = "show";
    public final static String LAUNCH_TYPE_NEWS = "news";

    /**
     * Set in onCreate and not reset in onDestroy, so getInstance returns the most recently created
     * activity.
     */
    private static FestivalMainFragmentActivity _instance;
    public static FestivalMainFragmentActivity getInstance() {
        return _instance;
    }

    /**
     * Null until _createProgressDialog runs, which is why every dismiss checks for null first.
     */
    protected ProgressDialog _progressDialog;

    /**
     * Null while paused; startTimer creates a Timer only when this is null, so repeated resumes
     * never run two.
     */
    private Timer _timelineNowTimer;
    /**
     * The TimerTask keeps a reference to this same list, so listeners added or removed after
     * startTimer take effect on the next tick.
     */
    private final ArrayList<ITimerListener> _listeners = new ArrayList<ITimerListener>();

    /**
     * Filled from resources by _setDefaults before any load starts.
     */
    private String _feedbackLoadError;
    private String _feedbackLoadProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _instance = this;

        // A tapped reminder names the item to open; TabsFragment picks the start tab from it.
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_NOTIFICATION_TYPE)) {
            // commit writes synchronously, so the values are stored before onCreate continues.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                    .putString(PREFERENCE_ON_LAUNCH_TYPE, intent.getStringExtra(EXTRA_NOTIFICATION_TYPE))
                    .putString(PREFERENCE_ON_LAUNCH_ITEM_ID, intent.getStringExtra(EXTRA_ITEM_ID)).commit();
        }

        // _setDefaults must run before _loadAllData so the feedback strings exist before a load
        // broadcast can use them.
        _setDefaults();
        _loadAllData();

        super.onCreate(savedInstanceState);
    }

    /**
     * Online, this registers the receivers and starts a reload; offline, it dismisses any progress
     * dialog and shows an alert whose button depends on cached data. With no cache, the button
     * calls this method again, repeating until the device is online.
     */
    private void _loadAllData() {
        // start loading festival data
        final ProgramManager programManager = (ProgramManager) FestivalApplication.getProgramManager();

        if(NetworkUtil.isOnline() == true) {
            // Receivers are registered before reloadData so a broadcast sent right away is still
            // caught.
            _addDataListeners();
            programManager.reloadData();
        }
        else {
            // we don't have webaccess, show a prompt
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            if(_progressDialog != null) {
                _progressDialog.dismiss();
            }
            alertDialog.setTitle("Error");

            String buttonLabel;
            // With cached data the button is "Ok" and only closes the dialog; without it, "Probeer
            // opnieuw" retries the load.
            if(programManager.hasCachedData() == true) {
                buttonLabel = "Ok";
                alertDialog.setMessage("Je bent niet verbonden met het internet. Mogelijk bekijk je niet de meest actuele gegevens.");
            }
            else {
                buttonLabel = "Probeer opnieuw";
                alertDialog.setMessage("Je bent niet verbonden met het internet.");
            }

            alertDialog.setButton(buttonLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The cache is checked again at click time, so no retry happens if data
                    // arrived meanwhile.
                    if(programManager.hasCachedData() == false) {
                        _loadAllData();
                    }
                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected void onPause() {
        cancelTimer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startTimer();
        super.onResume();
    }

    protected void _setDefaults() {
        _feedbackLoadError = getResources().getString(R.string.defaultFeedbackLoadFailed);
        _feedbackLoadProgress = getResources().getString(R.string.defaultFeedbackLoadProgress);
    }

    protected void _createProgressDialog() {
        _progressDialog = ProgressDialog.show(this, "", _feedbackLoadProgress, true);
    }

    protected void _addDataListeners() {
        LocalBroadcastManager.getInstance(this).registerReceiver(_programLoadDidFinishReceiver, new IntentFilter(ProgramManager.PROGRAM_LOAD_DID_FINISH_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(_programLoadDidFailReceiver, new IntentFilter(ProgramManager.PROGRAM_LOAD_DID_FAIL_ITENT));
    }

    protected void _removeListeners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_programLoadDidFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_programLoadDidFailReceiver);
    }

    /**
     * Unregisters both receivers first so one load reports only once, then dismisses the dialog
     * and runs the success hook.
     */
    private BroadcastReceiver _programLoadDidFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            _removeListeners();

            if(_progressDialog != null) {
                _progressDialog.dismiss();
            }

            _programLoadDidFinish();
        }
    };

    /**
     * Unregisters both receivers, dismisses the dialog and calls _programLoadDidFail, which is
     * empty here.
     */
    private BroadcastReceiver _programLoadDidFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            _removeListeners();

            if(_progressDialog != null) {
                _progressDialog.setMessage(_feedbackLoadError);
                _progressDialog.dismiss();
            }

            _programLoadDidFail();
        }
    };


    /**
     * Fires at once (delay 0) and then every refresh interval; the task runs on the Timer thread,
     * so each tick is passed to the UI thread via runOnUiThread.
     */
    public void startTimer(){
        if(_timelineNowTimer == null) {
            _timelineNowTimer = new Timer();

            final ArrayList<ITimerListener> listeners = _listeners;

            _timelineNowTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FestivalMainFragmentActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            for(ITimerListener listener :listeners){
                                listener.timerTickHandler();
                            }
                        }
                    });
                }
            }, 0, GeneralVariables.getProgramRefreshTimerInterval());
        }
    }

    public void cancelTimer(){
        if(_timelineNowTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled and startTimer
            // builds a fresh one.
            _timelineNowTimer.cancel();
            _timelineNowTimer = null;
        }
    }

    /**
     * Duplicates are ignored so each listener gets exactly one call per tick.
     */
    public void addTimerListener(ITimerListener listener) {
        if(_listeners.contains(listener) == false) {
            _listeners.add(listener);
        }
    }

    public void removeTimerListener(ITimerListener listener) {
        if(_listeners.contains(listener) == true) {
            _listeners.remove(listener);
        }
    }

    protected void _programLoadDidFinish() {
        // On a successful load, every local notification is scheduled again from the fresh data.
        LocalNotificationsManager.getInstance().scheduleAllNotifications();
    }

    protected void _programLoadDidFail() {

    }

    @Override
    protected void onDestroy() {
        // A reload still under way reports to the next activity's receivers, not to this one.
        _removeListeners();
        super.onDestroy();
    }
}
