// Stand-in for Facebook app events (sign-in service, not served): logs nothing.
package com.facebook.appevents;

import android.app.Activity;

public class AppEventsLogger {
    /**
     * Facebook's own activateApp records an app-activation event.
     */
    public static void activateApp(Activity activity) {}
}
