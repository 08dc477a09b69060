/*
 * Robolectric tests of MainActivity for a signed-in user: step detection from simulated
 * accelerometer samples, the tap-down counter shown in seven ticker digits and kept under the
 * counter preference, and the boost, mega and giant rewarded-video buttons. It also checks that
 * opening the profile or money screen shows an interstitial on every third tap. Simulated time is
 * moved on by idling the main looper, and each walk sample also advances the clock.
 */
package com.calvevo.getfit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyRewardListener;
import com.calvevo.getfit.AppTest;
import com.calvevo.getfit.R;
import com.calvevo.getfit.model.UserInfo;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseUser;
import com.robinhood.ticker.TickerView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class MainActivityTest extends AppTest {

    /**
     * Ids of the seven TickerViews, most significant digit first, whose texts together form the
     * counter.
     */
    private static final int[] DIGITS = {R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5, R.id.n6, R.id.n7};

    /** The main screen as the app opens it for a signed-in user, on a phone with an accelerometer; nothing posted has run yet. */
    private MainActivity start() {
        return screen().get();
    }

    private ActivityController<MainActivity> screen() {
        // An accelerometer is registered before the activity is built, so the activity finds one
        // when it sets up its sensor listener.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Moves the main looper's clock on and runs everything that falls due in that time.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Walks the given number of steps, two a second, with the phone in a pocket (50 Hz samples). */
    private static void walk(MainActivity activity, int steps) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each step takes 25 samples 20 ms apart, or 0.5 s. The sine's period is also 25 samples,
        // so each step is one peak about 3 m/s² above the mean, well over 1.5, followed by a fall
        // below the mean that re-arms the counter.
        for (int i = 0; i < steps * 25; i++) {
            float vertical = (float) (9.81 + 3 * Math.sin(4 * Math.PI * i / 50));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setValues(new float[] {0.3f, vertical, 0.5f})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos())
                    .build());
            // Advancing by 20 ms between samples keeps the timestamps 20 ms apart and lets posted
            // work run.
            advance(20);
        }
    }

    private static String counter(MainActivity activity) {
        StringBuilder shown = new StringBuilder();
        for (int id : DIGITS) {
            // Each ticker shows a single digit, so the joined text is the counter padded to seven
            // digits.
            shown.append(((TickerView) activity.findViewById(id)).getText());
        }
        return shown.toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void walkingAddsStepsLowersTheCounterAndShowsStepsAndCredits() {
        FirebaseUser user = signedInUser(199_990);
        ActivityController<MainActivity> screen = screen();
        MainActivity activity = screen.get();
        idle();
        // No counter preference is seeded in this test, and the screen shows 1,000,000.
        assertEquals("1000000", counter(activity));

        walk(activity, 6);
        // The two seconds let the posted save of the new step total finish before the record is
        // read.
        advance(2000);

        UserInfo info = read(userRef(user), UserInfo.class);
        assertEquals(199_996, info.getSteps());
        assertEquals(199_996, info.getOld_steps());
        assertEquals("199996\n" + activity.getString(R.string.foot_steps), text(activity, R.id.stepsTV));
        assertEquals("1.99", text(activity, R.id.amountTV)); // 1.99996 credits, floored
        // a text without its own font is drawn in the app's default one
        assertSame(TypefaceUtils.load(activity.getAssets(), "Roboto-Bold.ttf"),
                ((TextView) activity.findViewById(R.id.stepsTV)).getTypeface());
        // Six steps lower the counter from 1,000,000 to 999,994, shown zero-padded and also stored
        // in the preferences.
        assertEquals("0999994", counter(activity));
        assertEquals(999_994, prefs.getInt("counter", 0));

        // steps detected before the last one is saved all count
        activity.onStepTick(0);
        activity.onStepTick(0);
        activity.onStepTick(0);
        idle();
        assertEquals(199_999, read(userRef(user), UserInfo.class).getSteps());

        // a closed screen stops listening to the accelerometer
        screen.pause().stop().destroy();
        // Tearing the screen down through pause, stop and destroy must remove the activity as a
        // sensor listener.
        assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));
    }

    @Test
    public void tapLowersTheKeptCounterAndAtZeroItResetsWithBonusSteps() {
        FirebaseUser user = signedInUser(1000);
        // A counter of 2 means that the second tap reaches zero.
        prefs.edit().putInt("counter", 2).commit();
        MainActivity activity = start();
        idle();
        assertEquals("0000002", counter(activity));

        click(activity, R.id.centerImage);
        idle();
        assertEquals("0000001", counter(activity));
        assertEquals(1, prefs.getInt("counter", 0));

        click(activity, R.id.centerImage);
        // Five seconds let the delayed reset at zero run. Afterwards the counter is back at
        // 1,000,000 and the record is one million steps above the 1,000 it started with.
        advance(5000);
        assertEquals("1000000", counter(activity));
        assertEquals(1_000_000, prefs.getInt("counter", 0));
        assertEquals(1_001_000, read(userRef(user), UserInfo.class).getSteps());
        assertEquals("1001000\n" + activity.getString(R.string.foot_steps), text(activity, R.id.stepsTV));
    }

    @Test
    public void rewardedBoostDoublesStepsForTwentySeconds() throws Exception {
        FirebaseUser user = signedInUser(1000);
        MainActivity activity = start();
        idle();

        click(activity, R.id.boostLN); // the video plays, rewards and closes
        idle();
        advance(1000);
        // The boost countdown starts at 20 seconds, so one second in it reads 19.
        assertEquals("00 : 19", text(activity, R.id.boostTV));
        for (int id : new int[] {R.id.boostRL, R.id.megaRL, R.id.giantRL, R.id.megaLN}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        walk(activity, 2);
        // With the boost on, each of the 2 steps counts twice: 1,000 + 4 = 1,004, and the counter
        // drops by 4.
        assertEquals(1004, read(userRef(user), UserInfo.class).getSteps());
        assertEquals("0999996", counter(activity));

        // Twenty more seconds run the countdown out, which re-enables the buttons.
        advance(20_000);
        assertEquals(activity.getString(R.string.boost_step), text(activity, R.id.boostTV));
        for (int id : new int[] {R.id.boostRL, R.id.megaRL, R.id.giantRL, R.id.megaLN}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        walk(activity, 1);
        // After the boost a step counts once again: 1,005, and the counter drops by one.
        assertEquals(1005, read(userRef(user), UserInfo.class).getSteps());
        assertEquals("0999995", counter(activity));

        // a later video closed before its reward changes nothing
        Field listener = RewardedVideoAd.class.getDeclaredField("l");
        listener.setAccessible(true);
        RewardedVideoAdListener ad = (RewardedVideoAdListener) listener.get(activity.rewardedVideoAd);
        ad.b();
        ad.d();
        advance(1000);
        assertEquals(activity.getString(R.string.boost_step), text(activity, R.id.boostTV));
        assertTrue(activity.findViewById(R.id.megaRL).isEnabled());
    }

    @Test
    public void megaRewardLowersTheCounterBy150NotBelowZero() throws Exception {
        signedInUser(1000);
        prefs.edit().putInt("counter", 200).commit();
        // The screen is only created and not started, which is the state in which a tap gets the
        // no_videos toast.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create();
        click(screen.get(), R.id.megaLN); // tapped before AdColony has filled a request
        assertEquals(screen.get().getString(R.string.no_videos), ShadowToast.getTextOfLatestToast());

        MainActivity activity = screen.start().resume().visible().get();
        click(activity, R.id.megaLN);
        advance(6000);
        // One reward lowers the counter by 150: 200 - 150 = 50.
        assertEquals("0000050", counter(activity));
        assertEquals(50, prefs.getInt("counter", 0));

        // a video closed before its reward changes nothing, and the next tap plays a new one
        Field reward = AdColony.class.getDeclaredField("reward");
        reward.setAccessible(true);
        AdColonyRewardListener listener = (AdColonyRewardListener) reward.get(null);
        // With the reward listener removed, the next ad plays without a reward reaching the app.
        // The saved listener is put back afterwards for the next tap.
        AdColony.setRewardListener(null);
        click(activity, R.id.megaLN);
        advance(6000);
        assertEquals("0000050", counter(activity));
        AdColony.setRewardListener(listener);

        click(activity, R.id.megaLN); // the next filled ad
        advance(6000);
        // Another 150 taken from 50 stops at 0 instead of going to -100. The default of -1 in the
        // preference read makes sure a missing key cannot pass as 0.
        assertEquals("0000000", counter(activity));
        assertEquals(0, prefs.getInt("counter", -1));
        assertBackground(activity, R.id.megaRL, R.drawable.mega_rl_drawable);
    }

    @Test
    public void giantRewardLowersTheCounterBy100() {
        signedInUser(1000);
        MainActivity activity = start();
        idle();

        click(activity, R.id.giantLN);
        // The second tap comes while the first video plays, so only one toast is shown in total.
        click(activity, R.id.giantLN); // none playable while the first plays
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.no_videos), ShadowToast.getTextOfLatestToast());

        advance(6000);
        // One giant reward takes 100 from 1,000,000.
        assertEquals("0999900", counter(activity));
        assertEquals(999_900, prefs.getInt("counter", 0));
        assertBackground(activity, R.id.giantRL, R.drawable.giant_rl_drawable);
    }

    private static void assertBackground(MainActivity activity, int id, int drawable) {
        // The background is compared by the resource id it was inflated from, which shows that the
        // button's drawable was restored.
        assertEquals(drawable, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
    }

    /**
     * Clicks the view and checks the next started activity: passing null means nothing may have
     * started, for example because an interstitial showed instead.
     */
    private static void tap(MainActivity activity, int id, Class<?> opens) {
        click(activity, id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (opens == null) {
            assertNull(started);
        } else {
            assertEquals(opens.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void profileAndMoneyOpenWithAnInterstitialEveryThirdTap() {
        signedInUser(1000);
        MainActivity activity = start();
        ShadowActivity screen = shadowOf(activity);
        // The banner ad is expected to have loaded during setup.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).loaded);

        tap(activity, R.id.profileIV, ProfileActivity.class);
        tap(activity, R.id.moneyIV, MoneyActivity.class);
        // Taps on profile and money count together, so the third tap of either shows the
        // interstitial.
        tap(activity, R.id.moneyIV, null); // third: the interstitial shows
        // Running a single task closes the ad, which then starts MoneyActivity. Stopping after
        // that one task keeps the next interstitial from finishing its load yet.
        shadowOf(Looper.getMainLooper()).runOneTask(); // it closes; the next one is still loading
        assertEquals(MoneyActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        tap(activity, R.id.profileIV, ProfileActivity.class);
        tap(activity, R.id.moneyIV, MoneyActivity.class);
        // The sixth tap would show an ad, but none has loaded, so the screen opens directly.
        tap(activity, R.id.profileIV, ProfileActivity.class); // sixth, with none loaded

        // Idling lets the interstitial reload finish, so the ninth tap shows it and the screen
        // opens once it closes.
        idle();
        tap(activity, R.id.moneyIV, MoneyActivity.class);
        tap(activity, R.id.moneyIV, MoneyActivity.class);
        tap(activity, R.id.profileIV, null); // ninth: the reloaded interstitial shows
        idle();
        assertEquals(ProfileActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }
}
