/*
 * Hosts the app's main tab bar on a shared base tab fragment. It gives the base the layout and
 * view ids it needs, picks the starting tab from a launch preference, adds five content tabs and
 * sends an analytics page view on each tab change. assignViewResources fills the protected id
 * fields. onCreateView sets _startTabIndex before it calls the base. _setupTabs fills
 * _trackingMapping with the same ids it gives the tabs, and onTabChanged reads that map on every
 * switch.
 */
package nl.norvelio.android.Norvelio.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import nl.norvelio.android.Norvelio.R;
import nl.zenberel.festivalapp.BaseTabsFragment;
import nl.zenberel.festivalapp.FestivalMainFragmentActivity;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.models.TabInfoVO;

public class TabsFragment extends BaseTabsFragment
{
	/**
	 * Tab id to the page path sent to analytics; keys must equal the ids passed to TabInfoVO in
	 * _setupTabs, or that tab is never tracked.
	 */
	private final HashMap<String, String> _trackingMapping;
	
	public TabsFragment()
	{
		super();
		_trackingMapping = new HashMap<String, String>();
	}
		
	@Override
	protected void assignViewResources()
	{
		super.assignViewResources();
		
		// Set after the super call so these ids replace any values the base assigns.
		_resourceId = R.layout.tabs_fragment;
		_tabHostId = android.R.id.tabhost;
		_tabId = R.layout.tab;
		_tabLabelId = R.id.tabLabel;
		_tabImageId = R.id.tabIcon;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// Preferences file is named after the app package and is private to the app.
		SharedPreferences preferences = getActivity().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Activity.MODE_PRIVATE);
		String onLaunchType = preferences.getString(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_TYPE, "");
		
		// A news launch gives tab 0. A show launch gives tab 1 and removes the flag, so later view
		// creations start at tab 0 again. Any other value, including the "" default for a missing
		// key, gives 0.
		if (onLaunchType.equals(FestivalMainFragmentActivity.LAUNCH_TYPE_NEWS))
		{
			_startTabIndex = 0;
		}
		else if (onLaunchType.equals(FestivalMainFragmentActivity.LAUNCH_TYPE_SHOW))
		{
			_startTabIndex = 1;
			Editor editor = preferences.edit();
			
			editor.remove(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_TYPE);
			// commit writes synchronously, so the flag is gone before this method returns.
			editor.commit();
		}
		else _startTabIndex = 0;
		
		// _startTabIndex must be set before this call.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(Color.WHITE);
		
		return view;
    }
	
    public void setTabByIndex(int tabIndex)
    {
		// Indexes follow the order of _addTab calls in _setupTabs: 0 news through 4 information.
		_tabHost.setCurrentTab(tabIndex);
    }
    
    public int getTabIndex()
    {
    	return _tabHost.getCurrentTab();
    }

	@Override
	protected void _setupTabs()
	{
		super._setupTabs();
		
		// The order of these _addTab calls fixes the tab indexes: news 0, program 1 (the tab a
		// show launch opens), artists 2, photoBooth 3, information 4.
		TabInfoVO tabInfo = new TabInfoVO ("news", R.drawable.tab_icon_news, R.string.newsTabLabel, NewsFragment.getInstance(), null);
		_addTab(tabInfo);
		_trackingMapping.put("news", "/android/news");
		
		tabInfo = new TabInfoVO ("program", R.drawable.tab_icon_progam, R.string.programTabLabel, ProgramFragment.getInstance(), null);
		_addTab(tabInfo);
		_trackingMapping.put("program", "/android/program");
		
		tabInfo = new TabInfoVO ("artists", R.drawable.tab_icon_artists, R.string.artiestenTabLabel, ArtistsFragment.getInstance(), null);		
		_addTab(tabInfo);
		_trackingMapping.put("artists", "/android/artists");

		tabInfo = new TabInfoVO ("photoBooth", R.drawable.tab_icon_photo_booth, R.string.photoBoothLabel, PhotoBoothFragment.getInstance(), null);		
		_addTab(tabInfo);
		// Tracked under a path that differs from the tab id.
		_trackingMapping.put("photoBooth", "/android/camera");
		
		tabInfo = new TabInfoVO ("information", R.drawable.tab_icon_information, R.string.informationTabLabel, InformationFragment.getInstance(), null);		
		_addTab(tabInfo);
		_trackingMapping.put("information", "/android/information");
	}

	@Override
	public void onTabChanged(String tabId)
	{
		String trackAddress = _trackingMapping.get(tabId);
		
		// Ids with no mapping send nothing; tracking runs before the base handles the switch.
		if (trackAddress != null) GoogleAnalyticsManager.getSharedInstance().trackPageview(trackAddress);
		
		super.onTabChanged(tabId);
	}
}
