/*
 * Permission name strings for cloud-to-device messaging and map data, scoped to this app's
 * package.
 */
package nl.norvelio.android.Norvelio;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "nl.norvelio.android.Norvelio.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "nl.norvelio.android.Norvelio.permission.MAPS_RECEIVE";
	}
}
