// Stand-in for Google Analytics' hit-data base class m: what ll needs.
package com.google.android.gms.analytics;

public abstract class m {
    public abstract void a(m other);

    /** The map (or any value) as a string. */
    public static String a(Object o) { return String.valueOf(o); }
}
