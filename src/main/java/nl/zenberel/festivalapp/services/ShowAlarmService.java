/*
 * Posts a notification handed over in the start intent, then stops itself for that start; binding
 * is not supported.
 */
package nl.zenberel.festivalapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import nl.zenberel.festivalapp.app.FestivalApplication;

/**
 * ShowAlarmService posts the show notification passed in the start intent.
 * 
 */
public class ShowAlarmService extends Service {

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context appContext = FestivalApplication.getAppContext();

		Bundle bundle = intent.getExtras();
		Notification notification = (Notification) bundle.get( "notification");
		// The show id arrives as a String: "12" posts under id 12, and a later post for the same
		// id replaces it; non-numeric text throws NumberFormatException.
		int showId = Integer.parseInt( bundle.getString("showId"));

		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify( showId, notification);
		// The notification is posted, so this start's work is done.
		stopSelf(startId);

		// Not sticky, so a killed service is not recreated just to repeat this post.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
