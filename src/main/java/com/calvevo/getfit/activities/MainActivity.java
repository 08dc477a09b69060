/*
 * Runs the main screen of a step-tracking app that rewards steps and video ads. Accelerometer
 * samples pass through StepCounter into onStepTick, which lowers a seven-digit countdown and
 * batches step increments into the signed-in user's Firebase record. A persistent listener on that
 * record animates the shown step total and its credit amount from the stored old_steps to the new
 * steps, then writes old_steps back so the next change starts from there. Rewarded videos from
 * AdMob, AdColony and Vungle, chosen by three booster buttons, either double step and countdown
 * rates for 20 seconds or cut the countdown by 100 or 150. onCreate also wires an interstitial
 * that can interrupt profile and money taps, a chain of one-time showcase hints, a rate dialog and
 * three alarms that are scheduled once.
 */
package com.calvevo.getfit.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kobakei.ratethisapp.RateThisApp;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.skyfishjy.library.RippleBackground;
import com.calvevo.getfit.AlarmReceiver;
import com.calvevo.getfit.AlarmReceiver2;
import com.calvevo.getfit.MyApp;
import com.calvevo.getfit.R;
import com.calvevo.getfit.model.UserInfo;
import com.calvevo.getfit.steps.StepCounter;
import com.calvevo.getfit.steps.StepCounterListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as SensorEventListener for raw accelerometer data, StepCounterListener for the steps
 * StepCounter detects, and View.OnClickListener for the eight booster and navigation views
 * registered in onCreate. Sensor events arrive on the main thread because registerListener is
 * given no Handler, the same thread that runs the click handlers, animators and Firebase callbacks
 * that share the int fields below.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, StepCounterListener {

    /**
     * Holds the most recent boost countdown; startBoostTimer creates a new one each time a
     * rewarded AdMob video is closed after granting a reward.
     */
    CountDownTimer boostTimer;
    TextView boostCircleText, giantCircleText, megaCircleText, amountText, stepsText, boostLabel;

    RelativeLayout giantContainer,boostContainer, megaContainer;

    ImageView centerImage;
    ImageView profileButton;
    ImageView moneyButton;
    ImageView shareButton;
    ImageView rateButton;
    DatabaseReference databaseRef;
    LinearLayout boostLabelLayout, boostLayout, megaLabelLayout, giantLabelLayout, megaLayout, giantLayout, counterLayout;

    RippleBackground rippleBackground;

    /**
     * Hint views built one after another by the listeners in initShowcaseSequence;
     * boosterCaseShowcase is separate and built by showBoosterShowcase.
     */
    ShowcaseView boosterCaseShowcase, moneyShowcase,profileShowcase, counterShowcase, centerShowcase, stepsShowcase, amountShowcase, boostShowcase, megaShowcase, giantShowcase;

    OnShowcaseEventListener counterListener, centerListener, profileListener, moneyListener, stepsListener, amountListener,boostListener,megaListener;

    float creditRate = 0;
    MyApp app;
    TickerView counterDigit1;
    TickerView counterDigit2;
    TickerView counterDigit3;
    TickerView counterDigit4;
    TickerView counterDigit5;
    TickerView counterDigit6;
    TickerView counterDigit7;
    InterstitialAd interstitialAd;
    SharedPreferences prefs;
    /**
     * Built in onCreate and reused for every AdColony request, so each filled request lands in
     * adColonyAd.
     */
    private AdColonyInterstitialListener adColonyListener;

    /**
     * Countdown drawn in the seven ticker digits, kept between 0 and 1000000 by the clamps in
     * onStepTick, the center tap and reduceCounterBy100 and reduceCounterBy150. loadCounter seeds
     * it from the "counter" preference, which updateCounterDisplay rewrites each time it draws a
     * value.
     */
    int counterValue;
    long lastStepTimestamp = -1L;

    RewardedVideoAd rewardedVideoAd;
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private StepCounter stepCounter;

    FirebaseAuth auth;
    FirebaseUser firebaseUser;

    /**
     * Plays the cached AdColony interstitial if one is filled, otherwise shows the no_videos
     * toast. The reward, a 150-point countdown cut, comes later through the reward listener set in
     * onCreate, not from this method.
     */
    private void showAdColonyVideo() {


        // adColonyAd is set only by onRequestFilled. Clearing it right after show() keeps the same
        // interstitial from being shown twice, and the new request refills it for the next tap.
        if (adColonyAd != null) {
            adColonyAd.show();
            adColonyAd = null;
            AdColony.requestInterstitial(getResources().getString(R.string.adcolony_zone_id), adColonyListener);
            // Cancels the timer of app.getLibrary() while the video plays; onResume starts it
            // again with this activity.
            if (app != null) {
                app.getLibrary().cancelTimer();
            }
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.no_videos), Toast.LENGTH_SHORT).show();
        }

        // Dismisses the boost hint if it is still on screen after a video attempt, whether or not
        // a video played.
        if (boosterCaseShowcase != null) {
            if (boosterCaseShowcase.isShowing()) {
                boosterCaseShowcase.hide();
            }
        }

    }
    /**
     * Set to 1 by the AdMob listener's a(RewardItem) and checked in its d() callback, so the boost
     * starts only when d() runs after a reward was granted; d() clears it back to 0.
     */
    int rewardEarned = 0;
    /**
     * Requests a new AdMob rewarded video unless rewardedVideoAd.a() is already true; the extras
     * bundle passes _noRefresh to AdMobAdapter. It is called at startup, after a failed load
     * through a(int) and after every d() callback.
     */
    private void loadRewardedVideo() {
        if (!rewardedVideoAd.a()) {
            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);
            AdRequest adRequest = new AdRequest.Builder()
                    .a(AdMobAdapter.class, extras)
                    .build();
            rewardedVideoAd.a(getResources().getString(R.string.video_ad_unit_id), adRequest);
        }
    }

    /**
     * Called once in onCreate and again from the interstitial listener's c() after it navigates,
     * so a fresh request follows each interstitial that ran.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .b("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Applies enabled to view and, recursively, to every descendant, because disabling a ViewGroup
     * on its own leaves its children enabled and clickable. The booster containers are locked and
     * unlocked through this during a boost and after a bonus animation.
     */
    public static void setViewTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewTreeEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Plays the AdMob rewarded video when rewardedVideoAd.a() is true and otherwise falls back to
     * showAdColonyVideo, which shows its own toast if it has no ad either. The boost itself is
     * applied later in the listener's d() callback, not here.
     */
    private void showAdMobVideo() {
        if (rewardedVideoAd.a()) {
            rewardedVideoAd.b();
            if (app != null) {
                app.getLibrary().cancelTimer();
            }
        } else {
            showAdColonyVideo();
        }
        if(boosterCaseShowcase!=null){
            if(boosterCaseShowcase.isShowing()){
                boosterCaseShowcase.hide();
            }
        }
    }

    /**
     * Plays a Vungle ad when isAdPlayable reports one. Its reward, a 100-point countdown cut, is
     * applied in onAdEnd only when the ad completed; there is no fallback to another network on
     * this path.
     */
    private void showVungleVideo() {
        if (vunglePub.isAdPlayable()) {
            vunglePub.playAd();
            if (app != null) {
                app.getLibrary().cancelTimer();
            }
        }else{
            Toast.makeText(MainActivity.this,getResources().getString(R.string.no_videos),Toast.LENGTH_SHORT).show();
        }
        if(boosterCaseShowcase!=null){
            if(boosterCaseShowcase.isShowing()){
                boosterCaseShowcase.hide();
            }
        }
    }

    /**
     * Steps credited per detected step: 1 normally and 2 while the boost timer runs; onStepTick
     * adds it to unsavedSteps.
     */
    int stepMultiplier = 1;
    /**
     * Steps detected but not yet written. A value above 0 also marks that a read-then-write is in
     * flight, which onStepTick uses to avoid starting a second one.
     */
    int unsavedSteps = 0;
    /**
     * Screen to open when the interstitial's c() callback fires: 1 opens MoneyActivity, 2 opens
     * ProfileActivity, any other value opens nothing.
     */
    int pendingDestination = 0;
    /**
     * Tap count shared by the profile and money buttons. It starts at 1, so the third tap overall
     * (count 3) is the first that can show the interstitial, then the sixth, the ninth and so on.
     */
    int adClickCount = 1;
    /**
     * Amount each detected step or center tap takes off counterValue: 1 normally and 2 during a
     * boost.
     */
    int counterDecrement= 1;

    /**
     * Shows the step total and its credit amount, rolling both from oldStepCount to newStepCount
     * over one second when they differ. It is called from userListener in syncStepsFromDatabase,
     * which passes the stored old_steps as the start value.
     */
    public void animateStepCount(int newStepCount, int oldStepCount) {
        // steps_to_credits is a float dimension resource; getValue with resolveRefs true yields
        // its raw float, which is the divisor that turns steps into credits.
        TypedValue output = new TypedValue();
        getResources().getValue(R.dimen.steps_to_credits, output, true);
        final float creditRate = output.getFloat();
        Log.i("step-old", String.valueOf(oldStepCount));
        Log.i("step-new", String.valueOf(newStepCount));
        // Equal counts skip the animation and only set the text. This is the case after this
        // method's own old_steps write.
        if (newStepCount != oldStepCount) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(oldStepCount, newStepCount);
                valueAnimator.setDuration(1000);
                final int finalNewStepCount = newStepCount;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // The animated value is an Integer; it is turned into text for the steps
                        // label and parsed back to an int for the credit amount.
                        String animated = String.valueOf(animator.getAnimatedValue().toString());
                        stepsText.setText(animated + "\n" + getResources().getString(R.string.foot_steps));
                        // Floors to at most two decimals. If the rate were 1000, 2349 steps gives
                        // 2.349 and shows 2.34, and 2500 steps shows 2.5 because the optional #
                        // places drop trailing zeros.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.FLOOR);
                        amountText.setText(df.format(Integer.valueOf(animated) / creditRate));
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Storing the new total as old_steps makes it the start of the next
                        // animation. The write lands under databaseRef, so userListener fires
                        // again, but old and new now match and the else branch only sets the text,
                        // which ends the cycle.
                        databaseRef.child("old_steps").setValue(Integer.valueOf(finalNewStepCount));
                    }
                });
                valueAnimator.start();
        } else {
            // Same formatting as the animation frames, applied once with no animation.
            stepsText.setText(String.valueOf(newStepCount) + "\n" + getResources().getString(R.string.foot_steps));
            DecimalFormat df = new DecimalFormat("##.##");
            df.setRoundingMode(RoundingMode.FLOOR);
            amountText.setText(df.format(newStepCount / creditRate));
        }

    }

    /**
     * Writes one digit into each TickerView, counterDigit1 being the most significant. The work is
     * posted with runOnUiThread, so it may be called from any thread; each ticker then animates
     * from its previous character to the new one.
     */
    public void setCounterDigits(final int digit1, final int digit2, final int digit3, final int digit4, final int digit5, final int digit6, final int digit7) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                counterDigit1.setText(String.valueOf(digit1));
                counterDigit2.setText(String.valueOf(digit2));
                counterDigit3.setText(String.valueOf(digit3));
                counterDigit4.setText(String.valueOf(digit4));
                counterDigit5.setText(String.valueOf(digit5));
                counterDigit6.setText(String.valueOf(digit6));
                counterDigit7.setText(String.valueOf(digit7));
            }
        });
    }

    /**
     * Called by StepCounter for each detected step. It lowers the countdown and queues the step
     * for the database.
     */
    @Override
    public void onStepTick(long stepTime) {
        // At zero the countdown is clamped and the display is left as last drawn. Unlike the
        // center tap, a step never calls resetCounter.
        counterValue = counterValue - counterDecrement;
        if (counterValue <= 0) {
            counterValue = 0;
        } else {
            updateCounterDisplay(counterValue);
        }

        // Steps counted while a read-then-write runs are added by it, not by a read of the same total.
        boolean saving = unsavedSteps > 0;
        // The pending check is taken before adding this step, so only the tick that finds nothing
        // pending starts a database read.
        unsavedSteps += stepMultiplier;
        if (saving) {
            return;
        }
        // One-shot read of the whole user record. Ticks arriving before the callback only raise
        // unsavedSteps, and the callback writes the stored steps plus everything gathered.
        // Example: tick one sets unsavedSteps to 1 and starts the read, ticks two and three raise
        // it to 3, the read returns 500 and 503 is written.
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);
                if (userInfo != null) {
                    int steps = userInfo.getSteps();
                    Log.i("steps", String.valueOf(stepMultiplier));
                    int newSteps = steps + unsavedSteps;
                    // Writing steps changes the record that userListener watches, which then
                    // animates the display from old_steps to this new total.
                    databaseRef.child("steps").setValue(Integer.valueOf(newSteps));
                }
                // Clearing here, even when no UserInfo was found, lets the next tick start a new
                // read; steps gathered for a missing record are not carried over.
                unsavedSteps = 0;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read also clears the pending count so later ticks can start a fresh
                // read; the gathered steps are not retried.
                unsavedSteps = 0;
            }
        });

    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can apply
     * its fonts to the views inflated later in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Draws digit, from 0 to 1000000, into the seven tickers and saves it as the "counter"
     * preference. The Handler is bound to the calling thread's Looper, so the work is posted back
     * to that thread.
     */
    public void updateCounterDisplay(final int digit) {
        Log.i("countDown", String.valueOf(digit));
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                char[] charsDigit = String.valueOf(digit).toCharArray();
                char[] formatedDigit = new char[7];
                // Values with fewer than seven digits are right-aligned with zero padding.
                // Example: 4521 fills index 6 to 3 with 1, 2, 5 and 4, and indexes 2 to 0 with
                // zeros, giving 0004521.
                if ((charsDigit.length) < 7) {
                    // right-align the digits and pad the left side with zeros up to seven places
                    char[] reverseArray = new char[7];
                    int charArrayPointer = charsDigit.length - 1;
                    for (int i = 6; i >= 0; i--) {
                        if (charArrayPointer >= 0) {
                            reverseArray[i] = charsDigit[charArrayPointer];
                        } else {
                            reverseArray[i] = '0';
                        }
                        charArrayPointer = charArrayPointer - 1;
                    }

                    formatedDigit[0] = reverseArray[0];
                    formatedDigit[1] = reverseArray[1];
                    formatedDigit[2] = reverseArray[2];
                    formatedDigit[3] = reverseArray[3];
                    formatedDigit[4] = reverseArray[4];
                    formatedDigit[5] = reverseArray[5];
                    formatedDigit[6] = reverseArray[6];
                }

                // getNumericValue turns each character into its digit, so the padded '0'
                // characters become 0.
                int n1 = Character.getNumericValue(formatedDigit[0]);
                int n2 = Character.getNumericValue(formatedDigit[1]);
                int n3 = Character.getNumericValue(formatedDigit[2]);
                int n4 = Character.getNumericValue(formatedDigit[3]);
                int n5 = Character.getNumericValue(formatedDigit[4]);
                int n6 = Character.getNumericValue(formatedDigit[5]);
                int n7 = Character.getNumericValue(formatedDigit[6]);
                // 1000000 has seven characters, so it skips the padding block; this branch draws
                // it as a 1 followed by six zeros.
                if (digit == 1000000) {
                    setCounterDigits(1, 0, 0, 0, 0, 0, 0);
                }else {
                    setCounterDigits(n1, n2, n3, n4, n5, n6, n7);
                }
                // Saving on every draw keeps the preference equal to the last value shown, which
                // loadCounter restores on the next launch.
                SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);
                preferences.edit().putInt("counter", digit).apply();

            }
        });
    }

    /**
     * Sets the step text and the floored credit amount directly, without animation; addBonusSteps
     * calls it on each animation frame.
     */
    public void displaySteps(int stepCount) {

        TypedValue output = new TypedValue();
        getResources().getValue(R.dimen.steps_to_credits, output, true);
        float creditRate = output.getFloat();

        stepsText.setText(String.valueOf(stepCount) + "\n" + getResources().getString(R.string.foot_steps));
        DecimalFormat df = new DecimalFormat("##.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        amountText.setText(df.format(stepCount / creditRate));
    }

    /**
     * Reads the stored steps once and animates them up by bonus over four seconds, updating the
     * local UserInfo's steps and old_steps and the display on each frame. At the end it writes the
     * whole record back, so steps and old_steps match and userListener's call to animateStepCount
     * takes its no-animation branch.
     */
    public void addBonusSteps(final int bonus) {

        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);
                int oldSteps = userInfo.getSteps();
                // Example: 1200 stored steps and a bonus of 1000000 animate from 1200 to 1001200.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(oldSteps, oldSteps + bonus);
                valueAnimator.setDuration(4000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int value = Integer.parseInt(animator.getAnimatedValue().toString());
                        // Only the local object changes per frame; nothing is written until the
                        // animation ends.
                        userInfo.setSteps(value);
                        userInfo.setOld_steps(value);
                        displaySteps(value);
                    }

                });

                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        megaContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mega_rl_drawable));
                        giantContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.giant_rl_drawable));
                        // Writing the full UserInfo replaces the record with the values read at
                        // the start plus the animated step total.
                        databaseRef.setValue(userInfo);
                        setViewTreeEnabled(megaContainer, true);
                        setViewTreeEnabled(giantContainer, true);
                    }
                });

                valueAnimator.start();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Refills the countdown after a center tap takes it to zero: stores 1000000, grants 1000000
     * bonus steps and reloads. The preference write comes first because loadCounter reads it back
     * to set counterValue to 1000000 and draw the default digits.
     */
    public void resetCounter() {
        prefs.edit().putInt("counter", 1000000).apply();
        addBonusSteps(1000000);
        loadCounter();
    }

    /**
     * Restores counterValue from preferences, defaulting to 1000000 when no "counter" value exists
     * yet.
     */
    public void loadCounter() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), 0);
        counterValue = sharedPreferences.getInt("counter", 1000000);
        // The full value goes to showDefaultCounter, which sets the tickers directly, with no
        // Handler post and no preference write.
        if (counterValue == 1000000) {
            showDefaultCounter();
        } else {
            updateCounterDisplay(counterValue);
        }
    }

    /**
     * Draws 1000000 immediately; loadCounter is its only caller.
     */
    public void showDefaultCounter() {
        counterDigit1.setText(String.valueOf(1));
        counterDigit2.setText(String.valueOf(0));
        counterDigit3.setText(String.valueOf(0));
        counterDigit4.setText(String.valueOf(0));
        counterDigit5.setText(String.valueOf(0));
        counterDigit6.setText(String.valueOf(0));
        counterDigit7.setText(String.valueOf(0));
    }

    /**
     * Loads a plain AdRequest into the adView inflated from activity_main, so it has to run after
     * setContentView.
     */
    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Each booster has two click targets, its circle layout and its label layout, and both map to
     * the same video: boost to AdMob, mega to AdColony, giant to Vungle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boostTextLN:
                showAdMobVideo();
                break;
            case R.id.megaTextLN:
                showAdColonyVideo();
                break;
            case R.id.giantTextLN:
                showVungleVideo();
                break;
            case R.id.boostLN:
                showAdMobVideo();
                break;
            case R.id.megaLN:
                showAdColonyVideo();
                break;
            case R.id.giantLN:
                showVungleVideo();
                break;
            case R.id.profileIV:
                // When interstitialAd.a() is true, every third tap shows the interstitial instead
                // of navigating; the destination goes into pendingDestination and is opened by the
                // listener's c(). Example: a profile tap at adClickCount 3 sets pendingDestination
                // to 2, then the count moves on to 4.
                if (interstitialAd.a()) {
                    if (adClickCount % 3 == 0) {
                        pendingDestination = 2;
                        interstitialAd.b();
                    }else {
                        startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    }
                }else {
                    startActivity(new Intent(MainActivity.this,ProfileActivity.class));
                }
                // Incremented whether or not an interstitial was shown, so the cycle of three runs
                // across both buttons.
                adClickCount++;
                break;
            case R.id.moneyIV:
                if (interstitialAd.a()) {
                    // Same rule as the profile button, with pendingDestination 1 for the money
                    // screen.
                    if (adClickCount % 3 == 0) {
                        pendingDestination = 1;
                        interstitialAd.b();
                    }else {
                        startActivity(new Intent(MainActivity.this, MoneyActivity.class));
                    }
                }else {
                    startActivity(new Intent(MainActivity.this,MoneyActivity.class));
                }
                adClickCount++;
                break;
        }
    }

    /**
     * Shared Vungle instance, obtained at construction and initialised in onCreate with the
     * vungle_app_id string.
     */
    VunglePub vunglePub = VunglePub.getInstance();
    /**
     * The AdColony interstitial ready to show, or null; set by onRequestFilled and cleared by
     * showAdColonyVideo.
     */
    private AdColonyInterstitial adColonyAd;

    /**
     * Sets up, in order, the interstitial, the Firebase record and its live listener, the rate
     * dialog, the three video networks, the views and their listeners, the accelerometer, the
     * banner, the countdown and the one-time alarms. The database path uses the current
     * FirebaseUser's uid, so a signed-in user is needed before this activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (MyApp) getApplicationContext();
        prefs = getSharedPreferences(getPackageName(), 0);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.main_interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                // Opens the screen chosen in onClick, then requests a fresh interstitial for the
                // next cycle.
                switch (pendingDestination){
                    case 1:
                        startActivity(new Intent(MainActivity.this, MoneyActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                        break;
                }
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();


        auth = FirebaseAuth.getInstance();
        firebaseUser = auth.getCurrentUser();
        // Every read and write in this class goes to this one node, SweatCoinDatabase/users/uid,
        // and its steps and old_steps children.
        databaseRef = FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(firebaseUser.getUid());


        // Has to follow the databaseRef assignment, because it registers userListener on that
        // reference.
        syncStepsFromDatabase();

        // openProfile is a one-shot flag: when it is 1 the profile screen opens over this one and
        // the flag is set back to 0, so it does not open on the next start.
        boolean openProfile = (prefs.getInt("openProfile",0)==1);
        if(openProfile){
            startActivity(new Intent(MainActivity.this,ProfileActivity.class));
            prefs.edit().putInt("openProfile",0).apply();
        }


        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
        // The config sets the dialog's title, message and three buttons. In the callback, Yes
        // opens the store listing through the market scheme and falls back to the store's web page
        // when no app handles that scheme; No stops further prompts and Cancel does nothing.
        RateThisApp.Config config = new RateThisApp.Config(1, 3);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.agree);
        config.setNoButtonText(R.string.never);
        config.setCancelButtonText(R.string.later);
        RateThisApp.init(config);
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

            @Override
            public void onNoClicked() {
                RateThisApp.stopRateDialog(MainActivity.this);
            }

            @Override
            public void onCancelClicked() {

            }
        });


        // AdColony is configured with the app and zone ids before the first requestInterstitial at
        // the end of onCreate, which uses the same zone.
        AdColony.configure(this, getResources().getString(R.string.adcolony_app_id), getResources().getString(R.string.adcolony_zone_id));


        // Any AdColony reward cuts the countdown by 150 and shows the mega container as activated
        // while the cut animates.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                Log.i("adColony", "onReward");
                reduceCounterBy150();
            }
        });


        // Keeps adColonyAd filled: a filled request stores the ad, an unfilled one only logs, and
        // an expiring ad triggers a new request whose fill replaces it.
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("adColony", "onRequestFilled");
                adColonyAd = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("adColony", "onRequestNotFilled : " + zone.getZoneID());
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("adColony", "onOpened");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                AdColony.requestInterstitial(getResources().getString(R.string.adcolony_zone_id),adColonyListener);
                Log.d("adColony", "onExpiring");
            }
        };

        //video
        String app_id = getResources().getString(R.string.vungle_app_id);
        vunglePub.init(this, app_id);
        vunglePub.setEventListeners(new EventListener() {
            @Override
            public void onAdStart() {

            }

            @Override
            public void onAdEnd(boolean isComplete, boolean isCTA) {
                Log.i("vungle", "rewarded");
                // Only a completed ad earns the reward. The countdown cut is posted with
                // runOnUiThread, so its animator and view changes run on the main thread whatever
                // thread delivers onAdEnd.
                if (isComplete) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Vungle", "OnReward");
                            reduceCounterBy100();
                        }
                    });
                }
            }

            @Override
            public void onAdUnavailable(String s) {

            }

            @Override
            public void onAdPlayableChanged(boolean b) {

            }
        });
        MobileAds.a(this);
        rewardedVideoAd = MobileAds.b(this);
        // In this listener a(RewardItem) only sets rewardEarned; d() starts the boost when that
        // flag is 1, clears it and loads the next video; a(int) retries the load.
        rewardedVideoAd.a(new RewardedVideoAdListener() {
            @Override
            public void a() {
                Log.i("admob", "success");
            }

            @Override
            public void a(int i) {
                Log.i("admob", "failed " + String.valueOf(i));
                loadRewardedVideo();
            }

            @Override
            public void b() {
                Log.i("admob", "video ad opened ");
            }

            @Override
            public void c() {

            }

            @Override
            public void d() {
                Log.i("admob", "closed Ad");
                if (rewardEarned==1){
                    rewardEarned = 0;
                    startBoostTimer();
                }
                loadRewardedVideo();
            }

            @Override
            public void e() {
                Log.i("admob", "left");
            }

            @Override
            public void a(RewardItem rewardItem) {
                Log.i("Admob", "onRewarded: ");
                rewardEarned = 1;

            }
        });

        boostCircleText = (TextView) findViewById(R.id.boostCircleText);
        giantCircleText = (TextView) findViewById(R.id.giantCircleText);
        megaCircleText = (TextView) findViewById(R.id.megaCircleText);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        centerImage = (ImageView) findViewById(R.id.centerImage);
        stepsText = (TextView) findViewById(R.id.stepsTV);
        amountText = (TextView) findViewById(R.id.amountTV);
        boostLayout = (LinearLayout) findViewById(R.id.boostLN);
        megaLayout = (LinearLayout) findViewById(R.id.megaLN);
        giantLayout = (LinearLayout) findViewById(R.id.giantLN);
        profileButton = (ImageView) findViewById(R.id.profileIV);
        moneyButton = (ImageView) findViewById(R.id.moneyIV);
        boostContainer = (RelativeLayout) findViewById(R.id.boostRL);
        megaContainer = (RelativeLayout) findViewById(R.id.megaRL);
        giantContainer = (RelativeLayout) findViewById(R.id.giantRL);
        counterLayout = (LinearLayout) findViewById(R.id.counterLn);
        boostLabel = (TextView) findViewById(R.id.boostTV);
        shareButton = (ImageView) findViewById(R.id.shareIV);
        rateButton = (ImageView) findViewById(R.id.rateIV);
        boostLabelLayout = (LinearLayout) findViewById(R.id.boostTextLN);
        megaLabelLayout = (LinearLayout) findViewById(R.id.megaTextLN);
        giantLabelLayout = (LinearLayout) findViewById(R.id.giantTextLN);



        // Seven TickerViews, n1 holding the most significant digit through n7 the least, in the
        // order setCounterDigits and showDefaultCounter fill them.
        counterDigit1 = (TickerView) findViewById(R.id.n1);
        counterDigit2 = (TickerView) findViewById(R.id.n2);
        counterDigit3 = (TickerView) findViewById(R.id.n3);
        counterDigit4 = (TickerView) findViewById(R.id.n4);
        counterDigit5 = (TickerView) findViewById(R.id.n5);
        counterDigit6 = (TickerView) findViewById(R.id.n6);
        counterDigit7 = (TickerView) findViewById(R.id.n7);

        // Each tap on the center image counts down like a step but saves nothing to the database.
        // At zero it calls resetCounter, which sets counterValue back to 1000000, so the update
        // below draws 1000000 rather than 0.
        centerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counterValue = counterValue -counterDecrement;
                if (counterValue <= 0) {
                    counterValue = 0;
                    resetCounter();
                }
                updateCounterDisplay(counterValue);
            }
        });
        // Orders the characters from 9 down to 0, which sets the direction each TickerView rolls
        // through when it moves from one digit to another.
        char[] REVERSE_NUMBER_LIST = {
                TickerUtils.EMPTY_CHAR, '9', '8', '7', '6', '5', '4', '3', '2', '1', '0'
        };
        counterDigit1.setCharacterList(REVERSE_NUMBER_LIST);
        counterDigit2.setCharacterList(REVERSE_NUMBER_LIST);
        counterDigit3.setCharacterList(REVERSE_NUMBER_LIST);
        counterDigit4.setCharacterList(REVERSE_NUMBER_LIST);
        counterDigit5.setCharacterList(REVERSE_NUMBER_LIST);
        counterDigit6.setCharacterList(REVERSE_NUMBER_LIST);
        counterDigit7.setCharacterList(REVERSE_NUMBER_LIST);
        // One Typeface loaded from the assets folder is shared by all seven tickers.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        counterDigit1.setTypeface(typeface);
        counterDigit2.setTypeface(typeface);
        counterDigit3.setTypeface(typeface);
        counterDigit4.setTypeface(typeface);
        counterDigit5.setTypeface(typeface);
        counterDigit6.setTypeface(typeface);
        counterDigit7.setTypeface(typeface);

        // Shares the share_desc text followed by the store link for this package through the
        // system chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_desc) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_link)));
            }
        });

        // Opens the store listing the same way as the rate dialog's Yes button, then shows the
        // please toast.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                Toast.makeText(MainActivity.this, getResources().getString(R.string.please), Toast.LENGTH_LONG).show();
            }
        });

        // Registers this activity for the eight views handled in onClick; the share, rate and
        // center views use their own listeners above.
        boostLayout.setOnClickListener(this);
        megaLayout.setOnClickListener(this);
        giantLayout.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        moneyButton.setOnClickListener(this);
        giantLabelLayout.setOnClickListener(this);
        boostLabelLayout.setOnClickListener(this);
        megaLabelLayout.setOnClickListener(this);

        rippleBackground.startRippleAnimation();
        // Makes the circle text square by setting its width to its measured height after the first
        // layout. The listener removes itself because setLayoutParams requests another layout
        // pass, which would otherwise call it again.
        boostCircleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int sizeInPixel = boostCircleText.getHeight();
                ViewGroup.LayoutParams params = boostCircleText.getLayoutParams();
                params.width = sizeInPixel;
                params.height = sizeInPixel;
                boostCircleText.setLayoutParams(params);
                boostCircleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Same square sizing for the mega circle.
        megaCircleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int sizeInPixel = megaCircleText.getHeight();
                ViewGroup.LayoutParams params = megaCircleText.getLayoutParams();
                params.width = sizeInPixel;
                params.height = sizeInPixel;
                megaCircleText.setLayoutParams(params);
                megaCircleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Same square sizing for the giant circle.
        giantCircleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int sizeInPixel = giantCircleText.getHeight();
                ViewGroup.LayoutParams params = giantCircleText.getLayoutParams();
                params.width = sizeInPixel;
                params.height = sizeInPixel;
                giantCircleText.setLayoutParams(params);
                giantCircleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Steps are detected from accelerometer samples, not a hardware step sensor. Samples at
        // SENSOR_DELAY_FASTEST go through onSensorChanged into StepCounter, which calls onStepTick
        // through the listener registered just before. The sensor listener is removed only in
        // onDestroy, so samples keep arriving while the activity is paused.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        stepCounter = new StepCounter();
        stepCounter.registerListener(this);
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_FASTEST);

        loadBannerAd();

        // Prepares the showcase chain; its first hint is posted to appear two seconds later.
        initShowcaseSequence();
        loadCounter();
        loadRewardedVideo();
        AdColony.requestInterstitial(getResources().getString(R.string.adcolony_zone_id), adColonyListener);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),0);
        // Each alarm has a preference flag that its scheduler sets to 1, so each alarm is
        // scheduled on the first launch that finds its flag at 0 and not on later ones.
        int alarm1Set = sharedPreferences.getInt("scheduled1",0);
        int alarm2Set = sharedPreferences.getInt("scheduled2",0);
        int hourlyAlarmSet = sharedPreferences.getInt("scheduledHourly",0);
        if(alarm1Set==0){
            scheduleMorningAlarm();
        }
        if(alarm2Set==0){
            scheduleEveningAlarm();
        }
        if(hourlyAlarmSet==0){
            scheduleHourlyAlarm();
        }

        // When showBoosterCaseView is 1 the boost hint opens; showBoosterShowcase sets the flag
        // back to 0.
        boolean showBoosterCaseView = (sharedPreferences.getInt("showBoosterCaseView",0)==1);
        if(showBoosterCaseView){
            showBoosterShowcase();
        }

    }


    /**
     * Cancels the timer of app.getLibrary() when the screen leaves the foreground; onResume starts
     * it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (app != null) {
            app.getLibrary().cancelTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the Application as MyApp before starting its timer with this activity.
        app = (MyApp) getApplicationContext();
        if (app != null) {
            app.getLibrary().startTimer(MainActivity.this);
        }

    }

    /**
     * Passes the event timestamp in nanoseconds and the x, y and z readings to StepCounter; events
     * of any other sensor type are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepCounter.updateAccel(sensorEvent.timestamp, sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops accelerometer delivery and removes the persistent userListener, so Firebase changes no
     * longer reach this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
        databaseRef.removeEventListener(userListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




    /**
     * Builds a chain of eight listeners in which dismissing one hint creates the next: counter,
     * center image, profile, money, steps, amount, boost, mega and finally giant, which is built
     * without a listener and ends the chain. Each step is handled in both onShowcaseViewHide and
     * onShowcaseViewDidHide, and the matching Shown counter lets only the first of the two build
     * the next hint.
     */
    public void initShowcaseSequence(){

        counterListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                // The counter is raised before hide() so any further hide event for
                // counterShowcase returns here without building a second center hint.
                if (centerShowcaseShown == 0) {
                    centerShowcaseShown++;
                    counterShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.centerImage, MainActivity.this);
                    // singleShot gives each hint its own id, which the ShowcaseView library
                    // records so that a hint already seen is not shown again on a later launch;
                    // every id in this chain is different.
                    centerShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(9L)
                            .setContentTitle(getResources().getString(R.string.heartTitle))
                            .setContentText(getResources().getString(R.string.heartDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(centerListener).build();
                    // Pins the dismiss button to the top right with margins in pixels, 250 from
                    // the top and 20 from the right; only the first counter hint uses 50 on the
                    // right.
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    centerShowcase.setButtonPosition(lps);
                }
            }

            // Same body as onShowcaseViewHide; whichever event comes first builds the center hint
            // and the shared counter blocks the other.
            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (centerShowcaseShown == 0) {
                    centerShowcaseShown++;
                    counterShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.centerImage, MainActivity.this);
                    centerShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(9L)
                            .setContentTitle(getResources().getString(R.string.heartTitle))
                            .setContentText(getResources().getString(R.string.heartDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(centerListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    centerShowcase.setButtonPosition(lps);
                }


            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };
        // Center hint dismissed: shows the hint over the profile button.
        centerListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                if (profileShowcaseShown == 0) {
                    profileShowcaseShown++;
                    centerShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.profileIV, MainActivity.this);
                    profileShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(12L)
                            .setContentTitle(getResources().getString(R.string.profileIVTitle))
                            .setContentText(getResources().getString(R.string.profileIVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(profileListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    profileShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (profileShowcaseShown == 0) {
                    profileShowcaseShown++;
                    centerShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.profileIV, MainActivity.this);
                    profileShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(12L)
                            .setContentTitle(getResources().getString(R.string.profileIVTitle))
                            .setContentText(getResources().getString(R.string.profileIVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(profileListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    profileShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };
        // Profile hint dismissed: shows the hint over the money button.
        profileListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                if (moneyShowcaseShown == 0) {
                    moneyShowcaseShown++;
                    profileShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.moneyIV, MainActivity.this);
                    moneyShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(13L)
                            .setContentTitle(getResources().getString(R.string.moneyIVTitle))
                            .setContentText(getResources().getString(R.string.moneyIVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(moneyListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    moneyShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (moneyShowcaseShown == 0) {
                    moneyShowcaseShown++;
                    profileShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.moneyIV, MainActivity.this);
                    moneyShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(13L)
                            .setContentTitle(getResources().getString(R.string.moneyIVTitle))
                            .setContentText(getResources().getString(R.string.moneyIVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(moneyListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    moneyShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };
        // Money hint dismissed: shows the hint over the steps text.
        moneyListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                if (stepsShowcaseShown== 0) {
                    stepsShowcaseShown++;
                    moneyShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.stepsTV, MainActivity.this);
                    stepsShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(3L)
                            .setContentTitle(getResources().getString(R.string.stepsTVTitle))
                            .setContentText(getResources().getString(R.string.stepsTVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(stepsListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    stepsShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (stepsShowcaseShown== 0) {
                    stepsShowcaseShown++;
                    moneyShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.stepsTV, MainActivity.this);
                    stepsShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(3L)
                            .setContentTitle(getResources().getString(R.string.stepsTVTitle))
                            .setContentText(getResources().getString(R.string.stepsTVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(stepsListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    stepsShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };
        // Steps hint dismissed: shows the hint over the credit amount text.
        stepsListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                if (amountShowcaseShown== 0) {
                    amountShowcaseShown++;
                    stepsShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.amountTV, MainActivity.this);
                    amountShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(4L)
                            .setContentTitle(getResources().getString(R.string.amountTVTitle))
                            .setContentText(getResources().getString(R.string.amountTVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(amountListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    amountShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (amountShowcaseShown== 0) {
                    amountShowcaseShown++;
                    stepsShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.amountTV, MainActivity.this);
                    amountShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(4L)
                            .setContentTitle(getResources().getString(R.string.amountTVTitle))
                            .setContentText(getResources().getString(R.string.amountTVDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(amountListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    amountShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };
        // Amount hint dismissed: shows the hint over the boost container.
        amountListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                if (boostShowcaseShown== 0) {
                    boostShowcaseShown++;
                    amountShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.boostRL, MainActivity.this);
                    boostShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(5L)
                            .setContentTitle(getResources().getString(R.string.boostRLTtile))
                            .setContentText(getResources().getString(R.string.boostRLDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(boostListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    boostShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (boostShowcaseShown== 0) {
                    boostShowcaseShown++;
                    amountShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.boostRL, MainActivity.this);
                    boostShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(5L)
                            .setContentTitle(getResources().getString(R.string.boostRLTtile))
                            .setContentText(getResources().getString(R.string.boostRLDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(boostListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    boostShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };
        // Boost hint dismissed: shows the hint over the mega container.
        boostListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                if (megaShowcaseShown== 0) {
                    megaShowcaseShown++;
                    boostShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.megaRL, MainActivity.this);
                    megaShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(6L)
                            .setContentTitle(getResources().getString(R.string.megaRLTitle))
                            .setContentText(getResources().getString(R.string.megaRLDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(megaListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    megaShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (megaShowcaseShown== 0) {
                    megaShowcaseShown++;
                    boostShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.megaRL, MainActivity.this);
                    megaShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(6L)
                            .setContentTitle(getResources().getString(R.string.megaRLTitle))
                            .setContentText(getResources().getString(R.string.megaRLDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(megaListener).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    megaShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };
        // Mega hint dismissed: shows the giant hint, which is built without a listener, so nothing
        // follows it.
        megaListener = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

            }

            @Override
            public void onShowcaseViewHide(ShowcaseView arg0) {
                if (giantShowcaseShown== 0) {
                    giantShowcaseShown++;
                    megaShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.giantRL, MainActivity.this);
                    giantShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(7L)
                            .setContentTitle(getResources().getString(R.string.giantRLTitle))
                            .setContentText(getResources().getString(R.string.giantRLDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    giantShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView arg0) {
                if (giantShowcaseShown== 0) {
                    giantShowcaseShown++;
                    megaShowcase.hide();
                    ViewTarget boostTarget = new ViewTarget(R.id.giantRL, MainActivity.this);
                    giantShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                            .setTarget(boostTarget)
                            .hideOnTouchOutside()
                            .singleShot(7L)
                            .setContentTitle(getResources().getString(R.string.giantRLTitle))
                            .setContentText(getResources().getString(R.string.giantRLDescription))
                            .setStyle(R.style.CustomShowcaseTrophees).build();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    final int margin_top = 250;
                    final int margin_right = 20;
                    lps.topMargin = margin_top;
                    lps.rightMargin = margin_right;
                    giantShowcase.setButtonPosition(lps);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView arg0) {

            }
        };


        // The handler is bound to the main thread, since onCreate calls this method.
        Handler handler = new Handler();

        // The first hint is built 2000 ms after this post, so it appears over the drawn screen
        // rather than during setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewTarget counterTarget = new ViewTarget(R.id.counterLn, MainActivity.this);
                counterShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                        .setTarget(counterTarget)
                        .hideOnTouchOutside()
                        .singleShot(21L)
                        .setContentTitle(getResources().getString(R.string.counterTitle))
                        .setContentText(getResources().getString(R.string.counterDescription))
                        .setStyle(R.style.CustomShowcaseTrophees).setShowcaseEventListener(counterListener).build();
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                final int margin_top = 250;
                final int margin_right = 50;
                lps.topMargin = margin_top;
                lps.rightMargin = margin_right;
                counterShowcase.setButtonPosition(lps);

            }
        }, 2000);
    }

    /**
     * Guards for the chain, one for each hint after the first; each goes from 0 to 1 once per
     * activity instance, while singleShot prevents repeats across launches.
     */
    int centerShowcaseShown = 0;
    int profileShowcaseShown = 0;
    int moneyShowcaseShown = 0;
    int stepsShowcaseShown = 0;
    int amountShowcaseShown = 0;
    int boostShowcaseShown = 0;
    int megaShowcaseShown = 0;
    int giantShowcaseShown = 0;
    /**
     * Applies the AdMob reward: for 20 seconds each step counts twice toward stored steps and
     * takes 2 off the countdown, all three booster containers are disabled, and the boost label
     * shows the time left. onFinish restores the label, the rates, the boost background and the
     * containers.
     */
    public void startBoostTimer(){
        stepMultiplier = 2;
        counterDecrement = 2;
        setViewTreeEnabled(boostContainer,false);
        setViewTreeEnabled(megaContainer,false);
        setViewTreeEnabled(giantContainer,false);
        boostContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.activated_rl_drawable));
        boostTimer = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: with 19500 ms left, 19500 / 1000 is 19 seconds, giving 0 minutes and 19
                // seconds, shown as 00 : 19; values below 10 get a leading zero.
                int minutes = (int) millisUntilFinished / 1000 / 60;
                int seconds = (int) millisUntilFinished / 1000 % 60;
                String minutes_string;
                String seconds_string;
                if (minutes >= 10) {
                    minutes_string = String.valueOf(minutes);
                } else {
                    minutes_string = "0" + String.valueOf(minutes);
                }
                if (seconds >= 10) {
                    seconds_string = String.valueOf(seconds);
                } else {
                    seconds_string = "0" + String.valueOf(seconds);
                }
                String display = minutes_string + " : " + seconds_string;
                boostLabel.setText(display);
            }

            public void onFinish() {
                boostLabel.setText(getResources().getString(R.string.boost_step));
                boostContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.boost_rl_drawable));
                setViewTreeEnabled(boostContainer,true);
                setViewTreeEnabled(megaContainer,true);
                setViewTreeEnabled(giantContainer,true);
                // Rates return to 1 only here, so any step detected before onFinish is still
                // counted at the boosted rate.
                stepMultiplier = 1;
                counterDecrement = 1;
            }
        };
        boostTimer.start();
    }

    /**
     * Applies the Vungle reward: animates counterValue down by 100 over five seconds, stopping at
     * 0, and sets stepMultiplier to 1. Each frame stores the animated value in counterValue and
     * saves it through updateCounterDisplay. Example: from 80 the target is clamped to 0 and the
     * animation runs from 80 to 0.
     */
    public void reduceCounterBy100(){
        stepMultiplier = 1;
        int newCounterValue = counterValue-100;
        if(newCounterValue<0){
            newCounterValue = 0;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(counterValue, newCounterValue);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                counterValue = Integer.parseInt(animator.getAnimatedValue().toString());
                updateCounterDisplay(counterValue);
            }

        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                giantContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.giant_rl_drawable));
            }
        });
        valueAnimator.start();
        // The activated background is set right after start() and replaced by giant_rl_drawable in
        // onAnimationEnd, so it marks the container for the length of the animation.
        giantContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.activated_rl_drawable));
    }

    /**
     * Applies the AdColony reward: the same five-second clamped countdown animation as
     * reduceCounterBy100, but 150 points and with the mega container marked as activated. Example:
     * counterValue 1000 animates to 850.
     */
    public void reduceCounterBy150(){
        stepMultiplier = 1;
        int newCounterValue = counterValue - 150;
        if(newCounterValue<0){
            newCounterValue = 0;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(counterValue, newCounterValue);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                counterValue = Integer.parseInt(animator.getAnimatedValue().toString());
                updateCounterDisplay(counterValue);
            }

        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                megaContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mega_rl_drawable));
            }
        });
        valueAnimator.start();
        megaContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.activated_rl_drawable));
    }

    /**
     * The persistent listener added in syncStepsFromDatabase, kept so onDestroy can remove it.
     */
    ValueEventListener userListener;

    /**
     * Watches the user record: each time it changes, old_steps is read once and animateStepCount
     * rolls from it to the record's steps. A change to any child, including the old_steps write at
     * the end of each animation, triggers this listener again.
     */
    public void syncStepsFromDatabase(){
        databaseRef.addValueEventListener(userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);
                // old_steps is read separately, after the whole record has already been delivered,
                // and its value is used as the animation start.
                databaseRef.child("old_steps").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int oldSteps = dataSnapshot.getValue(Integer.class);
                        animateStepCount(userInfo.getSteps(),oldSteps);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Schedules a daily AlarmReceiver broadcast at the next 10:00:00 local time with request code
     * 1, then sets the scheduled1 flag. Example: run at 11:30, today's 10:00 is already past, so
     * the first alarm is tomorrow at 10:00. RTC alarms do not wake a sleeping device; they are
     * delivered when it next wakes.
     */
    public void scheduleMorningAlarm(){
        Intent intent = new Intent(MainActivity.this,AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),1,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,10);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        manager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),0);
        sharedPreferences.edit().putInt("scheduled1",1).apply();
    }

    /**
     * Same as the morning alarm but at 19:00 with request code 2, so the two AlarmReceiver alarms
     * exist side by side instead of one replacing the other; it sets scheduled2.
     */
    public void scheduleEveningAlarm(){
        Intent intent = new Intent(MainActivity.this,AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),2,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,19);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        manager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),0);
        sharedPreferences.edit().putInt("scheduled2",1).apply();
    }

    /**
     * Repeats an AlarmReceiver2 broadcast every hour, starting now. It shares request code 2 with
     * the evening alarm, but its intent targets a different receiver class, so the two
     * PendingIntents stay separate.
     */
    public void scheduleHourlyAlarm(){
        Intent intent = new Intent(MainActivity.this,AlarmReceiver2.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),2,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC,System.currentTimeMillis(),AlarmManager.INTERVAL_HOUR,pendingIntent);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),0);
        sharedPreferences.edit().putInt("scheduledHourly",1).apply();
    }

    /**
     * Shows a boost hint over boostRL with the notif_description_hourly text; when it has finished
     * hiding, onShowcaseViewDidHide starts showAdMobVideo. It has no singleShot id, so it can
     * appear again whenever the flag is 1.
     */
    public void showBoosterShowcase(){
        ViewTarget boostTarget = new ViewTarget(R.id.boostRL, MainActivity.this);
        boosterCaseShowcase = new ShowcaseView.Builder(MainActivity.this, true)
                .setTarget(boostTarget)
                .hideOnTouchOutside()
                .setContentTitle(getResources().getString(R.string.boostRLTtile))
                .setContentText(getResources().getString(R.string.notif_description_hourly))
                .setStyle(R.style.CustomShowcaseBoost).setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent arg0) {

                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView arg0) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView arg0) {
                        showAdMobVideo();
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView arg0) {

                    }
                }).build();
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        final int margin_top = 250;
        final int margin_right = 20;
        lps.topMargin = margin_top;
        lps.rightMargin = margin_right;
        boosterCaseShowcase.setButtonPosition(lps);

        // Clears the flag so onCreate shows this hint only after showBoosterCaseView is set to 1
        // again.
        prefs.edit().putInt("showBoosterCaseView",0).apply();
    }
}
