// Stand-in for AdColony's AdColonyRewardListener (ad service).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
