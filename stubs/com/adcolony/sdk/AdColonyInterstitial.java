// Stand-in for AdColony's AdColonyInterstitial (ad service): shown once, it opens, rewards and closes.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener l;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener l) { this.l = l; }

    /** Show; false when already shown. */
    public boolean show() {
        if (shown) return false;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onOpened(this);
            if (AdColony.reward != null) AdColony.reward.onReward(new AdColonyReward());
            l.onClosed(this);
        });
        return true;
    }
}
