// Stand-in for AdMob's RewardedVideoAd (ad service): loads when asked; shown it opens, starts, rewards, closes.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener l;
    private boolean loaded;

    /** Is an ad loaded. */
    public boolean a() { return loaded; }

    public void a(RewardedVideoAdListener l) { this.l = l; }

    public void a(String unitId, AdRequest r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (l != null) l.a();
        });
    }

    /** Shows the loaded ad. */
    public void b() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            l.b();
            l.c();
            l.a(new RewardItem());
            l.d();
        });
    }
}
