/*
 * Keeps the user's favorited shows as a map from show id to a marker value, stored with Java
 * serialization in a private app file. The map is loaded on first access. Each change saves the
 * whole map, sends a local PERSONAL_PROGRAMME_DID_CHANGE_INTENT broadcast with the show id and its
 * new state, and asks LocalNotificationsManager to rebuild all alarms.
 */
package nl.zenberel.festivalapp.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.general.GeneralVariables;

public class PersonalProgramManager {

    public static final String PERSONAL_PROGRAMME_DID_CHANGE_INTENT = "personalProgrammeDidChange";
    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls share one instance.
     */
    private static PersonalProgramManager _instance;
    /**
     * Null until first loaded. addShow stores "1" as the value, and only the keys matter to this
     * class.
     */
    private HashMap<String, String> _personalProgram;

    /**
     * Returns the instance of this singleton.
     */
    public static synchronized PersonalProgramManager getInstance() {
        if (_instance == null) {
            _instance = new PersonalProgramManager();
        }
        return _instance;
    }



    /**
     * Any IOException, including a missing file on first run, leaves an empty map. If the file
     * holds a class that cannot be found, the error goes to analytics and the field keeps its
     * earlier value.
     */
    private void _loadLocalPersonalProgram() {

        try {
            Context context = FestivalApplication.getAppContext();
            InputStream file = context.openFileInput(GeneralVariables.getPersonalProgramFilename());
            InputStream buffer = new BufferedInputStream(file);
            ObjectInput input;
            try {
                input = new ObjectInputStream (buffer);
            } catch (IOException ex) {
                // An empty or cut-off file fails on its header; its stream is closed here.
                buffer.close();
                throw ex;
            }

            try{
                // Unchecked cast: the file holds whatever _savePersonalProgramme last wrote.
                _personalProgram = (HashMap<String, String>)input.readObject();
            }
            catch(ClassNotFoundException cnf){
                GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(),cnf);
            }
            finally {
                // Closing the object stream also closes the buffered and file streams beneath it.
                input.close();
            }

        } catch (IOException ex){
            _personalProgram = new HashMap<String, String>();
        }

    }

    /**
     * openFileOutput with MODE_PRIVATE replaces the old file. Any failure is sent to analytics,
     * and the in-memory map keeps the change.
     */
    private void _savePersonalProgramme() {

        Context context = FestivalApplication.getAppContext();
        String filename = GeneralVariables.getPersonalProgramFilename();

        try {
            FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream outpuStream = new ObjectOutputStream(fileOutputStream);
            try {
                outpuStream.writeObject(_personalProgram);
            } finally {
                outpuStream.close();
            }

        } catch (Exception exception) {
            GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(),exception);
        }

    }

    /**
     * Returns the live map, not a copy, so a caller that iterates while the map may change should
     * clone it, as the notification scheduler does.
     */
    public HashMap<String,String> getPersonalProgram() {

        if (this._personalProgram == null) {
            this._loadLocalPersonalProgram();
        }

        return this._personalProgram;
    }

    /**
     * Toggles the show, adding it when absent and removing it when present, and returns true only
     * if it is favorited afterwards. Example: two calls with "12" return true, then false.
     */
    public boolean addShow(String showId) {

        if (this._personalProgram == null) {
            this.getPersonalProgram();
        }

        Boolean favorited;

        if (_personalProgram.containsKey(showId)) {
            _personalProgram.remove(showId);
            favorited = false;

        } else {
            _personalProgram.put(showId,"1");
            favorited = true;
        }

        // Saved before the broadcast, so the file already matches by the time listeners are told.
        this._savePersonalProgramme();

        Context context = FestivalApplication.getAppContext();

        final Intent intent = new Intent(PERSONAL_PROGRAMME_DID_CHANGE_INTENT);
        intent.putExtra("showId",showId);
        intent.putExtra("favorited",favorited);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // This only queues a job on the notification worker, so alarms are updated after this
        // method returns.
        LocalNotificationsManager.getInstance().scheduleAllNotifications();

        return favorited;
    }

    /**
     * Does nothing when the id is absent, so no save, broadcast or reschedule follows.
     */
    public void removeShowWithID(String showId) {

        if (this._personalProgram == null) {
            this.getPersonalProgram();
        }

        if (_personalProgram.containsKey(showId)) {
            _personalProgram.remove(showId);
            _savePersonalProgramme();

            Context context = FestivalApplication.getAppContext();

            final Intent intent = new Intent(PERSONAL_PROGRAMME_DID_CHANGE_INTENT);
            intent.putExtra("showId",showId);
            intent.putExtra("favorited",false);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // Cancels and rebuilds every alarm, so the remaining favorites keep theirs.
            LocalNotificationsManager.getInstance().scheduleAllNotifications();
        }
    }

    /**
     * Loads the map first if needed, then returns true only when the id is a key.
     */
    public Boolean getFavoriteForShowId(String showId) {

        if (this._personalProgram == null) {
            this.getPersonalProgram();
        }

        return _personalProgram.containsKey(showId);
    }

    public void checkAllPersonalShows() {
    }
}
