// Stand-in for AdMob's AdMobAdapter (ad service): only named as a class.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
