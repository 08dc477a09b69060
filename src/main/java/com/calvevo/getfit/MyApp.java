/*
 * Sets up process-wide services when the app starts: it creates the PromotionDialog library from
 * five StringStore values, installs the default Calligraphy font, and initializes the Twitter SDK.
 * It also keeps that library and a plain int counter for the life of the process, reached through
 * getLibrary, getCounter and setCounter.
 */
package com.calvevo.getfit;

import android.app.Application;
import android.util.Log;

import app.strings.store.StringStore;

import com.library.cross.PromotionDialog;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApp extends Application {

    PromotionDialog library;
    int counter = 0;

    /**
     * Field initializers run when the Application object is constructed, so these values are ready
     * before onCreate passes them to PromotionDialog in the order fifth, first, second, third,
     * fourth.
     */
    String firstKey = StringStore.get(0);
    String secondKey = StringStore.get(1);
    String thirdKey = StringStore.get(2);
    String fourthKey = StringStore.get(3);
    String fifthKey = StringStore.get(4);

    public PromotionDialog getLibrary() {
        return library;
    }



    public void setCounter(int counter) {
        this.counter = counter;
    }



    public int getCounter() {
        return counter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The library resets Calligraphy's default when it is created, so the app's default comes after it.
        library = new PromotionDialog(getApplicationContext(), fifthKey, firstKey, secondKey, thirdKey,fourthKey);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(StringStore.get(5))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // The consumer key and secret come from string resources, and debug mode and DEBUG-level
        // logging are on; initialization has to come before any other Twitter SDK call.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_KEY), getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)))
                .debug(true)
                .build();
        Twitter.initialize(config);



    }

}
