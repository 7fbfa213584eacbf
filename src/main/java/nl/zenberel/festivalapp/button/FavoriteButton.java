/*
 * Shows whether one show is a favorite as one of two background drawables, kept in step with the
 * personal programme. setShowId ties the button to a show. While attached to a window, the button
 * listens for the programme-changed local broadcast and updates only when the broadcast's showId
 * matches its own. The constructor sets the starting look from its argument, and the button has no
 * click handling of its own.
 */
package nl.zenberel.festivalapp.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Button;

import nl.zenberel.festivalapp.managers.PersonalProgramManager;

public class FavoriteButton extends Button {
	
	private String _showId;
	private int _resourceNormal;
	private int _resourceFavorited;
	
	public FavoriteButton(Context context, int resourceNormal, int resourceFavorited, Boolean favorited){
		super(context);
		_resourceNormal = resourceNormal;
		_resourceFavorited = resourceFavorited;
		
		setFavoriteState(favorited);		
	} 
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listens only while on screen, so a closed screen does not keep the button.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(_personalProgramDidChangeReceiver,
            new IntentFilter(PersonalProgramManager.PERSONAL_PROGRAMME_DID_CHANGE_INTENT));
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_personalProgramDidChangeReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * favorited must not be null, since it is unboxed in the conditional.
	 */
	public void setFavoriteState(Boolean favorited){
		this.setBackgroundResource(favorited ? _resourceFavorited : _resourceNormal);
	}
	
	/**
	 * Until this is called _showId is null, and TextUtils.equals then matches only broadcasts that
	 * carry no showId extra.
	 */
	public void setShowId(String showId){
		_showId = showId;
	}

	private BroadcastReceiver _personalProgramDidChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             String updatedShowId = intent.getStringExtra("showId");
             // A missing favorited extra reads as false, so a matching broadcast without it shows
             // the normal drawable.
             Boolean favorited = intent.getBooleanExtra("favorited", false);
             
             if(TextUtils.equals(updatedShowId, _showId)){
            	 setFavoriteState(favorited);
             }
        }
	};
}
