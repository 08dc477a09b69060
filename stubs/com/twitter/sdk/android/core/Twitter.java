// Stand-in for Twitter Kit's initialiser (sign-in service, not served): nothing to set up.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {}
}
