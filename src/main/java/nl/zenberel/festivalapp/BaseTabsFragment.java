/*
 * Builds a TabHost whose tabs each swap a fragment into one content container. Subclasses set the
 * layout and view ids in assignViewResources and register their tabs through _addTab from
 * _setupTabs. onCreateView runs both after it inflates the layout and sets up the host.
 * onActivityCreated retains the instance, attaches the tab listener, loads the start tab's
 * fragment and selects that tab. After that, each tab change replaces the container's fragment
 * with the one that belongs to the chosen tab.
 */
package nl.zenberel.festivalapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.zenberel.festivalapp.fragments.TabContainer;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.models.TabInfoVO;

public class BaseTabsFragment extends Fragment implements TabHost.OnTabChangeListener {
    private View _view;
    /**
     * Tabs by tag for onTabChanged lookups, kept in step with _registeredTabsIndex, which holds
     * them in the order they were added.
     */
    private final HashMap<String, TabInfoVO> _registeredTabs = new HashMap<String, TabInfoVO>();
    private final ArrayList<TabInfoVO> _registeredTabsIndex = new ArrayList<TabInfoVO>();

    protected TabHost _tabHost;
    protected int _resourceId;
    protected int _tabHostId;
    protected int _tabId;
    protected int _tabLabelId;
    protected int _tabImageId;
    protected int _fragmentContainerId;
    protected int _contentContainerId = android.R.id.tabcontent;
    /**
     * Position in the order of registration; for example 1 selects the second tab added, and it
     * must be below the number of registered tabs or the list lookup throws.
     */
    protected int _startTabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Runs before inflating because _resourceId and _tabHostId are set by the subclass here.
      assignViewResources();

      _view = inflater.inflate(_resourceId, null);
      _tabHost = (TabHost)_view.findViewById(_tabHostId);
      // setup must precede the addTab calls that _setupTabs makes through _addTab.
      _tabHost.setup();

      // A retained instance gets a new TabHost with each view, so the tabs are registered anew.
      _registeredTabs.clear();
      _registeredTabsIndex.clear();
      _setupTabs();

      return _view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);

        // Set only after the tabs exist, so adding them in onCreateView triggers no content
        // changes.
        _tabHost.setOnTabChangedListener(this);

        TabInfoVO tabInfo = _registeredTabsIndex.get(_startTabIndex);
        // Loaded directly because setCurrentTabByTag notifies the listener only when the tab
        // actually changes, and the first tab added is already current.
        this.updateTabContent(tabInfo, true);

        try {
            _tabHost.setCurrentTabByTag(tabInfo.getTag());
        } catch (Exception e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
        }
    }

    protected void assignViewResources() {

    }

    protected void _setupTabs() {

    }

    protected void _addTab(TabInfoVO tabInfo){
        // A repeated tag is ignored, so each tag appears once in the map, the list and the host.
        if(_registeredTabs.containsKey(tabInfo.getTag()) == false){
            _registeredTabs.put(tabInfo.getTag(), tabInfo);
            _registeredTabsIndex.add(tabInfo);

            _tabHost.addTab(this.newTab(tabInfo.getTag(), tabInfo.getIcon(), tabInfo.getLabel()));
        }
    }

    private TabHost.TabSpec newTab(String tag, int iconId, int labelStringId) {

        ViewGroup tabWidget = (ViewGroup) _view.findViewById(android.R.id.tabs);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The tab widget is passed for layout parameters only; the false flag leaves attaching to
        // the TabHost.
        View indicator = inflater.inflate(_tabId, tabWidget, false);

        TextView labelView = (TextView) indicator.findViewById(_tabLabelId);
        ImageView iconView = (ImageView) indicator.findViewById(_tabImageId);
        labelView.setText(labelStringId);
        iconView.setBackgroundResource(iconId);

        TabHost.TabSpec tabSpec = _tabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(new TabContainer(getActivity()));

        return tabSpec;
    }

    public void onTabChanged(String tabId) {
        // Tags that were never registered are ignored.
        if(this._registeredTabs.containsKey(tabId)) {
            TabInfoVO tabInfo = this._registeredTabs.get(tabId);
            this.updateTabContent(tabInfo, false);
        }
    }

    private void updateTabContent(TabInfoVO tabInfo, Boolean first){
        try {

            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment fragment = tabInfo.getFragment();

            if (fragment != null) {
                // A tab without a fragment still commits an empty transaction, which leaves the
                // previous fragment in place.
                ft.replace(_contentContainerId, fragment, tabInfo.getTag());
            }

            // Commits even after the activity has saved its state, at the cost that this change
            // may be lost if that state is restored.
            ft.commitAllowingStateLoss();
        }catch (Exception e) {
            GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
        }
    }
}
