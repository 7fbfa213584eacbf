/*
 * Turns a push-notification payload into a tab choice on the festival main screen. A payload found
 * in the launch intent (onCreate) or in a later intent (onNewIntent) is parsed by
 * handlePushPayload, which stores the launch type and item id in shared preferences and records a
 * pending tab in _startTabIndex. The next onResume uses that pending tab and clears it, so each
 * payload moves the screen once.
 */
package nl.norvelio.android.Norvelio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import nl.norvelio.android.Norvelio.fragments.NewsFragment;
import nl.norvelio.android.Norvelio.fragments.TabsFragment;
import nl.zenberel.festivalapp.FestivalMainFragmentActivity;
import nl.zenberel.festivalapp.app.FestivalApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FestivalMainFragmentActivity
{
	/**
	 * Tab to open on the next resume, or -1 when no payload is pending; set by handlePushPayload
	 * and reset by onResume.
	 */
	private int _startTabIndex = -1;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		Intent intent = getIntent();
		
		super.onCreate(savedInstanceState);
		
		if (intent.hasExtra(PUSH_PAYLOAD))
		{
			handlePushPayload(intent.getStringExtra(PUSH_PAYLOAD));
		}

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		BugSenseHandler.setLogging(100);
		
		setContentView(R.layout.main_activity);
    }
	
	/**
	 * Expects JSON with an "extra" object holding string fields "type" and "id". All fields are
	 * read before anything is written, so malformed JSON stores nothing and leaves the pending tab
	 * as it was.
	 */
	private void handlePushPayload(String payload)
	{
		try
		{
			JSONObject json = new JSONObject(payload);
			JSONObject extraObject = json.getJSONObject("extra");
			String type = extraObject.getString("type");
			String itemId = extraObject.getString("id");
			
			SharedPreferences prefs = getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFERENCE_ON_LAUNCH_TYPE, type);
			editor.putString(PREFERENCE_ON_LAUNCH_ITEM_ID, itemId);
			// The type and id are stored even when the type matches neither tab below.
			editor.putBoolean(FestivalApplication.PREFERENCE_FIRST_RUN, true);
			editor.commit();
			
			// A news type selects tab 0 and a show type selects tab 1. Any other type leaves
			// _startTabIndex unchanged.
			if (type.equals(LAUNCH_TYPE_NEWS))
			{
				_startTabIndex = 0;
			} else if (type.equals(LAUNCH_TYPE_SHOW))
			{
				_startTabIndex = 1;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Android calls onNewIntent before onResume when the activity is reused, so a pending tab
		// set here is used on the following resume.
		if (intent.hasExtra(PUSH_PAYLOAD))
		{
			Log.i("blup", "has payload");
			handlePushPayload(intent.getStringExtra(PUSH_PAYLOAD));
		}
		
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		if (_startTabIndex != -1)
		{
			// A push payload asked for a certain tab; go there now
			TabsFragment tabsFragment = (TabsFragment)getSupportFragmentManager().findFragmentById(R.id.tabs_fragment);
			
			// Switching to the tab that is already showing would not refresh it, so the visible
			// news fragment is reloaded instead.
			if (tabsFragment.getTabIndex() == 0 && _startTabIndex == 0)
			{
				// News fragment is already active. Tell it to reload
				NewsFragment newsFragment = (NewsFragment)getSupportFragmentManager().findFragmentByTag("news");
				newsFragment.reload();
				
			} else
			{
				// Switch to the appropriate tab
				tabsFragment.setTabByIndex(_startTabIndex);
			}
			
			_startTabIndex = -1;
		}
		
		super.onResume();
	}
}
