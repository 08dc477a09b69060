// Stand-in for Twitter Kit's logger (sign-in service, not served).
package com.twitter.sdk.android.core;

public class DefaultLogger {
    /**
     * The level is dropped and nothing is logged, while Twitter Kit logs to Logcat at that level.
     */
    public DefaultLogger(int logLevel) {}
}
