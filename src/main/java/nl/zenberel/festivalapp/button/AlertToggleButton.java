/*
 * Shows whether alerts are on as one of two background drawables, and asks the notifications
 * manager to toggle alerts on each click. The click never changes the drawable itself. The look
 * follows the ALERTS_TOGGLED local broadcast, which the button hears only while attached to a
 * window, so the starting look comes from the constructor argument.
 */
package nl.zenberel.festivalapp.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import nl.zenberel.festivalapp.managers.LocalNotificationsManager;

public class AlertToggleButton extends Button{
	private int _resourceNormal;
	private int _resourceSelected;
	
	/**
	 * selected must not be null, because it is unboxed when passed to _setSelectedState's boolean
	 * parameter.
	 */
	public AlertToggleButton(Context context, int resourceNormal, int resourceSelcted, Boolean selected){
		super(context);
		_resourceNormal = resourceNormal;
		_resourceSelected = resourceSelcted;
		
		_setSelectedState(selected);
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalNotificationsManager.getInstance().toggleAlerts();
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listens only while on screen, so a closed screen does not keep the button.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(_alertsToggledReceiver,
            new IntentFilter(LocalNotificationsManager.ALERTS_TOGGLED));
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_alertsToggledReceiver);
		super.onDetachedFromWindow();
	}

	private void _setSelectedState(boolean favorited){
		this.setBackgroundResource(favorited ? _resourceSelected : _resourceNormal);
	}
	
	private BroadcastReceiver _alertsToggledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             // A broadcast without the enabled extra counts as disabled and shows the normal
             // drawable.
             boolean enabled = intent.getBooleanExtra("enabled", false);
             _setSelectedState(enabled);
        }
	};
}
