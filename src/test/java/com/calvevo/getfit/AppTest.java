/*
 * Base class for the app's Robolectric tests. Before each test it clears static singleton fields
 * of Firebase and the ad, login and rating libraries, then fetches the application and its
 * package-named preferences. Helpers sign in an anonymous user with a user record and read
 * database values synchronously by draining the main looper. They also build the reference to a
 * user's record under SweatCoinDatabase/users.
 */
package com.calvevo.getfit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calvevo.getfit.model.UserInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: each test starts from a fresh process state (the stand-ins keep theirs
 * in static fields, which outlive one test) with the app started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MyApp app;
    protected SharedPreferences prefs;

    @Before
    public void resetProcessState() throws Exception {
        // These fields outlive a test, so they are nulled first. The next getInstance call in the
        // test then builds a fresh object instead of reusing the previous test's state.
        reset(FirebaseAuth.class, "instance");
        reset(FirebaseDatabase.class, "instance");
        reset(com.facebook.AccessToken.class, "current");
        reset(com.twitter.sdk.android.core.TwitterCore.class, "instance");
        reset(com.vungle.publisher.VunglePub.class, "instance");
        reset(com.adcolony.sdk.AdColony.class, "app");
        reset(com.adcolony.sdk.AdColony.class, "reward");
        reset(com.kobakei.ratethisapp.RateThisApp.class, "config");
        reset(com.kobakei.ratethisapp.RateThisApp.class, "callback");
        // The application is fetched only after the resets, so anything it sets up in those
        // libraries lands in fresh instances.
        app = (MyApp) RuntimeEnvironment.getApplication();
        // These are the preferences named after the package, with keys such as counter that the
        // tests read and seed.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Nulls a static field by reflection, private ones included. It throws if the class has no
     * field of that exact name.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in anonymous user with a record holding the given steps, as StartActivity leaves it. */
    protected FirebaseUser signedInUser(int steps) {
        FirebaseAuth.getInstance().signInAnonymously();
        // Sign-in completes through the main looper, so the current user is only set after idling.
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Both steps and old_steps are set to the given count, and the other profile fields to
        // fixed sample values that later assertions compare against.
        userRef(user).setValue(new UserInfo(user.getUid(), steps, steps, "Ann", "Lee", "ann@example.com", "", "", "", ""));
        return user;
    }

    /** The value at ref now, as a listener of the app would get it. */
    protected static <T> T read(DatabaseReference ref, Class<T> type) {
        List<T> out = new ArrayList<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out.add(snapshot.getValue(type)); }
            public void onCancelled(DatabaseError error) {}
        });
        idle();
        // The value is only there if the listener ran during idle(). If it did not, get(0) throws
        // instead of returning null, while a null stored value comes back as null.
        return out.get(0);
    }

    protected static Map<?, ?> record(FirebaseUser user) {
        return read(userRef(user), Map.class);
    }

    protected static DatabaseReference userRef(FirebaseUser user) {
        // This path must match the one the app writes to, or reads and writes in the tests would
        // miss the app's data.
        return FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(user.getUid());
    }
}
