/*
 * Reports whether the device has a connected network, using the connectivity service of the
 * application context.
 */
package nl.zenberel.festivalapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import nl.zenberel.festivalapp.app.FestivalApplication;

public class NetworkUtil {

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FestivalApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline; a network that exists but is not
        // connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
