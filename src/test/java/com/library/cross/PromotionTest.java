/*
 * Tests the promotion library against a local PromotionServer, which is started once for the class
 * on the port of the endpoint the app reads from its string store. The tests cover fetching with
 * password and refresh grants, showing promotions in turn in a full-screen dialog, counting views
 * and clicks, and the 90 s cycle on the main screen. Server counters add up across tests, so each
 * test reads baselines first and asserts differences. await and shown pump the main looper while
 * Picasso and HTTP threads work, and asked detects a new show when the library's layout field
 * changes.
 */
package com.library.cross;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.strings.store.StringStore;
import com.calvevo.getfit.AppTest;
import com.calvevo.getfit.R;
import com.calvevo.getfit.activities.MainActivity;
import com.calvevo.getfit.activities.StartActivity;
import com.squareup.picasso.Picasso;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import promotion.server.PromotionServer;
import retrofit.RestAdapter;

/** Job 21: promotions fetched at the app's start with OAuth tokens, shown and counted, and the 90 s cycle. */
public class PromotionTest extends AppTest {

    /** Up before each test's app is built, so the app's own first fetch reaches it. Counts add up over the class. */
    static PromotionServer server;

    @BeforeClass
    public static void startServer() {
        // Listening on the app's own endpoint port makes the app's requests reach this server.
        server = PromotionServer.start(URI.create(StringStore.get(4)).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startScreenShowsEachPromotionInTurnAndCountsViewsAndClicks() {
        int grants = server.passwordGrants(), refreshes = server.refreshGrants();
        int views1 = server.views(1), views3 = server.views(3), clicks1 = server.clicks(1), clicks3 = server.clicks(3);
        // Installing this package makes the library skip its promotion (id 2), so the turns go 1,
        // 3, 1, 3.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.waterlog";
        shadowOf(app.getPackageManager()).installPackage(installed);
        PromotionDialog lib = app.getLibrary();

        // StartActivity, past its once-a-process restart, asks for a show before the list has come.
        app.setCounter(1);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        Dialog dialog = shown(1);
        // The first fetch was refused without a token, then a single password grant was made and
        // no refresh.
        assertTrue(server.unauthorized() > 0);
        assertEquals(grants + 1, server.passwordGrants());
        assertEquals(refreshes, server.refreshGrants());
        assertEquals(MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(MATCH_PARENT, dialog.getWindow().getAttributes().height);
        assertTrue(lib.layout.getBackground() instanceof BitmapDrawable);
        await(() -> server.views(1) == views1 + 1);
        // The first dialog's install button is kept so it can be clicked after the second dialog
        // has closed.
        Button firstInstall = lib.installButton;

        // The installed app (id 2) is left out. Asked twice before its background has come, the
        // next shows once, over the first; close only closes.
        Picasso.with(app).invalidate(server.url() + "/backgrounds/sunset.png");
        lib.showPromotion(start);
        lib.showPromotion(start);
        Dialog second = shown(2);
        await(() -> server.views(3) == views3 + 1);
        lib.closeButton.performClick();
        assertFalse(second.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The first, still open below, installs its own app.
        firstInstall.performClick();
        assertStorePage("org.example.stepquest", dialog);
        await(() -> server.clicks(1) == clicks1 + 1);

        // Wraps to the first; with its token expired, the view is counted after a refresh grant.
        server.expireAccessTokens();
        lib.showPromotion(start);
        dialog = shown(3);
        await(() -> server.views(1) == views1 + 2);
        assertEquals(refreshes + 1, server.refreshGrants());
        assertEquals(grants + 1, server.passwordGrants());
        // Tapping the promotion's layout opens the store page just as its install button does.
        lib.layout.performClick();
        assertStorePage("org.example.stepquest", dialog);
        await(() -> server.clicks(1) == clicks1 + 2);

        // With the refresh token revoked too, the password grant gets new tokens and the view counts.
        server.expireAccessTokens();
        server.revokeRefreshTokens();
        lib.showPromotion(start);
        dialog = shown(4);
        await(() -> server.views(3) == views3 + 2);
        assertEquals(grants + 2, server.passwordGrants());
        // No click on id 3 has been counted yet, so the click below is the one that raises it.
        assertEquals(clicks3, server.clicks(3));
        lib.checkButton.performClick();
        assertStorePage("org.example.sleepwell", dialog);
        await(() -> server.clicks(3) == clicks3 + 1);
    }

    @Test
    public void aNetworkFailureWithoutAMessageIsDropped() {
        APIServer api = app.getLibrary().server;
        // Executors that run inline make every callback finish within these calls; new
        // IOException() has a null message, so the test passes only if none of the three calls
        // throws.
        api.restAdapter = new RestAdapter.Builder().setEndpoint(server.url()).setExecutors(Runnable::run, Runnable::run)
                .setClient(request -> { throw new IOException(); }).build();
        api.fetchPromotions();
        api.incrementViews(1);
        api.incrementClicks(1);
    }

    @Test
    public void mainScreenShowsOneEvery90SecondsPausedWithItAndDuringVideoAds() {
        // Sum of the baselines for all three ids, since these shows may land on any of them.
        int views = server.views(1) + server.views(2) + server.views(3);
        signedInUser(0);
        // Waits for the promotion list so the main screen's countdown has something to show.
        await(() -> app.getLibrary().loaded);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(secondsToNextShow() <= 90);
        shown(1);
        // A full cycle is measured right after a show: 89 or 90 one-second steps.
        assertEquals(89.5, secondsToNextShow(), 0.5);
        shown(2);

        // The countdown stops while the main screen is paused and goes on with what was left.
        assertFalse(asked(29));
        main.pause();
        assertFalse(asked(100));
        main.resume();
        // 29 s ran before the pause and none during it, so about 90 − 29 = 61 s remain.
        assertEquals(61, secondsToNextShow(), 1);
        shown(3);

        // And from when a video ad starts until the main screen resumes.
        assertFalse(asked(9));
        main.get().findViewById(R.id.boostLN).performClick();
        assertFalse(asked(100));
        main.pause().resume();
        // 9 s ran before the video ad, so about 90 − 9 = 81 s remain after the resume.
        assertEquals(81, secondsToNextShow(), 1);
        shown(4);
        await(() -> server.views(1) + server.views(2) + server.views(3) == views + 4);
    }

    /** Runs the clock a second at a time until a promotion is asked for; the seconds it took. */
    private int secondsToNextShow() {
        // The loop runs asked(1) before each increment, so the result equals the seconds run; at
        // 200 it stops, so 200 may also mean no show came.
        int seconds = 1;
        while (!asked(1) && seconds < 200) seconds++;
        return seconds;
    }

    /** Runs the clock for the given seconds; true when a promotion was asked for meanwhile. */
    private boolean asked(int seconds) {
        // Each show installs a new layout object, so a changed reference means a show was asked
        // for.
        RelativeLayout before = app.getLibrary().layout;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return app.getLibrary().layout != before;
    }

    private void assertStorePage(String pkg, Dialog dialog) {
        // The store page is opened with a market URI for the package, and the dialog is dismissed.
        assertEquals("market://details?id=" + pkg, shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    /** Waits for the n-th dialog: the background comes over HTTP on Picasso's threads. */
    private static Dialog shown(int n) {
        // n counts every dialog shown so far in this test, not only the open ones.
        await(() -> ShadowDialog.getShownDialogs().size() == n);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Runs the main looper until the condition holds, waiting up to 5 s for other threads to post;
     * the clock moves 10 ms a round, as Picasso's dispatcher batches its results for 200 ms.
     */
    private static void await(BooleanSupplier condition) {
        // At most 100 rounds, each moving the clock 10 ms and waiting up to 50 ms for posts from
        // other threads, about 5 s in all.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
        }
        // A final idle runs whatever the last poll brought in before the condition is checked once
        // more.
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
