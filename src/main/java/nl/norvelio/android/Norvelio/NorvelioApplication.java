/*
 * Sets up the app when its process starts: it loads the XML settings, starts the tracker with the
 * live or development account id, sets notification defaults and marks a first launch in the
 * package's private preferences. initManagers creates the news, program and information managers
 * bound to this app's own value classes.
 */
package nl.norvelio.android.Norvelio;

import android.content.SharedPreferences;

import nl.norvelio.android.Norvelio.model.NewsDataVO;
import nl.norvelio.android.Norvelio.model.ProgramDataVO;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.managers.InformationManager;
import nl.zenberel.festivalapp.managers.LocalNotificationsManager;
import nl.zenberel.festivalapp.managers.NewsManager;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.InformationDataVO;

/**
 * Loads the settings, starts the tracker and creates the app's data managers.
 */
public class NorvelioApplication extends FestivalApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		_loadConfig(R.xml.settings);
		// The settings are loaded first, and the live flag and account ids are read from
		// GeneralVariables right after that.
		setupTracker(GeneralVariables.getLive() ? GeneralVariables.getGoogleAnalyticsAccountId() : GeneralVariables.getGoogleAnalyticsDevelopmentAccountId());
		LocalNotificationsManager.getInstance().setDefaults(R.drawable.ic_launcher, -1, -1, -1);

		// First launch: pick today's program day and show the favourite hint once.
		SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Both keys are missing only on a first launch; once they are written, later launches skip
		// this block.
		if (!preferences.contains(PREFERENCE_FIRST_RUN) && !preferences.contains(PREFERENCE_SHOW_INTRO))
		{
			// commit writes the preferences at once rather than in the background.
			preferences.edit().putBoolean(PREFERENCE_FIRST_RUN, true).putBoolean(PREFERENCE_SHOW_INTRO, true).commit();
		}
	}

	@Override
	protected void initManagers()
	{
		_newsManager = new NewsManager(NewsDataVO.class);
		_programManager = new ProgramManager(ProgramDataVO.class);
		_informationManager = new InformationManager(InformationDataVO.class);
	}
}
