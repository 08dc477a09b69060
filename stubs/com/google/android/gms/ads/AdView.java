// Stand-in for AdMob's AdView (ad service): a blank banner view that notes its load request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public boolean loaded;

    public AdView(Context c) { super(c); }

    public AdView(Context c, AttributeSet a) { super(c, a); }

    /**
     * AdMob's own loadAd fetches an ad asynchronously and reports the outcome to the AdListener.
     */
    public void loadAd(AdRequest r) { loaded = true; }
}
