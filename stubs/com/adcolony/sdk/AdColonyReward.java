// Stand-in for AdColony's AdColonyReward (ad service).
package com.adcolony.sdk;

public class AdColonyReward {}
