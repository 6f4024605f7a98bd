/*
 * Answers whether the device has a connected network right now, reaching the connectivity service
 * through the application instance that LMP.getInstance() returns.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isInternetAvaliable() {
        ConnectivityManager manager =
                (ConnectivityManager) LMP.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the call gives null, so the result is false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
