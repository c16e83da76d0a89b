/*
 * Reports the current network type as a display string, read from the connectivity service.
 */
package com.valnelix.org.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "Wifi", "Mobile data" or "Not connected to Internet", from the active network.
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that exists but is not connected, or one that is neither Wi-Fi nor mobile
        // (such as Ethernet), falls through to the not-connected text.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return "Wifi";
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "Mobile data";
            }
        }
        return "Not connected to Internet";
    }
}
