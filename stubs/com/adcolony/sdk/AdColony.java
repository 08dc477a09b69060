// Stand-in for the AdColony SDK (ad service): after configure a request is filled, else not filled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    static String app;
    static AdColonyRewardListener reward;

    /** Configure with the app id and its zone. */
    public static void configure(Activity a, String appId, String zoneId) { app = appId; }

    public static void setRewardListener(AdColonyRewardListener l) { reward = l; }

    /** Request an ad for the zone: filled on the main thread when configured. */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener l) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (app != null) l.onRequestFilled(new AdColonyInterstitial(l));
            else l.onRequestNotFilled(new AdColonyZone(zoneId));
        });
    }
}
