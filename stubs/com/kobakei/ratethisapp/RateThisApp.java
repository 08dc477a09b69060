// Stand-in for the RateThisApp prompt (not served), own code: counts launches and days, asks when due.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class RateThisApp {
    /** Prompt callback: yes, no, later. */
    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    /** Prompt config: thresholds and text resource ids (0: none). */
    public static class Config {
        final int days, launches;
        int title, message, yes = android.R.string.ok, no = android.R.string.no, later = android.R.string.cancel;

        public Config(int installDays, int launchTimes) { days = installDays; launches = launchTimes; }

        public void setTitle(int id) { title = id; }

        public void setMessage(int id) { message = id; }

        public void setYesButtonText(int id) { yes = id; }

        public void setNoButtonText(int id) { no = id; }

        public void setCancelButtonText(int id) { later = id; }
    }

    static Config config;
    static Callback callback;

    static SharedPreferences prefs(Context c) { return c.getSharedPreferences("rate_prompt", 0); }

    /** Counts this launch; remembers the first launch date. */
    public static void onStart(Context c) {
        SharedPreferences p = prefs(c);
        SharedPreferences.Editor e = p.edit().putInt("launches", p.getInt("launches", 0) + 1);
        if (!p.contains("date")) e.putLong("date", System.currentTimeMillis());
        e.apply();
    }

    /** Shows the prompt when due. */
    public static void showRateDialogIfNeeded(Context c) {
        // Returns nothing, while the library's version returns whether the prompt was shown.
        SharedPreferences p = prefs(c);
        Config k = config != null ? config : new Config(7, 10);
        if (p.getBoolean("stop", false) || p.getInt("launches", 0) < k.launches
                || System.currentTimeMillis() - p.getLong("date", 0) < k.days * 86400000L) return;
        new AlertDialog.Builder(c)
                .setTitle(text(c, k.title))
                .setMessage(text(c, k.message))
                .setPositiveButton(text(c, k.yes), (x, w) -> {
                    // Only stops further prompts, while the library also opens the app's store
                    // page on this button.
                    stopRateDialog(c);
                    if (callback != null) callback.onYesClicked();
                })
                .setNegativeButton(text(c, k.no), (x, w) -> {
                    stopRateDialog(c);
                    if (callback != null) callback.onNoClicked();
                })
                .setNeutralButton(text(c, k.later), (x, w) -> {
                    prefs(c).edit().putInt("launches", 0).putLong("date", System.currentTimeMillis()).apply();
                    if (callback != null) callback.onCancelClicked();
                })
                .show();
    }

    /**
     * An id of 0 gives no text here, while the library falls back on its own default strings.
     */
    private static CharSequence text(Context c, int id) { return id == 0 ? null : c.getText(id); }

    public static void init(Config c) { config = c; }

    public static void setCallback(Callback c) { callback = c; }

    /** Stops asking for good. */
    public static void stopRateDialog(Context c) { prefs(c).edit().putBoolean("stop", true).apply(); }
}
