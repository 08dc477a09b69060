/*
 * Runs the app's launch path in Robolectric and follows each activity's next started activity to
 * the first screen. It prints that screen's shown texts and clickable ids, then renders it to a
 * PNG. A promotion server is started for the whole class before the application exists and is
 * stopped after the test.
 */
package com.calvevo.getfit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;
import app.strings.store.StringStore;
import java.io.FileOutputStream;
import java.net.URI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import promotion.server.PromotionServer;

/** Starts the app as Android does, prints its first screen and saves target/start-screen.png (README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    static PromotionServer server;

    /** Up before the Application is built, so its first fetch of promotions reaches it. */
    @BeforeClass
    public static void startServer() {
        // The server listens on the port of the URI stored as StringStore entry 4, so the app's
        // requests to that URI reach it.
        server = PromotionServer.start(URI.create(StringStore.get(4)).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Follows at most five launch hops. The loop ends as soon as an activity starts nothing
        // further, and the last one built is taken as the first screen.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            System.out.println("start " + intent.getComponent().getShortClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and visible, so any activity started during those
            // steps shows up as its next started activity.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("first screen: " + activity.getLocalClassName());
        print(root);
        // 1080 by 1920 pixels is the configured 360dp by 640dp at xxhdpi's factor of 3.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    /** Each shown text, and each clickable view with an id (the login choices). */
    private static void print(View v) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) return;
        // A view without an id prints an empty id, and an empty id keeps a clickable view out of
        // the choice lines.
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\" " + id);
        else if (v.isClickable() && !id.isEmpty())
            System.out.println("  choice " + id + " (" + v.getClass().getSimpleName() + ")");
        // Recursion goes depth first in child order, so the lines follow the layout's order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
