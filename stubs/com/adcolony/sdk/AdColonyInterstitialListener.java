// Stand-in for AdColony's AdColonyInterstitialListener (ad service).
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void a(AdColonyInterstitial ad); // filled

    public void a(AdColonyZone zone) {}               // not filled

    public void b(AdColonyInterstitial ad) {}         // opened

    public void c(AdColonyInterstitial ad) {}         // closed

    public void d(AdColonyInterstitial ad) {}         // expiring
}
