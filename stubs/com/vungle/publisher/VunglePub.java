// Stand-in for Vungle's VunglePub (ad service): one per process; a played ad completes, then a new one is playable.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static VunglePub instance;
    private EventListener[] ls = {};
    private boolean playable;

    public static VunglePub getInstance() {
        if (instance == null) instance = new VunglePub();
        return instance;
    }

    /**
     * The app id is ignored, and an ad is playable at once with nothing downloaded.
     */
    public void init(Context c, String appId) { set(true); }

    public void setEventListeners(EventListener... l) { ls = l; }

    public boolean isAdPlayable() { return playable; }

    public void playAd() {
        // Returns silently here, while Vungle reports onAdUnavailable when no ad can play.
        if (!playable) return;
        set(false);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventListener l : ls) l.onAdStart();
            for (EventListener l : ls) l.onAdEnd(true, false);
            set(true);
        });
    }

    private void set(boolean p) {
        playable = p;
        for (EventListener l : ls) l.onAdPlayableChanged(p);
    }
}
