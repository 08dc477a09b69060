/*
 * Lets the signed-in user trade walked steps for one of four cash rewards. onCreate binds the
 * views, points userRef at the user's record and withdrawsRef at the shared withdrawals list,
 * sizes the icon cards and sends the four price buttons to onClick. onClick picks the figures for
 * the tapped button and opens a confirm dialog. Confirming reads the user record once, checks the
 * step count, asks for a PayPal email, then writes the reduced steps and pushes a Withdrawal.
 * Instance fields carry the chosen figures from onClick into these nested callbacks, so onCreate
 * must already have run.
 */
package com.calvevo.getfit.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calvevo.getfit.R;
import com.calvevo.getfit.model.UserInfo;
import com.calvevo.getfit.model.Withdrawal;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MoneyActivity extends AppCompatActivity implements View.OnClickListener {

    FirebaseAuth auth;
    FirebaseUser user;
    DatabaseReference userRef, withdrawsRef;
    CardView iconCard1, iconCard2, iconCard3, iconCard4;
    /**
     * credits, amount and userSteps are set by onClick and read later by the nested dialog and
     * database callbacks, so they always hold the figures from the most recent button tap.
     */
    int credits;
    int amount;
    int userSteps = 0;
    Button priceButton1, priceButton2, priceButton3, priceButton4;
    ImageView returnImage;
    RelativeLayout cardLayout1, cardLayout2, cardLayout3, cardLayout4;



    /**
     * Requests a default ad for the AdView in the layout; it is called once, at the end of
     * onCreate.
     */
    public void loadAd () {
        AdView view = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        view.loadAd(adRequest);
    }


    @Override
    public void onClick(View view) {
        TypedValue tv = new TypedValue();
        // The conversion factor is a float stored as a dimension resource; passing true resolves
        // it if it refers to another resource.
        getResources().getValue(R.dimen.steps_to_credits, tv, true);
        // It is declared final so the nested listeners can read it when the email is confirmed.
        final float steps_to_credits = tv.getFloat();
        int id = view.getId();
        String number =  getResources().getString(R.string.get10_dollar);
        String credits_number =  getResources().getString(R.string.credits_10);
        // These defaults apply to an unknown view ID: credits stay 0, so amount becomes 0 and the
        // ten-credit texts are shown.
        credits = 0;
        amount = 100000;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        switch (id) {
            case R.id.button1:
                credits = 10;
                number =  getResources().getString(R.string.get10_dollar);
                credits_number =  getResources().getString(R.string.credits_10);
                break;
            case R.id.button2:
                credits = 30;
                number =  getResources().getString(R.string.get30_dollar);
                credits_number =  getResources().getString(R.string.credits_30);
                break;
            case R.id.button3:
                credits = 50;
                number =  getResources().getString(R.string.get50_dollar);
                credits_number =  getResources().getString(R.string.credits_50);
                break;
            case R.id.button4:
                credits = 100;
                number =  getResources().getString(R.string.get100_dollar);
                credits_number =  getResources().getString(R.string.credits_100);
                break;
        }
        // The threshold is 100000 steps per credit, so the 30-credit button gives 3,000,000, and
        // this is the figure the stored step count is compared with.
        amount = amount * credits;

        builder.setTitle(number);
        builder.setMessage(credits_number);
        builder.setPositiveButton(getResources().getText(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                            // The user record is read once rather than watched, so later changes
                            // to it do not reopen any dialog.
                            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot snapshot) {
                                    // If the record is missing, userInfo is null and getSteps
                                    // throws; the empty catch then ends the callback with nothing
                                    // shown, and mapping errors end the same way.
                                    try {
                                        final UserInfo userInfo = snapshot.getValue(UserInfo.class);
                                        userSteps = userInfo.getSteps();
                                        // Having exactly amount steps is enough; only a smaller
                                        // count gets the not-enough toast.
                                        if (userSteps < amount) {
                                            Toast.makeText(MoneyActivity.this, getResources().getString(R.string.no_enough_credits), Toast.LENGTH_SHORT).show();
                                        } else {
                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(MoneyActivity.this, R.style.MyDialogTheme);
                                            // The EditText is final so the positive-button
                                            // listener can read what was typed.
                                            final EditText edittext = new EditText(MoneyActivity.this);
                                            builder2.setTitle(getResources().getString(R.string.enter_paypal_email));
                                            LinearLayout container = new LinearLayout(MoneyActivity.this);
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                            params.gravity = Gravity.CENTER;
                                            edittext.setHint(getResources().getString(R.string.your_paypal_email));
                                            // The field is prefilled with the saved PayPal email;
                                            // when that is null, the field starts empty and shows
                                            // the hint.
                                            edittext.setText(userInfo.getPaypal_email());
                                            edittext.setHintTextColor(getResources().getColor(R.color.grey));
                                            edittext.setTextColor(getResources().getColor(R.color.colorPrimary));
                                            edittext.setLayoutParams(params);
                                            container.addView(edittext);
                                            // The padding is in raw pixels, so how big it looks
                                            // changes with screen density.
                                            container.setPadding(60, 20, 60, 0);
                                            builder2.setView(container);

                                            builder2.setPositiveButton(getResources().getText(R.string.confirm),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface emailDialog, int id) {
                                                            String paypalEmail = edittext.getText().toString();
                                                            // The dialog closes after either button is pressed,
                                                            // so empty input shows a toast and the user has to
                                                            // start again from a price button.
                                                            if (paypalEmail.isEmpty()) {
                                                                Toast.makeText(MoneyActivity.this, getResources().getString(R.string.enter_paypal_email), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // The deduction is credits times the resource
                                                                // factor, truncated toward zero by the cast; for
                                                                // example, 5000 steps, 30 credits and a factor of
                                                                // 12.5 leave 4625.
                                                                userSteps = (int)(userSteps - credits * steps_to_credits);
                                                                // Only the steps child is overwritten, using the
                                                                // count read in this callback; the other fields of
                                                                // the user record stay as they are.
                                                                userRef.child("steps").setValue(userSteps);
                                                                final Calendar c = Calendar.getInstance();
                                                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                                                // amount_credits gets amount, the step threshold
                                                                // checked above, and the date is device time
                                                                // formatted as dd-MM-yyyy in the default time zone,
                                                                // with payed starting at 0.
                                                                Withdrawal withdrawal = new Withdrawal(user.getUid(), amount, userInfo.getFirst_name(), userInfo.getLast_name(), userInfo.getFirst_name() + " " + userInfo.getLast_name(), df.format(c.getTime()), 0, paypalEmail);
                                                                // push() creates a new unique key, so each confirmed
                                                                // request adds a separate child under withdraws.
                                                                withdrawsRef.child(withdrawsRef.push().getKey()).setValue(withdrawal);
                                                                AlertDialog.Builder builder3 = new AlertDialog.Builder(MoneyActivity.this, R.style.MyDialogTheme);
                                                                builder3.setTitle("");
                                                                builder3.setMessage(getResources().getString(R.string.well_done_credits));
                                                                builder3.setNegativeButton(getResources().getString(R.string.hide),
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                dialog.dismiss();

                                                                            }
                                                                        });
                                                                // Back presses and outside taps cannot close this
                                                                // dialog; it closes only through Hide or the timed
                                                                // cancel below.
                                                                builder3.setCancelable(false);
                                                                final AlertDialog alert3 = builder3.create();
                                                                alert3.show();
                                                                // Dialog buttons exist only after show(), so
                                                                // recoloring has to come after it.
                                                                Button advise_nbutton = alert3.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                                advise_nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                                                                // The Handler is created on the main thread and uses
                                                                // its looper, so after 3.5 seconds the success
                                                                // dialog is cancelled there if it is still open.
                                                                final Handler handler  = new Handler();
                                                                final Runnable runnable = new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        alert3.cancel();

                                                                    }
                                                                };

                                                                handler.postDelayed(runnable, 3500);


                                                            }
                                                        }
                                                    });

                                            // Cancel only closes the dialog, and nothing has been
                                            // written at this point.
                                            builder2.setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                        }
                                                    });
                                            // With cancelable off, back presses and outside taps
                                            // are ignored and only the two buttons close the
                                            // dialog.
                                            builder2.setCancelable(false);
                                            final AlertDialog alert2 = builder2.create();
                                            alert2.show();
                                            Button nbutton = alert2.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                                            Button nbutton2 = alert2.getButton(AlertDialog.BUTTON_POSITIVE);
                                            nbutton2.setTextColor(getResources().getColor(R.color.dollar_amount_color));

                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                // A cancelled or denied read leaves the screen as it was and shows
                                // no message.
                                @Override
                                public void onCancelled(DatabaseError error) {

                                }
                            });

                        }
                });
        // Cancel only closes the dialog; the credits and amount set above stay until the next tap
        // replaces them.
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.setCancelable(false);
        final AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the dialog's buttons only once it has been shown, which is why the
        // colors are set after show().
        Button nbutton2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        nbutton2.setTextColor(getResources().getColor(R.color.colorPrimary));
        Button nbutton1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        nbutton1.setTextColor(getResources().getColor(R.color.dollar_amount_color));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        // A signed-in user is required, because the record path uses its UID and getCurrentUser
        // returns null when nobody is signed in.
        userRef = FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(user.getUid());
        // Every user's requests go into this one withdraws list, and each request carries the UID
        // to tell it apart.
        withdrawsRef = FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("withdraws");
        cardLayout1 = findViewById(R.id.rl1);
        cardLayout2 = findViewById(R.id.rl2);
        cardLayout3 = findViewById(R.id.rl3);
        cardLayout4 = findViewById(R.id.rl4);
        priceButton1 = findViewById(R.id.button1);
        priceButton2 = findViewById(R.id.button2);
        priceButton3 = findViewById(R.id.button3);
        priceButton4 = findViewById(R.id.button4);
        iconCard1 = findViewById(R.id.iconCard1);
        iconCard2 = findViewById(R.id.iconCard2);
        iconCard3 = findViewById(R.id.iconCard3);
        iconCard4 = findViewById(R.id.iconCard4);
        returnImage = findViewById(R.id.returnIV);
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoneyActivity.this.finish();
            }
        });
        // After the first layout pass the row's height is known, so the icon card is made a square
        // with that side; a row 120 pixels tall gives a 120 by 120 card with 15-pixel margins.
        cardLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams;
                int x = cardLayout1.getHeight();
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = x;
                layoutParams.height = x;
                layoutParams.setMargins(15, 15, 15, 15);
                // The listener is removed on its first call, so the resize runs only once and the
                // new params do not set it off again on the next layout.
                cardLayout1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                iconCard1.setLayoutParams(layoutParams);
                iconCard1.setMaxCardElevation(15);
            }
        });
        // Same one-time square sizing, for the second row.
        cardLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams;
                int x = cardLayout2.getHeight();
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = x;
                layoutParams.height = x;
                layoutParams.setMargins(15, 15, 15, 15);
                cardLayout2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                iconCard2.setLayoutParams(layoutParams);
                iconCard2.setMaxCardElevation(15);
            }
        });
        // Same one-time square sizing, for the third row.
        cardLayout3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams;
                int x = cardLayout3.getHeight();
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = x;
                layoutParams.height = x;
                layoutParams.setMargins(15, 15, 15, 15);
                cardLayout3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                iconCard3.setLayoutParams(layoutParams);
                iconCard3.setMaxCardElevation(15);
            }
        });
        // Same one-time square sizing, for the fourth row.
        cardLayout4.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams;
                int x = cardLayout4.getHeight();
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = x;
                layoutParams.height = x;
                layoutParams.setMargins(15, 15, 15, 15);
                cardLayout4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                iconCard4.setLayoutParams(layoutParams);
                iconCard4.setMaxCardElevation(15);
            }
        });


        // All four price buttons share onClick, which tells them apart by view ID.
        priceButton1.setOnClickListener(this);
        priceButton2.setOnClickListener(this);
        priceButton3.setOnClickListener(this);
        priceButton4.setOnClickListener(this);
        loadAd();
    }
}
