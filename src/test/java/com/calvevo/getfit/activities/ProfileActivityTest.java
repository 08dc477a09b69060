/*
 * Robolectric tests of the profile screen, which shows and saves the signed-in user's database
 * record, picks a profile picture, links and unlinks Google, Facebook and Twitter accounts, and
 * hands off to the main screen when the linked account already belongs to another user. Before
 * each test, Picasso's private singleton is replaced by an instance whose downloader serves
 * bitmaps from the web map and whose downloads run on one pool thread, so settle can drain every
 * thread a picture load passes through. The tap and answer helpers drive the provider boxes and
 * their dialogs, and account flattens the written record so it can be compared with the GO, FB and
 * TW constants.
 */
package com.calvevo.getfit.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.getfit.AppTest;
import com.calvevo.getfit.R;
import com.calvevo.getfit.model.UserInfo;
import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends AppTest {
    /**
     * Expected account strings after linking with the google, facebook and twitter intents below.
     * The Facebook picture is a Graph URL built from the id extra "7". The Twitter name extra is
     * split at its last space, so the last word becomes the last name, and the _normal suffix is
     * dropped from its photo URL.
     */
    static final String GO = "Gil|Go|gil@example.com|http://p/go.jpg", TW = "Tim Van|Tw|tim@example.com|http://p/tw.jpg",
            FB = "Fay|Fb|fay@example.com|http://graph.facebook.com/7/picture?type=large&width=1000&height=1000";
    /**
     * A single worker runs tasks in order, so settle's empty task returns only after every
     * download queued before it has finished.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * Maps each URL to the bitmap the fake downloader serves; tests fill it before pointing a
     * record at the URL, and any URL not in it fails with 404.
     */
    private final Map<String, Bitmap> web = new HashMap<>();
    private Picasso picasso;
    /**
     * Looper of Picasso's private dispatcher thread, read by reflection so that settle can run the
     * dispatcher's queued messages.
     */
    private Looper dispatcher;

    /** Picasso on a fake web (URLs in `web`, others 404); settle() waits for its loads. */
    @Before
    public void fakeWeb() throws Exception {
        picasso = new Picasso.Builder(app).executor(pool).downloader(new Downloader() {
            public Response load(Uri uri, int policy) throws java.io.IOException {
                Bitmap b = web.get(uri.toString());
                // Picasso counts a thrown ResponseException as a failed load, which is how the
                // last picture assertion reaches the placeholder.
                if (b == null) throw new ResponseException("404", policy, 404);
                return new Response(b, false);
            }
            public void shutdown() {}
        }).build();
        // Because the static singleton is set, the activity's Picasso.with calls get this
        // instance; dropFakeWeb sets it back to null so the next test builds its own.
        field(Picasso.class, "singleton").set(null, picasso);
        Object d = field(Picasso.class, "dispatcher").get(picasso);
        dispatcher = ((HandlerThread) field(d.getClass(), "dispatcherThread").get(d)).getLooper();
    }

    @After
    public void dropFakeWeb() throws Exception {
        // The singleton is cleared before shutdown so no later lookup returns a stopped instance;
        // pool is an instance field, so each test gets a fresh one, but its thread still has to be
        // stopped here.
        field(Picasso.class, "singleton").set(null, null);
        picasso.shutdown();
        pool.shutdown();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, and setAccessible is needed
        // because singleton, dispatcher and dispatcherThread are private.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Picasso's fetch, 200 ms batch and delivery. */
    private void settle() throws Exception {
        // Runs pending main-thread work first, such as the database listener that starts a load
        // and sends its request to the dispatcher.
        idle();
        // The dispatcher takes the request and hands the download to the pool.
        shadowOf(dispatcher).idle();
        // Waiting on an empty task finishes the download, because the pool has one thread.
        pool.submit(() -> {}).get();
        // The dispatcher now handles the finished download and schedules its delayed batch.
        shadowOf(dispatcher).idle();
        // Moving the clock 250 ms passes the 200 ms batch delay, so the batch message becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The dispatcher runs the batch, which posts the results to the main thread; the final
        // idle lets them reach the ImageView.
        shadowOf(dispatcher).idle();
        idle();
    }

    private static ProfileActivity start() {
        // setup runs create, start and resume, and idle lets the signed-in user's record reach the
        // views before a test reads them.
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        return a;
    }

    private static Drawable picture(Activity a) { return ((ImageView) a.findViewById(R.id.profilePicture)).getDrawable(); }

    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // Each text is followed by '|', so three ids give "a|b|c|" with a trailing bar, which is
        // how the expected strings are written.
        for (int id : ids) b.append(((TextView) a.findViewById(id)).getText()).append('|');
        return b.toString();
    }

    /**
     * Builds the expected string the same way from string resources and compares it with the three
     * provider labels, in Google, Facebook, Twitter order.
     */
    private static void assertStatus(Activity a, int... strings) {
        StringBuilder b = new StringBuilder();
        for (int s : strings) b.append(a.getString(s)).append('|');
        assertEquals(b.toString(), texts(a, R.id.googleTV, R.id.facebookTV, R.id.twitterTV));
    }

    /** Taps a provider's box and answers its sign-in screen with the account. */
    private static void tap(Activity a, int box, Intent account) {
        a.findViewById(box).performClick();
        // getNextStartedActivity removes the sign-in intent from the shadow's queue, so a later
        // check sees only activities started by the result, such as the MainActivity intent in the
        // last test.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, account);
        idle();
    }

    /** Taps a connected box, answers the dialog, gives its message. */
    private static String answer(Activity a, int box, int button) {
        a.findViewById(box).performClick();
        // The tap opened a confirmation dialog; its message is read after the button click, from
        // the dismissed dialog's views.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
        idle();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String account(FirebaseUser u, String picture) {
        Map<?, ?> r = record(u);
        // String concatenation turns a missing key into "null", so an absent picture fails the
        // comparison instead of passing as empty.
        return r.get("first_name") + "|" + r.get("last_name") + "|" + r.get("paypal_email") + "|" + r.get(picture);
    }

    /**
     * The extras mimic what each provider's sign-in screen returns. The token chooses the
     * credential, so a test can link either a fresh account or one another user already holds.
     */
    static Intent google(String token) {
        return new Intent().putExtra("token", token).putExtra("email", "gil@example.com").putExtra("first_name", "Gil")
                .putExtra("last_name", "Go").putExtra("photo_url", "http://p/go.jpg");
    }

    static Intent facebook(String token) {
        return new Intent().putExtra("token", token).putExtra("id", "7").putExtra("first_name", "Fay")
                .putExtra("last_name", "Fb").putExtra("email", "fay@example.com");
    }

    /**
     * The secret "s" must match the one used for the Twitter credential in the last test, or the
     * two would be different credentials.
     */
    static Intent twitter(String token) {
        return new Intent().putExtra("token", token).putExtra("secret", "s").putExtra("name", "Tim Van Tw")
                .putExtra("email", "tim@example.com").putExtra("photo_url", "http://p/tw_normal.jpg");
    }

    @Test
    public void showsRecordAndSavesEdits() {
        FirebaseUser u = signedInUser(0);
        ProfileActivity a = start();
        int[] fields = {R.id.firstnameET, R.id.lastnameET, R.id.paypalEmailET, R.id.firstnameTV, R.id.lastnameTV};
        // The three edit fields and the two name labels all start from the stored record.
        assertEquals("Ann|Lee|ann@example.com|Ann|Lee|", texts(a, fields));
        String[] edits = {"Bo", "Day", "bo@example.com"};
        // Only the edit fields change, so the final check shows that saving also refreshes the
        // name labels.
        for (int i = 0; i < 3; i++) ((TextView) a.findViewById(fields[i])).setText(edits[i]);
        a.findViewById(R.id.saveButton).performClick();
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The save writes names and email and leaves picture_go empty, so the account string ends
        // in a bare bar.
        assertEquals("Bo|Day|bo@example.com|", account(u, "picture_go"));
        assertEquals("Bo|Day|bo@example.com|Bo|Day|", texts(a, fields));

        a.findViewById(R.id.returnIV).performClick();
        assertTrue(a.isFinishing());
    }

    /** Google's picture, else Facebook's, else Twitter's; none or a failed load: the placeholder. */
    @Test
    public void pictureIsGoogleElseFacebookElseTwitterElsePlaceholder() throws Exception {
        FirebaseUser u = signedInUser(0);
        ProfileActivity a = start();
        settle();
        // With no picture keys in the record, the placeholder resource is shown.
        assertEquals(R.drawable.empty_user, shadowOf(picture(a)).getCreatedFromResId());
        // Keys are set from lowest to highest priority, so each new key must take over the
        // picture; a wrong order of preference would leave an earlier bitmap showing.
        for (String key : new String[] {"picture_tw", "picture_fb", "picture_go"}) {
            // A fresh bitmap per key lets assertSame tell exactly which URL was drawn.
            Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            web.put("http://p/" + key, b);
            userRef(u).child(key).setValue("http://p/" + key);
            settle();
            assertSame(key, b, ((BitmapDrawable) picture(a)).getBitmap());
        }
        // The Google URL is not in web, so its load 404s; the placeholder then shows even though
        // the Facebook and Twitter pictures would load, so a failed load does not fall back.
        userRef(u).child("picture_go").setValue("http://p/gone");
        settle();
        assertEquals(R.drawable.empty_user, shadowOf(picture(a)).getCreatedFromResId());
    }

    @Test
    public void tappingUnconnectedProviderLinksItAndWritesItsAccount() {
        FirebaseUser u = signedInUser(0);
        ProfileActivity a = start();
        // A fresh user has no linked providers, so every box offers to connect.
        assertStatus(a, R.string.connect_google, R.string.connect_facebook, R.string.connect_twitter);
        tap(a, R.id.googleRL, google("g1"));
        assertStatus(a, R.string.connected, R.string.connect_facebook, R.string.connect_twitter);
        // Each link rewrites the names and email with that provider's account, so the earlier
        // provider's values are replaced each time.
        assertEquals(GO, account(u, "picture_go"));
        tap(a, R.id.facebookRL, facebook("f1"));
        assertStatus(a, R.string.connected, R.string.connected, R.string.connect_twitter);
        assertEquals(FB, account(u, "picture_fb"));
        tap(a, R.id.twitterRL, twitter("t1"));
        assertStatus(a, R.string.connected, R.string.connected, R.string.connected);
        assertEquals(TW, account(u, "picture_tw"));
    }

    @Test
    public void tappingConnectedProviderAsksThenUnlinksAndClearsItsPicture() {
        FirebaseUser u = signedInUser(0);
        // All three providers are linked directly on the user, and idle completes the linking
        // before the screen reads them.
        u.linkWithCredential(GoogleAuthProvider.getCredential("g1", null));
        u.linkWithCredential(FacebookAuthProvider.getCredential("f1"));
        u.linkWithCredential(TwitterAuthProvider.getCredential("t1", "s"));
        idle();
        // The pictures are stored as "fb", "go" and "tw", which equal keys[k].substring(8), for
        // example "picture_go" to "go".
        userRef(u).setValue(new UserInfo(u.getUid(), 0, 0, "Ann", "Lee", "ann@example.com", "", "fb", "go", "tw"));
        ProfileActivity a = start();
        String ask = a.getString(R.string.logout_desc);
        // Cancelling the dialog leaves every provider connected.
        assertEquals(ask, answer(a, R.id.googleRL, BUTTON_NEGATIVE));
        assertStatus(a, R.string.connected, R.string.connected, R.string.connected);

        String[] keys = {"picture_go", "picture_fb", "picture_tw"};
        int[] boxes = {R.id.googleRL, R.id.facebookRL, R.id.twitterRL};
        int[] status = {R.string.connected, R.string.connected, R.string.connected};
        int[] off = {R.string.connect_google, R.string.connect_facebook, R.string.connect_twitter};
        for (int i = 0; i < 3; i++) {
            assertEquals(ask, answer(a, boxes[i], BUTTON_POSITIVE));
            status[i] = off[i];
            assertStatus(a, status);
            Map<?, ?> rec = record(u);
            // Providers unlinked so far (k <= i) have an empty picture and the others keep theirs;
            // for example, after i = 0, picture_go is "" while picture_fb is still "fb".
            for (int k = 0; k < 3; k++) assertEquals(k <= i ? "" : keys[k].substring(8), rec.get(keys[k]));
        }
    }

    @Test
    public void linkingAnotherUsersAccountSignsInAsItAndReopensProfileThroughMain() {
        // Each row: box, account intent, a credential with the same token, picture key, and
        // expected account string.
        Object[][] cases = {{R.id.googleRL, google("g9"), GoogleAuthProvider.getCredential("g9", null), "picture_go", GO},
                {R.id.facebookRL, facebook("f9"), FacebookAuthProvider.getCredential("f9"), "picture_fb", FB},
                {R.id.twitterRL, twitter("t9"), TwitterAuthProvider.getCredential("t9", "s"), "picture_tw", TW}};
        for (Object[] c : cases) {
            // Signing in with the credential first creates the user who already holds that
            // provider account, saved as holder.
            FirebaseAuth.getInstance().signInWithCredential((AuthCredential) c[2]);
            idle();
            FirebaseUser holder = FirebaseAuth.getInstance().getCurrentUser();
            // A new user is then signed in, and it is this user who taps the box held by holder.
            signedInUser(0);
            // Reset to 0 so the later check proves the screen itself set openProfile to 1.
            prefs.edit().putInt("openProfile", 0).apply();
            ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
            ProfileActivity a = screen.get();
            idle();
            tap(a, (int) c[0], (Intent) c[1]);

            // The link fails over to signing in as holder: holder's record gets the account,
            // openProfile is 1, link is 0, and MainActivity is started with CLEAR_TOP while this
            // screen finishes.
            assertSame(holder, FirebaseAuth.getInstance().getCurrentUser());
            assertEquals(c[4], account(holder, (String) c[3]));
            assertEquals(1, prefs.getInt("openProfile", 0));
            assertEquals(0, prefs.getInt("link", 0));
            Intent main = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(a.isFinishing());
            screen.pause().stop();
        }
    }
}
