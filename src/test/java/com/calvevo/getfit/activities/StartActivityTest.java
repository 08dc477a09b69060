/*
 * Robolectric tests of the start screen: the reload on first launch, the four sign-in choices and
 * the record each one writes, the start button with its interstitial ad, offline handling, and the
 * mentions dialog. start sets the app counter to 1 so the screen skips the reload that
 * followReload covers. signIn answers a provider's sign-in activity with a fake account intent.
 * The assert helpers read the user's record map and the next started activity.
 */
package com.calvevo.getfit.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.calvevo.getfit.AppTest;
import com.calvevo.getfit.R;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class StartActivityTest extends AppTest {

    private StartActivity start() {
        // At counter 1 the screen stays up and shows its choices, instead of finishing to reload
        // as it does at counter 0.
        app.setCounter(1);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The screen at counter 0 finishes and starts a new StartActivity: build that one. */
    private StartActivity followReload(StartActivity first) {
        assertTrue(first.isFinishing());
        // The finishing first screen has moved the counter to 1, so the screen built next does not
        // reload again.
        assertEquals(1, app.getCounter());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is passed to the new build, so it carries whatever extras the first
        // screen put on it.
        return Robolectric.buildActivity(StartActivity.class, next).setup().get();
    }

    private static void assertOpensMain(StartActivity a) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("MainActivity not started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Taps a provider's choice, checks the sign-in screen it starts and answers it with the account. */
    private static void signIn(StartActivity a, int choice, String action, int requestCode, Intent account) {
        a.findViewById(choice).performClick();
        // The login toast appears on the tap itself, before any sign-in result arrives.
        assertEquals(a.getString(R.string.login_in), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        // Action and request code are checked against the values the provider's SDK expects, so
        // that receiveResult routes the answer to that provider's handler.
        assertEquals(action, sent.intent.getAction());
        assertEquals(requestCode, sent.requestCode);
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, account);
        idle();
    }

    private static FirebaseUser current() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    private static void assertAccount(Map<?, ?> rec, String first, String last, String email) {
        assertEquals(first, rec.get("first_name"));
        assertEquals(last, rec.get("last_name"));
        assertEquals(email, rec.get("paypal_email"));
    }

    private static void assertPictures(Map<?, ?> rec, String fb, String go, String tw) {
        assertEquals(fb, rec.get("picture_fb"));
        assertEquals(go, rec.get("picture_go"));
        assertEquals(tw, rec.get("picture_tw"));
    }

    @Test
    public void startShowsFourLoginChoicesAfterOneReload() {
        // Built without start, so the counter is not set and the screen takes its reload path;
        // this first run also sets first_use to 1.
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(1, prefs.getInt("first_use", 0));
        StartActivity a = followReload(first);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // With nobody signed in, all four choices are visible and startLN is gone.
        for (int id : new int[] {R.id.skipLoginRL, R.id.facebookRL, R.id.googleRL, R.id.twitterRL}) {
            assertTrue(a.findViewById(id).isShown());
        }
        assertEquals(View.GONE, a.findViewById(R.id.startLN).getVisibility());
        assertNotNull(app.getLibrary());
        // assertSame relies on TypefaceUtils.load returning its cached typeface for the same asset
        // path.
        assertSame(TypefaceUtils.load(a.getAssets(), "Roboto-Bold.ttf"), ((TextView) a.findViewById(R.id.mentions)).getTypeface());
    }

    @Test
    public void skipLoginSignsInAnonymouslyAndWritesEmptyRecord() {
        StartActivity a = start();
        a.findViewById(R.id.skipLoginRL).performClick();
        assertEquals(a.getString(R.string.login_in), ShadowToast.getTextOfLatestToast());
        idle();
        FirebaseUser user = current();
        assertNotNull(user);
        // An anonymous user has no providers.
        assertTrue(user.getProviders().isEmpty());
        Map<?, ?> rec = record(user);
        assertEquals(user.getUid(), rec.get("firebaseID"));
        // The steps value reads back as a Long, so 0L is compared, not 0.
        assertEquals(0L, rec.get("steps"));
        assertPictures(rec, "", "", "");
        assertAccount(rec, "", "", "");
        assertOpensMain(a);
    }

    @Test
    public void facebookSignInKeepsGraphPictureAndLeavesExistingRecord() {
        Intent account = new Intent().putExtra("token", "fb-token").putExtra("id", "42")
                .putExtra("first_name", "Ann").putExtra("last_name", "Lee").putExtra("email", "ann@example.com");
        StartActivity a = start();
        signIn(a, R.id.facebookRL, "com.facebook.LOGIN", 64206, account);
        FirebaseUser user = current();
        assertEquals("[facebook.com]", user.getProviders().toString());
        Map<?, ?> rec = record(user);
        // The Facebook picture is the Graph URL built from the id extra "42"; the other two
        // pictures are empty.
        assertPictures(rec, "http://graph.facebook.com/42/picture?type=large&width=1000&height=1000", "", "");
        assertAccount(rec, "Ann", "Lee", "ann@example.com");
        assertOpensMain(a);

        // The same account again: same user, record untouched (a rewrite would draw a new invitation code).
        StartActivity again = start();
        signIn(again, R.id.facebookRL, "com.facebook.LOGIN", 64206, account);
        assertSame(user, current());
        // Maps compare by content, so any rewritten field, including the invitation code, would
        // fail this check.
        assertEquals(rec, record(user));
        assertOpensMain(again);
    }

    @Test
    public void facebookGraphAnswerWithoutObjectLogsOutAndToasts() {
        StartActivity a = start();
        a.findViewById(R.id.facebookRL).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        // A second login replaces the token before the first Graph request runs: that one answers with no
        // object, and its log-out leaves the second one without a current token too.
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("token", "t1").putExtra("id", "1"));
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("token", "t2").putExtra("id", "1"));
        idle();
        // This text is a literal, not a string resource, so it is compared as written.
        assertEquals("An error occured, please try again!", ShadowToast.getTextOfLatestToast());
        // The failure leaves no token, no Firebase user and no started activity, and the screen
        // stays open for another try.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(current());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void googleSignInKeepsPhotoAndIgnoresUnsuccessfulResult() {
        StartActivity a = start();
        a.findViewById(R.id.googleRL).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        // A cancelled result is ignored: no user, nothing started, and the screen stays up for the
        // successful attempt below on the same screen.
        shadowOf(a).receiveResult(sent, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertNull(current());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        signIn(a, R.id.googleRL, "com.google.android.gms.auth.GOOGLE_SIGN_IN", 1586, new Intent()
                .putExtra("token", "g-token").putExtra("email", "ann@example.com").putExtra("first_name", "Ann")
                .putExtra("last_name", "Lee").putExtra("photo_url", "https://lh3.example.com/ann.jpg"));
        assertEquals("[google.com]", current().getProviders().toString());
        Map<?, ?> rec = record(current());
        // The Google photo URL is stored unchanged as picture_go.
        assertPictures(rec, "", "https://lh3.example.com/ann.jpg", "");
        assertAccount(rec, "Ann", "Lee", "ann@example.com");
        assertOpensMain(a);
    }

    @Test
    public void twitterSignInKeepsPictureWithoutNormal() {
        StartActivity a = start();
        signIn(a, R.id.twitterRL, "com.twitter.sdk.android.LOGIN", 140, new Intent()
                .putExtra("token", "tw-token").putExtra("secret", "s").putExtra("name", "Ana Lucia Ferreira")
                .putExtra("email", "ann@example.com").putExtra("photo_url", "https://pbs.twimg.com/p/abc_normal.jpg"));
        assertEquals("[twitter.com]", current().getProviders().toString());
        Map<?, ?> rec = record(current());
        // The _normal part is removed from the photo URL.
        assertPictures(rec, "", "", "https://pbs.twimg.com/p/abc.jpg");
        // The name is split at its last space: every word but the last becomes the first name.
        assertAccount(rec, "Ana Lucia", "Ferreira", "ann@example.com");
        assertOpensMain(a);
    }

    @Test
    public void signedInStartButtonShowsLoadedInterstitialFirst() {
        signedInUser(0);
        StartActivity a = followReload(Robolectric.buildActivity(StartActivity.class).setup().get());
        // A signed-in user sees only the start button; the sign-in buttons are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.connectionButtonsLN).getVisibility());
        assertTrue(a.findViewById(R.id.startButton).isShown());
        idle(); // the interstitial loads
        a.findViewById(R.id.startButton).performClick();
        // Once the interstitial has loaded, the click shows the ad and starts nothing;
        // MainActivity opens only after the next idle closes the ad.
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(); // the ad closes
        assertOpensMain(a);
    }

    @Test
    public void startButtonWithoutLoadedAdOpensMainAtOnce() {
        signedInUser(0);
        app.setCounter(1);
        // Built without resume and without idle, so no ad load has completed when the button is
        // clicked.
        StartActivity a = Robolectric.buildActivity(StartActivity.class).create().start().get();
        a.findViewById(R.id.startButton).performClick();
        assertOpensMain(a);
    }

    @Test
    public void offlineToastsAndSignedInScreenClosesAfterTwoSeconds() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        signedInUser(0);
        StartActivity a = start();
        // Starting offline shows exactly one toast, the not-connected message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        idle(); // the interstitial loads; offline the button still only toasts
        a.findViewById(R.id.startButton).performClick();
        // Offline, the click adds a second toast and starts nothing, even with the ad loaded.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The clock has not moved since creation, so the screen is still open at 1900 ms and
        // finishing only once 2000 ms have passed.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(a.isFinishing());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(a.isFinishing());
    }

    @Test
    public void mentionsLinkOpensDialogWithTenTexts() {
        StartActivity a = start();
        a.findViewById(R.id.mentions).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // ids and texts are parallel arrays, so their orders must match.
        int[] ids = {R.id.privacy, R.id.info, R.id.log, R.id.cookies, R.id.services, R.id.security,
                R.id.links, R.id.children, R.id.changes, R.id.contact};
        int[] texts = {R.string.privacy2, R.string.info2, R.string.log2, R.string.cookies2, R.string.service2,
                R.string.security2, R.string.links2, R.string.children2, R.string.changes2, R.string.contact2};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(a.getString(texts[i]), ((TextView) d.findViewById(ids[i])).getText().toString());
        }
    }
}
