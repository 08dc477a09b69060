// Stand-in for AdMob's RewardItem (ad service).
package com.google.android.gms.ads.reward;

public class RewardItem {}
