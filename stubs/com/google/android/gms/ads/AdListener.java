// Stand-in for AdMob's AdListener (ad service): c() is "ad closed".
package com.google.android.gms.ads;

public abstract class AdListener {
    public void c() {}
}
