// Stand-in for AdMob's RewardedVideoAdListener (ad service).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void a();            // loaded
    void a(int error);   // failed to load
    void b();            // opened
    void c();            // started
    void d();            // closed
    void e();            // left the app
    void a(RewardItem r); // rewarded
}
