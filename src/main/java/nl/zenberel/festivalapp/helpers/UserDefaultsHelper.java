/*
 * Stores and reads the signed-in Facebook account's id, access token, name and email in a private
 * SharedPreferences file whose name comes from GeneralVariables. The device id, type and token
 * getters return fixed strings and touch no storage. Each Facebook getter returns null until
 * setFacebookDetails has written its key.
 */
package nl.zenberel.festivalapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.general.GeneralVariables;

public class UserDefaultsHelper {
	private static final String FACEBOOK_ID_KEY = "facebookId";
	private static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebookAccessToken";
	private static final String FACEBOOK_NAME_KEY = "facebookName";
	private static final String FACEBOOK_EMAIL_KEY = "facebookEmail";
	
	/**
	 * The preferences are looked up again on every call rather than held in a field.
	 */
	private static SharedPreferences _getSharedPreferences() {
		Context context = FestivalApplication.getAppContext();
        return context.getSharedPreferences(GeneralVariables.getUserPreferencesFile(), Context.MODE_PRIVATE);
	}
	
	public static String getDeviceId() {
		return "tempDeviceId";
	}
	
	public static String getDeviceType() {
		return "2";
	}
	public static String getDeviceToken() {
		return "tempDeviceToken";
	}
	
	public static String getFacebookId() {
		return _getSharedPreferences().getString(FACEBOOK_ID_KEY, null);
	}
	
	public static String getFacebookAccessToken() {
		return _getSharedPreferences().getString(FACEBOOK_ACCESS_TOKEN_KEY, null);
	}
	
	public static String getFacebookName() {
		return _getSharedPreferences().getString(FACEBOOK_NAME_KEY, null);
	}
	
	public static String getFacebookEmail() {
		return _getSharedPreferences().getString(FACEBOOK_EMAIL_KEY, null);
	}
	
	/**
	 * All four values go through one editor and are saved with commit, which writes synchronously
	 * on the calling thread. Passing null for a value removes that key.
	 */
	public static void setFacebookDetails(String facebookId, String accessToken, String name, String email) {
		SharedPreferences.Editor prefEditor = _getSharedPreferences().edit();
		prefEditor.putString(FACEBOOK_ID_KEY, facebookId);
		prefEditor.putString(FACEBOOK_ACCESS_TOKEN_KEY, accessToken);
		prefEditor.putString(FACEBOOK_NAME_KEY, name);
		prefEditor.putString(FACEBOOK_EMAIL_KEY, email);
		prefEditor.commit();
	}
}
