/*
 * Both checks read the active network from the ConnectivityManager; the second also requires its
 * type to be Wi-Fi.
 */
package com.bridania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("deprecation")
public class Tools {
    /** 是否有可用的网络连接 */
    public static boolean IsConnectNet(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前是否连着 WiFi */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of any active network both come back as
        // null, which both callers treat as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
