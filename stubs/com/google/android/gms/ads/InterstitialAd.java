// Stand-in for AdMob's InterstitialAd (ad service): loads when asked, shown it closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener l;
    private boolean loaded;

    public InterstitialAd(Context c) {}

    /**
     * The id is ignored here, while AdMob's own loadAd throws if no ad unit id was set.
     */
    public void setAdUnitId(String id) {}

    public void setAdListener(AdListener l) { this.l = l; }

    public void loadAd(AdRequest r) {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    /** Is an ad loaded. */
    public boolean a() { return loaded; }

    /** Shows the loaded ad: the listener hears it closed. */
    public void b() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> { if (l != null) l.c(); });
    }
}
