// Stand-in for Vungle's EventListener (ad service).
package com.vungle.publisher;

public interface EventListener {
    void onAdStart();

    void onAdEnd(boolean isComplete, boolean isCTA);

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean playable);
}
