/*
 * Application base that holds the application context and the data managers in static fields, so
 * other code can reach them without passing a Context. onCreate stores the context, and
 * _loadConfig reads an XML resource into GeneralVariables and then calls initManagers. Here
 * initManagers is empty, so the manager getters return null unless a subclass overrides it to
 * assign those fields.
 */
package nl.zenberel.festivalapp.app;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;

import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.managers.BaseDataManager;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

public class FestivalApplication extends Application

{
	public static final String PREFERENCE_SHOW_INTRO = "preferemceShowIntro";
    public static final String PREFERENCE_FIRST_RUN = "preferenceFirstRun";

    protected static BaseDataManager _newsManager;
    protected static BaseDataManager _artistManager;
    protected static BaseDataManager _programManager;
    protected static BaseDataManager _mapManager;
    protected static BaseDataManager _informationManager;

    /**
     * Starts analytics tracking with this application as the context, using the tracker id the
     * caller gives.
     */
    protected void setupTracker(String trackerId) {
		GoogleAnalyticsManager.getSharedInstance().startTracker(this, trackerId);
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null for any call made before this line runs.
        context = getApplicationContext();
    }

    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    public static BaseDataManager getNewsManager() {
        return _newsManager;
    }

    public static BaseDataManager getArtistManager() {
        return _artistManager;
    }

    public static BaseDataManager getProgramManager() {
        return _programManager;
    }

    public static BaseDataManager getMapManager() {
        return _mapManager;
    }

    public static BaseDataManager getInformationManager() {
        return _informationManager;
    }

    protected void initManagers()
    {

    }

    /**
     * initManagers runs only if loading the configuration throws nothing; any exception is
     * reported to analytics and not rethrown, and the parser is closed in both cases.
     */
    protected void _loadConfig(int resourceId)
    {
        XmlResourceParser xrp = getResources().getXml(resourceId);

        try
        {
            GeneralVariables.loadRawData(xrp);
            initManagers();
        }
        catch (Exception ex)
        {
            GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), ex);

        }
        finally
        {
            xrp.close();
        }
    }
}
