/*
 * Reports whether the device has a connected active network, using the application context so that
 * no screen is needed.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

public class Reachability {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppgradeApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
