// Stand-in for the Facebook SDK's initialiser, called as h.a(Context) (sign-in service, not served): nothing to set up.
package com.facebook;

import android.content.Context;

public class h {
    public static void a(Context context) {}
}
