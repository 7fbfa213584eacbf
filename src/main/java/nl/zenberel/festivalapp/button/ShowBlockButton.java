/*
 * Draws one show as a labelled block whose background and text color mark whether the show is a
 * favorite, and forwards clicks with the show id to an optional listener. The starting favorite
 * state is read from PersonalProgramManager in the constructor. After that, while the button is
 * attached to a window, the programme-changed local broadcast for the same show id keeps it
 * current. A touch listener tints the background while a finger is down and does not consume the
 * event, so the click listener still fires.
 */
package nl.zenberel.festivalapp.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import nl.zenberel.festivalapp.interfaces.IShowBlockButtonListener;
import nl.zenberel.festivalapp.managers.PersonalProgramManager;

public class ShowBlockButton extends Button {

	private IShowBlockButtonListener _showBlockListener;
	private String _showId;
	private int _resourceNormal;
	private int _resourceFavorited;
	private int _textColorNormal;
	private int _textColorFavorited;

	@SuppressWarnings("deprecation")
	public ShowBlockButton(Context context, String showId, String label, int resourceStateNormal, int resourceStateFavorited, int textColorNormal, int textColorFavorited, Typeface font){
		super(context);
		_showId = showId;
		_resourceNormal = resourceStateNormal;
		_resourceFavorited = resourceStateFavorited;
		_textColorNormal = textColorNormal;
		_textColorFavorited = textColorFavorited;
		
		// Clearing the transformation method shows the label exactly as given, without a theme
		// text transformation such as all caps.
		this.setTransformationMethod(null);		
		this.setBackgroundResource(resourceStateNormal);
		this.setIncludeFontPadding(false);
		this.setMaxLines(2);
		this.setPadding(6, 6, 6, 6);
		// A null font falls back to the sans-serif typeface.
		this.setTypeface(font == null ? Typeface.SANS_SERIF : font);
		this.setLineSpacing(2, 1);
		this.setGravity(Gravity.LEFT);
		this.setText(label);		
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		
		// Click listener
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks before setShowBlockListener is called are ignored.
				if (_showBlockListener != null) {
					_showBlockListener.onShowBlockButtonClick((ShowBlockButton) view, _showId);
				}
			}
		});
		
		this.setOnTouchListener(new OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
			     switch (event.getAction()) {
			     case MotionEvent.ACTION_DOWN:
			    	 v.getBackground().setColorFilter(0xE0AAAAAA,PorterDuff.Mode.SRC_ATOP);  //gives the button a 'see-through' effect.
			         v.invalidate();
			         break;
			     // Every action other than DOWN, including MOVE and CANCEL, clears the tint, so it
			     // lasts only until the finger moves or lifts.
			     case MotionEvent.ACTION_UP:
			     default:
			         v.getBackground().clearColorFilter();
			         v.invalidate();
			         break;
			     }            
			     // Returning false leaves the event unconsumed, so normal press handling and the
			     // click listener still run.
			     return false;
			}
		 });
		
		// getFavoriteForShowId must return a non-null value, since setFavoriteState unboxes it.
		Boolean favorited = PersonalProgramManager.getInstance().getFavoriteForShowId(_showId);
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
	 * Background and text color switch together, so favorite state is always shown by both.
	 */
	public void setFavoriteState(Boolean favorited){
		this.setBackgroundResource(favorited ? _resourceFavorited : _resourceNormal);
		this.setTextColor(favorited ? _textColorFavorited : _textColorNormal);
	}
	
	
	public void setShowBlockListener(IShowBlockButtonListener pShowBlockListener) {
		_showBlockListener = pShowBlockListener;
	}

	private BroadcastReceiver _personalProgramDidChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             String updatedShowId = intent.getStringExtra("showId");
             Boolean favorited = intent.getBooleanExtra("favorited", false);
             
             if(TextUtils.equals(updatedShowId, _showId)){
            	 setFavoriteState(favorited);
             }
        }
	};
}
