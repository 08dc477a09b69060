// Stand-in for AdMob's MobileAds (ad service).
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void a(Context c) {}

    public static RewardedVideoAd b(Context c) { return new RewardedVideoAd(); }
}
