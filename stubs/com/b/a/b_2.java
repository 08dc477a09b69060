// Stand-in for the rate-this-app prompt (not served), own code: counts launches and days, asks when due.
package com.b.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class b_2 {
    /** Prompt callback: yes, no, later. */
    public interface a_2 {
        void a();

        void b();

        void c();
    }

    /** Prompt config: thresholds and text resource ids (0: none). */
    public static class b_3 {
        final int days, launches;
        int title, message, yes = android.R.string.ok, no = android.R.string.no, later = android.R.string.cancel;

        public b_3(int installDays, int launchTimes) { days = installDays; launches = launchTimes; }

        public void a(int id) { title = id; }

        public void b(int id) { message = id; }

        public void c(int id) { yes = id; }

        public void d(int id) { no = id; }

        public void e(int id) { later = id; }
    }

    static b_3 config;
    static a_2 callback;

    static SharedPreferences prefs(Context c) { return c.getSharedPreferences("rate_prompt", 0); }

    /** Counts this launch; remembers the first launch date. */
    public static void a(Context c) {
        SharedPreferences p = prefs(c);
        SharedPreferences.Editor e = p.edit().putInt("launches", p.getInt("launches", 0) + 1);
        if (!p.contains("date")) e.putLong("date", System.currentTimeMillis());
        e.apply();
    }

    /** Shows the prompt when due. */
    public static void b(Context c) {
        SharedPreferences p = prefs(c);
        b_3 k = config != null ? config : new b_3(7, 10);
        if (p.getBoolean("stop", false) || p.getInt("launches", 0) < k.launches
                || System.currentTimeMillis() - p.getLong("date", 0) < k.days * 86400000L) return;
        new AlertDialog.Builder(c)
                .setTitle(text(c, k.title))
                .setMessage(text(c, k.message))
                .setPositiveButton(text(c, k.yes), (x, w) -> {
                    d(c);
                    if (callback != null) callback.a();
                })
                .setNegativeButton(text(c, k.no), (x, w) -> {
                    d(c);
                    if (callback != null) callback.b();
                })
                .setNeutralButton(text(c, k.later), (x, w) -> {
                    prefs(c).edit().putInt("launches", 0).putLong("date", System.currentTimeMillis()).apply();
                    if (callback != null) callback.c();
                })
                .show();
    }

    private static CharSequence text(Context c, int id) { return id == 0 ? null : c.getText(id); }

    public static void a(b_3 c) { config = c; }

    public static void a(a_2 c) { callback = c; }

    /** Stops asking for good. */
    public static void d(Context c) { prefs(c).edit().putBoolean("stop", true).apply(); }
}
