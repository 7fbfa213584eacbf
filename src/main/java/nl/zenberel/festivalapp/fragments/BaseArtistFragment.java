/*
 * Base for screens that show one artist, picked by the artist id in the hosting activity's intent
 * under EXTRA_ARTIST_ID. onActivityCreated loads the feedback strings, then either displays the
 * artist from ArtistsManager at once or, when the artist list is not loaded yet, shows a progress
 * dialog. In that case it waits for the artists-loaded or load-failed local broadcast. Subclasses
 * draw through _displayArtist and may react to failure in _artistsLoadDidFail.
 */
package nl.zenberel.festivalapp.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.adapters.ImageListItem;
import nl.zenberel.festivalapp.managers.ArtistsManager;
import nl.zenberel.festivalapp.models.BaseArtistVO;

public class BaseArtistFragment extends Fragment {

    private String _artistId;
    private ProgressDialog _progressDialog;
    private String _feedbackLoadProgress;
    private String _feedbackLoadError;

    /**
     * Intent extra key that the hosting activity sets; a missing extra leaves _artistId null.
     */
    public static final String EXTRA_ARTIST_ID = "extraArtistId";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        _artistId = getActivity().getIntent().getStringExtra(EXTRA_ARTIST_ID);

        // The texts are set first, because the progress dialog shows the loading text.
        _setDefaults();

        _loadData();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Can be overridden to supply other feedback texts; it runs before any dialog is created.
     */
    protected void _setDefaults() {
        _feedbackLoadError = getResources().getString(R.string.defaultFeedbackLoadFailed);
        _feedbackLoadProgress = getResources().getString(R.string.defaultFeedbackLoadProgress);
    }

    protected BaseArtistVO _getArtist() {
        return ArtistsManager.getInstance().getArtist(_artistId);
    }

    private void _loadData() {
        ArtistsManager artistsManager = ArtistsManager.getInstance();

        // When hasArtists is false, _loadArtists checks getArtists again and displays at once if a
        // list exists; otherwise it waits for the broadcasts.
        if (artistsManager.hasArtists()) {
            BaseArtistVO artist = _getArtist();
            _displayArtist(artist);
        } else {
            _loadArtists();
        }
    }

    private void _loadArtists() {
        ArrayList<? extends ImageListItem> artists = ArtistsManager.getInstance().getArtists();

        // A null list means the artists are not loaded yet; this branch starts no load and only
        // waits.
        if (artists == null) {
            _createProgressDialog();
            _addListeners();
        } else {
            BaseArtistVO artist = _getArtist();
            _displayArtist(artist);
        }
    }

    @Override
    public void onDestroyView() {
        // The listeners and the dialog go with the view; onActivityCreated sets them up again.
        _removeListeners();
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    protected void _addListeners() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_artistsLoadDidFinishReceiver,
                new IntentFilter(ArtistsManager.ARTISTS_LOAD_DID_FINISH_INTENT));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_artistsLoadDidFailReceiver,
                new IntentFilter(ArtistsManager.ARTISTS_LOAD_DID_FAIL_ITENT));
    }
    protected void _removeListeners() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_artistsLoadDidFinishReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_artistsLoadDidFailReceiver);
    }

    protected void _createProgressDialog() {
        // Indeterminate dialog with no title; it cannot be cancelled until a failure makes it
        // cancelable.
        _progressDialog = ProgressDialog.show(getActivity(), "", _feedbackLoadProgress, true);
    }

    /*
     * Hooks.
     */
    protected void _displayArtist(BaseArtistVO artist) {

    }

    /**
     * The default success hook re-reads the artist now that the list is loaded and displays it.
     */
    protected void _artistsLoadDidFinish() {
        BaseArtistVO artist = _getArtist();
        _displayArtist(artist);
    }

    protected void _artistsLoadDidFail() {

    }

    private BroadcastReceiver _artistsLoadDidFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both listeners are removed first, so only one result of the load is handled.
            _removeListeners();
            _progressDialog.dismiss();
            _artistsLoadDidFinish();
        }
    };

    private BroadcastReceiver _artistsLoadDidFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            _removeListeners();
            _progressDialog.setMessage(_feedbackLoadError);
            // The failure stays in view until the user closes the dialog.
            _progressDialog.setCancelable(true);
            _artistsLoadDidFail();
        }
    };

}
