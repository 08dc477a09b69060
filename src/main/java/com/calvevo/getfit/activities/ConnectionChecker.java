/*
 * Asks Android's connectivity service whether the device has a network in the connected state, and
 * holds the Context it was built with for every later check.
 */
package com.calvevo.getfit.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {

    Context context;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    /**
     * True when the device has an active network that is connected.
     */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A device with no active network gets null from getActiveNetworkInfo, which is reported
        // as not connected.
        return network != null && network.isConnected();
    }
}
