/*
 * Shows the searchable, sectioned artist list and opens an artist's detail screen either on a tap
 * or from a launch request stored in shared preferences. The base class supplies artist data
 * through _displayArtists, which binds the adapter, the search field listeners and the click
 * handler. A launch request is handled over two calls: the current call copies the stored id into
 * _artistFromPushId, clears the preferences and asks for a reload, and the next _displayArtists
 * call opens that artist. The static _clicked flag, reset in onStart, lets only one tap open a
 * detail screen until the fragment starts again.
 */
package nl.norvelio.android.Norvelio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import nl.norvelio.android.Norvelio.ArtistDetailActivity;
import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.Norvelio.adapter.ArtistsAdapter;
import nl.norvelio.android.Norvelio.model.ArtistVO;
import nl.zenberel.festivalapp.FestivalMainFragmentActivity;
import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.adapters.SectionedListItemCollection;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.fragments.BaseArtistsFragment;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.BaseArtistVO;

/**
 * Class for the artists screen.
 */
public class ArtistsFragment extends BaseArtistsFragment
{
    /**
     * Single shared instance returned by getInstance and created lazily on the first request.
     */
    private static ArtistsFragment _instance;
    /**
     * Because the guard is static, every instance shares it; it stays true after a tap until
     * onStart runs again, which blocks repeat taps while the detail screen opens.
     */
    private static boolean _clicked = false;

    private ListView _listView;
    private ArtistsAdapter _adapter;
    private EditText _artistsEditText;
    private Boolean _loadFromPull = false;
    /**
     * Artist id taken from a launch request and held until the next _displayArtists call opens it;
     * null means nothing is pending.
     */
    private String _artistFromPushId = null;

    public static ArtistsFragment getInstance()
    {
        _instance =  _instance == null ? new ArtistsFragment() : _instance;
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
        View v = inflater.inflate(R.layout.artist_fragment, container,
                false);

        //define the font
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue Bold.otf");
        titleTextView.setTypeface(font);

        return v;
    }

    @Override
    protected void _displayArtists (BaseArtistVO[] artists, Map<String, ArrayList<BaseListItem>> sectionedArtists)
    {
        // The base class runs first, and this override then needs getView() to be non-null, so it
        // may only run after onCreateView has returned.
        super._displayArtists(artists, sectionedArtists);

        _listView = (ListView)getView().findViewById(R.id.artistsList);

        LinearLayout emptyListView = (LinearLayout)getView().findViewById(R.id.emptyListView);
        // When the adapter, or a filtered result, is empty, the ListView shows this layout
        // instead.
        _listView.setEmptyView(emptyListView);

        _artistsEditText = (EditText)getView().findViewById(R.id.artistsEditText);
        _artistsEditText.addTextChangedListener(_editTextWatcher);
        _artistsEditText.setOnEditorActionListener(_editorActionListener);

        SectionedListItemCollection listableArtists = new SectionedListItemCollection(sectionedArtists);
        _adapter = new ArtistsAdapter(getActivity(), R.layout.artist_list_item, R.layout.list_seperator, R.id.artistListItemLabelTextView, R.id.artistListItemAvatarImageView, R.id.seperatorLabelTextView, R.id.artistListItemImageContainer, R.drawable.thumb_fallback, listableArtists);
        _listView.setAdapter(_adapter);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                if(_clicked == false) {
                    Object obj = parent.getItemAtPosition(position);
                    // Separator rows are not ArtistVO, open nothing and leave the guard unset.
                    if(obj instanceof ArtistVO) {
                        _clicked = true;
                        ArtistVO artist = (ArtistVO) parent.getItemAtPosition(position);
                        _startArtistActivity(artist);
                    }
                }
            }
        });

        // This check comes before the preferences are read, so an id found below is opened on the
        // following call rather than against the data already shown here.
        if(_artistFromPushId != null) {
            ProgramManager programManager = (ProgramManager) FestivalApplication.getProgramManager();
            // The lookup may return null for an unknown id; in that case nothing opens, but the id
            // is still cleared.
            ArtistVO launchItem = (ArtistVO) programManager.getProgramData().getArtistById(_artistFromPushId);
            if(launchItem != null) {
                _startArtistActivity(launchItem);
            }
            _artistFromPushId = null;
        }

        SharedPreferences shared = getActivity().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        String pushType = (shared.getString(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_TYPE, ""));
        String pushId = (shared.getString(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_ITEM_ID, ""));

        // Both keys default to an empty string, so a missing preference never matches, and the
        // type must equal "artist" exactly.
        if(pushType.equals("artist") && !pushId.equals("")) {
            _artistFromPushId = pushId;
            _reloadData(true);

            // Removing both keys makes each launch request act only once; commit writes the change
            // synchronously.
            SharedPreferences.Editor edtior = shared.edit();
            edtior.remove(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_ITEM_ID);
            edtior.remove(FestivalMainFragmentActivity.PREFERENCE_ON_LAUNCH_TYPE);
            edtior.commit();
        }
    }

    public void reload()
    {
        // Requests a reload with the same true argument that the launch-request path uses.
        _reloadData(true);
    }

    protected void _startArtistActivity(ArtistVO artist)
    {
        Intent intent = new Intent(getActivity(), ArtistDetailActivity.class);
        // Only the artist id travels in the intent, under ArtistDetailActivity.EXTRA_ARTIST_ID.
        intent.putExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, artist.getId());
        startActivity(intent);
    }

    public void emptySearchField()
    {
        // The field stays null until _displayArtists has run, so before the list is shown this
        // does nothing.
        if(_artistsEditText != null) {
            _artistsEditText.setText("");
        }
    }

    @Override
    public void onDestroy()
    {
        // Clearing the text fires the watcher with an empty keyword, which resets the adapter
        // filter before the fragment goes away.
        emptySearchField();
        super.onDestroy();
    }

    private TextWatcher _editTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
            // Nothing here
        }

        @Override
        public void onTextChanged(CharSequence keyword, int start, int before, int count)
        {
            // Each keystroke re-runs the adapter filter with the whole current text.
            _adapter.getFilter().filter(keyword);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Nothing here
        }
    };

    // Handle keypress on Search Edit Text
    private TextView.OnEditorActionListener _editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Reacts to the keyboard Done action or a hardware Enter key; event is null for some
            // editor actions, hence the null check.
            if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                v.clearFocus();

                InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(_artistsEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Returning false leaves the event unconsumed, so default handling still runs.
            return false;
        }
    };
}
