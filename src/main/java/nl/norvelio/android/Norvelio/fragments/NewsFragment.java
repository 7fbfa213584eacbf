/*
 * Shows the news list with pull-to-refresh and opens a news item's detail screen either on a tap
 * or from a launch request stored in shared preferences. _displayNews binds the adapter and the
 * refresh listener. A pull sets _loadFromPull and reloads, and the load-complete and load-failed
 * handlers stop the spinner only for loads started that way. Launch requests follow a two-call
 * order: this call stores the id and clears the preferences, and the next _displayNews call opens
 * the item.
 */
package nl.norvelio.android.Norvelio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import nl.norvelio.android.Norvelio.NewsDetailActivity;
import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.Norvelio.adapter.NewsAdapter;
import nl.norvelio.android.Norvelio.model.NewsVO;
import nl.zenberel.festivalapp.FestivalMainFragmentActivity;
import nl.zenberel.festivalapp.adapters.ListItemCollection;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.fragments.BaseNewsFragment;
import nl.zenberel.festivalapp.managers.NewsManager;
import nl.zenberel.festivalapp.models.BaseNewsVO;

/**
 * Class for the news screen.
 */
public class NewsFragment extends BaseNewsFragment
{
    private static NewsFragment _instance;
    /**
     * Static double-tap guard; the first tap sets it and only onStart clears it.
     */
    private static boolean _clicked = false;

    private ListView _listView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * True only between a pull gesture and the next load handler call, so reloads started any
     * other way leave the spinner alone.
     */
    private Boolean _loadFromPull = false;
    /**
     * News id from a launch request, pending until the next _displayNews call.
     */
    private String _showNewsFromPushId = null;

    public static NewsFragment getInstance()
    {
        _instance =  _instance == null ? new NewsFragment() : _instance;
        return _instance;
    }

    @Override
    public void onStart()
    {
        _clicked = false;

        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.news_fragment, container,
                false);

        //define the font
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue Bold.otf");
        titleTextView.setTypeface(font);

        return v;
    }

    @Override
    protected void _displayNews (BaseNewsVO[] news)
    {
        super._displayNews(news);

        _listView = (ListView)getView().findViewById(R.id.newsList);

        // Creates a basic list adapter and binds it to the list view
        BaseNewsVO[] newsCopy = new BaseNewsVO[news.length];
        // This is a shallow copy: the adapter gets its own array, but the news objects themselves
        // are shared.
        System.arraycopy(news, 0, newsCopy, 0, news.length);
        ListItemCollection listableNews = new ListItemCollection(newsCopy);

        // swipeContainer is assigned before the listener that can set _loadFromPull, so the
        // handlers below never reach it while it is null.
        swipeContainer = (SwipeRefreshLayout)getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh ()
            {
                _loadFromPull = true;
                // Calls the no-argument _reloadData, unlike the launch-request and reload paths,
                // which pass true.
                _reloadData();
            }
        });

        NewsAdapter adapter = new NewsAdapter(getActivity(), R.layout.news_list_item, R.id.newsListItemLabelTextView, R.id.newsListItemAvatarImageView, R.drawable.thumb_fallback, listableNews);
        _listView.setAdapter(adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                if(NewsFragment._clicked == false) {
                    _clicked = true;

                    NewsVO news = (NewsVO) parent.getItemAtPosition(position);
                    _startNewsActivity(news);
                }
            }
        });

        // This check comes before the preferences are read, so an id stored further down in this
        // call is opened on the next call.
        if(_showNewsFromPushId != null) {
            NewsManager newsManager = (NewsManager) FestivalApplication.getNewsManager();
            NewsVO launchItem = (NewsVO) newsManager.getNewsItem(_showNewsFromPushId);
            if(launchItem != null) {
                _startNewsActivity(launchItem);
            }
            _showNewsFromPushId = null;
        }

        SharedPreferences shared = getActivity().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        String pushType = (shared.getString(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_TYPE, ""));
        String pushId = (shared.getString(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_ITEM_ID, ""));

        // Unlike the artists screen, the type is compared with the shared LAUNCH_TYPE_NEWS
        // constant.
        if(pushType.equals(FestivalMainFragmentActivity.LAUNCH_TYPE_NEWS) && !pushId.equals("")) {
            _showNewsFromPushId = pushId;
            _reloadData(true);

            // Removing both keys makes a launch request act only once.
            SharedPreferences.Editor edtior = shared.edit();
            edtior.remove(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_ITEM_ID);
            edtior.remove(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_TYPE);
            edtior.commit();
        }
    }

    public void reload()
    {
        _reloadData(true);
    }

    protected void _startNewsActivity(NewsVO news)
    {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra(NewsDetailActivity.EXTRA_NEWS_ID, news.getId());
        startActivity(intent);
    }

    @Override
    protected void _dataLoadCompleteHandler()
    {
        // The spinner is stopped before super runs, so it does not keep spinning after a
        // pull-triggered load.
        if(_loadFromPull) {
            swipeContainer.setRefreshing(false);
            _loadFromPull = false;
        }

        super._dataLoadCompleteHandler();
    }

    @Override
    protected void _dataLoadFailedHandler()
    {
        // The failure path resets the same way, so a failed pull does not leave the spinner
        // running.
        if(_loadFromPull) {
            swipeContainer.setRefreshing(false);
            _loadFromPull = false;
        }

        super._dataLoadFailedHandler();
    }
}
