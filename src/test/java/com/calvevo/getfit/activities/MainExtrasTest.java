/*
 * Robolectric tests of MainActivity's side features: the share and rate buttons, the rate prompt
 * driven by the rate_prompt preferences, the tutorial showcase chain, and the reminder alarms and
 * their receivers' notifications. It also checks the one-off profile opening. A user is signed in
 * before each test and animation durations are set to zero. Screens are opened fresh with start(),
 * and time is moved on with pass or idle.
 */
package com.calvevo.getfit.activities;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevo.getfit.AlarmReceiver;
import com.calvevo.getfit.AlarmReceiver2;
import com.calvevo.getfit.AppTest;
import com.calvevo.getfit.R;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainExtrasTest extends AppTest {
    static final String STORE = "details?id=com.calvevo.getfit";

    @Before
    public void signIn() {
        signedInUser(100);
        // Animations end at once: the main screen's endless ones would otherwise run the clock on.
        ValueAnimator.setDurationScale(0f);
    }

    MainActivity start() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * Runs the main looper for the given number of milliseconds of simulated time.
     */
    static void pass(int ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    String s(int id) { return app.getString(id); }

    /**
     * Data URI of the next activity the screen started. It throws if nothing was started.
     */
    Uri opened(MainActivity a) { return shadowOf(a).getNextStartedActivity().getData(); }

    @Test
    public void shareAndRateButtons() {
        MainActivity a = start();
        a.findViewById(R.id.shareIV).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(s(R.string.share_desc) + "\nhttps://play.google.com/store/apps/" + STORE,
                share.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.rateIV).performClick();
        assertEquals(Uri.parse("market://" + STORE), opened(a));
        assertEquals(s(R.string.please), ShadowToast.getTextOfLatestToast());

        // No store app: the web page instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        a.findViewById(R.id.rateIV).performClick();
        assertEquals(web.getData(), opened(a));
    }

    /**
     * Runs pending work first, then looks through every dialog shown so far and returns the one
     * still showing with the rate title. It returns null when there is none.
     */
    AlertDialog prompt() {
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && s(R.string.rate_title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        return null;
    }

    /**
     * Preferences that hold the rate prompt's launch count and first-launch date.
     */
    SharedPreferences rated() { return app.getSharedPreferences("rate_prompt", 0); }

    /** Moves the first launch two days back. */
    void daysPass(int launches) {
        // The given number of launches is added to the stored count, so daysPass(0) moves only the
        // date. Absent values start from 0.
        SharedPreferences p = rated();
        p.edit().putInt("launches", p.getInt("launches", 0) + launches)
                .putLong("date", p.getLong("date", 0) - 2 * 86400000L).apply();
    }

    void answer(int button) {
        AlertDialog d = prompt();
        d.getButton(button).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void ratePrompt() {
        start();
        assertNull(prompt());
        daysPass(0);
        start(); // second launch: too few
        assertNull(prompt());
        // Third launch: the first launch is now two days back and the count is three.
        MainActivity a = start(); // third launch, days after the first: due under the app's 1 day / 3 launches
        AlertDialog d = prompt();
        assertEquals(s(R.string.rate_message), String.valueOf(shadowOf(d).getMessage()));
        assertEquals(s(R.string.agree), d.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(s(R.string.never), d.getButton(BUTTON_NEGATIVE).getText().toString());
        assertEquals(s(R.string.later), d.getButton(BUTTON_NEUTRAL).getText().toString());
        answer(BUTTON_NEUTRAL);
        assertNull(shadowOf(a).getNextStartedActivity());
        // After Later the prompt does not come on the very next launch. daysPass(5) then adds
        // enough days and launches for it to come again.
        start(); // later: not on the next launch, but again when due
        assertNull(prompt());
        daysPass(5);
        start();
        answer(BUTTON_NEGATIVE);
        daysPass(5);
        start(); // never: not again
        assertNull(prompt());

        // Clearing the prompt's preferences also clears the Never answer.
        rated().edit().clear().apply();
        daysPass(5);
        a = start();
        answer(BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://" + STORE), opened(a));
        daysPass(5);
        start();
        assertNull(prompt());
    }

    static Object field(Object o, String name) throws Exception {
        // Only fields declared on the object's own runtime class are found, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Titles of the showcases showing; with dismiss, the first one's button is clicked. */
    static List<String> showing(MainActivity a, boolean dismiss) throws Exception {
        List<String> titles = new ArrayList<>();
        ViewGroup content = a.findViewById(android.R.id.content);
        ShowcaseView first = null;
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ShowcaseView && ((ShowcaseView) content.getChildAt(i)).isShowing()) {
                if (first == null) first = (ShowcaseView) content.getChildAt(i);
                // The title is read from the private titleString of the view's textDrawer.
                titles.add(String.valueOf(field(field(content.getChildAt(i), "textDrawer"), "titleString")));
            }
        if (dismiss) first.findViewById(R.id.showcase_button).performClick();
        idle();
        return titles;
    }

    @Test
    public void tutorialChainOncePerInstall() throws Exception {
        MainActivity a = start();
        // At 1.8 s nothing shows yet. After 300 ms more, at 2.1 s, the first showcase is up.
        pass(1800);
        assertTrue(showing(a, false).isEmpty());
        pass(300); // two seconds after opening
        // The nine showcases come one at a time in this order. Each dismissal brings up the next,
        // and the last one leaves none.
        for (int t : new int[] {R.string.counterTitle, R.string.heartTitle, R.string.profileIVTitle,
                R.string.moneyIVTitle, R.string.stepsTVTitle, R.string.amountTVTitle, R.string.boostRLTtile,
                R.string.megaRLTitle, R.string.giantRLTitle})
            assertEquals(List.of(s(t)), showing(a, true));
        assertTrue(showing(a, false).isEmpty());

        a = start();
        // The second opening shows nothing even after 3 s, so the chain runs once per install.
        pass(3000);
        assertTrue(showing(a, false).isEmpty());
    }

    List<ScheduledAlarm> alarms() { return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms(); }

    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void remindersSetOnceAndPost() {
        start();
        List<String> seen = new ArrayList<>();
        // The alarms are copied first, because cancel removes entries from the list being looped
        // over.
        for (ScheduledAlarm alarm : new ArrayList<>(alarms())) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarm.triggerAtTime);
            // Each alarm is described as receiver, interval and, for daily ones, the hour and
            // minute it fires, for example ".AlarmReceiver 86400000 10:0".
            seen.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + " " + alarm.interval
                    + (alarm.interval == AlarmManager.INTERVAL_DAY ? " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) : ""));
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertEquals(3, seen.size());
        assertTrue(seen.toString(), seen.containsAll(List.of(".AlarmReceiver 86400000 10:0",
                ".AlarmReceiver 86400000 19:0", ".AlarmReceiver2 3600000")));
        start();
        // A second opening schedules no reminders again.
        assertTrue(alarms().isEmpty());

        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Notification n = posted();
        assertEquals(s(R.string.notif_description), String.valueOf(shadowOf(n).getContentText()));
        assertEquals(StartActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The daily receiver sets freecredits to 1, opens StartActivity from its notification and
        // leaves showBoosterCaseView at 0.
        assertEquals(1, prefs.getInt("freecredits", 0));
        assertEquals(0, prefs.getInt("showBoosterCaseView", 0));
    }

    @Test
    public void hourlyReminderShowsBoosterShowcaseThenVideo() throws Exception {
        new AlarmReceiver2().onReceive(app, new Intent(app, AlarmReceiver2.class));
        Notification n = posted();
        assertEquals(s(R.string.notif_description_hourly), String.valueOf(shadowOf(n).getBigText()));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivity a = start();
        // By the time the screen is open, showBoosterCaseView reads 0 while the boost showcase
        // shows.
        assertEquals(0, prefs.getInt("showBoosterCaseView", 0));
        assertEquals(List.of(s(R.string.boostRLTtile)), showing(a, true));
        // The boost text shows a running countdown such as "00 : 19".
        assertTrue(((TextView) a.findViewById(R.id.boostTV)).getText().toString().matches("00 : \\d\\d"));
    }

    @Test
    public void openProfileOnce() {
        // openProfile set to 1 makes the first opening start ProfileActivity. The second opening
        // starts nothing, so the flag is used once.
        prefs.edit().putInt("openProfile", 1).apply();
        MainActivity a = start();
        assertEquals(ProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = start();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
