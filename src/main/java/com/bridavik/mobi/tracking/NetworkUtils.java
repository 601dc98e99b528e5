/*
 * An enum singleton that reports whether the device has an active, connected network. A missing
 * ConnectivityManager and the absence of any active network both count as offline.
 */
package com.bridavik.mobi.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkUtils {
    INSTANCE;

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
