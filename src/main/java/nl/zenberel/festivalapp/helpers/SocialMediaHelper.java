package nl.zenberel.festivalapp.helpers;

import android.content.Intent;
import android.net.Uri;

import nl.zenberel.festivalapp.app.FestivalApplication;

public class SocialMediaHelper {

	/**
	 * Opens the web tweet composer with the message filled in.
	 */
	public static void tweetMessage(String message) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FestivalApplication.getAppContext().startActivity(intent);
	}
}
