// Stand-in for Facebook app events, called as a(Activity) to log activation (sign-in service, not served): logs nothing.
package com.facebook.appevents;

import android.app.Activity;

public class AppEventsLogger {
    public static void a(Activity activity) {}
}
