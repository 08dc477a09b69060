/*
 * Robolectric tests of MoneyActivity's withdrawal flow. A button asks to confirm its amount, the
 * steps are checked against the price, and a PayPal email is asked for. On success the price is
 * deducted from the user's steps and a withdrawal record is pushed under
 * SweatCoinDatabase/withdraws. Dialogs are found as the latest one shown, and buttons are pressed
 * and followed by idling so database callbacks run.
 */
package com.calvevo.getfit.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevo.getfit.AppTest;
import com.calvevo.getfit.R;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoneyActivityTest extends AppTest {

    /**
     * The most recently shown dialog, which the pressing and reading helpers work on.
     */
    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static String text(AlertDialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The PayPal email field of the prompt. */
    private static EditText email() {
        // The email field is the first child of the first child of the dialog's custom view.
        return (EditText) ((ViewGroup) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
    }

    private static DatabaseReference withdraws() {
        return FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("withdraws");
    }

    private static MoneyActivity start() {
        MoneyActivity a = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        idle();
        return a;
    }

    @Test
    public void withdrawalDeductsStepsAndSavesIt() {
        // 3,500,000 steps minus button2's price of 3,000,000 (30 at 100,000 steps each) leaves
        // 500,000.
        FirebaseUser user = signedInUser(3_500_000);
        // The main screen is open during the withdrawal, so the test can check that it picks up
        // the new balance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoneyActivity a = start();
        a.findViewById(R.id.button2).performClick();
        press(BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.enter_paypal_email), text(dialog(), R.id.alertTitle));
        // The email field is prefilled with the user's stored email.
        assertEquals("ann@example.com", email().getText().toString());
        email().setText("pay@example.com");
        press(BUTTON_POSITIVE);

        assertEquals(500_000L, read(userRef(user).child("steps"), Object.class));
        Map<?, ?> saved = (Map<?, ?>) read(withdraws(), Object.class);
        assertEquals(1, saved.size());
        // Withdrawals are stored under a pushed key, which starts with "-".
        assertTrue(saved.keySet().iterator().next().toString().startsWith("-"));
        Map<String, Object> expected = new HashMap<>();
        expected.put("user_id", user.getUid());
        expected.put("amount_credits", 3_000_000L);
        expected.put("first_name", "Ann");
        expected.put("last_name", "Lee");
        expected.put("name", "Ann Lee");
        // The date is today's, formatted day-month-year, so the test assumes the day does not
        // change while it runs.
        expected.put("paypal_date", new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
        expected.put("payed", 0L);
        expected.put("paypal_email", "pay@example.com");
        assertEquals(expected, saved.values().iterator().next());
        assertTrue(dialog().isShowing());
        assertEquals(a.getString(R.string.well_done_credits), text(dialog(), android.R.id.message));
        // The success dialog closes on its own within 3.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(dialog().isShowing());
        // the main screen shows the balance left, and keeps it as old_steps for the next start
        assertEquals("500000\n" + a.getString(R.string.foot_steps),
                ((TextView) main.findViewById(R.id.stepsTV)).getText().toString());
        assertEquals(500_000L, read(userRef(user).child("old_steps"), Object.class));

        a.findViewById(R.id.returnIV).performClick();
        assertTrue(a.isFinishing());
    }

    /** Per button: its texts; one step short is refused; exactly enough asks for the email, and an empty one is refused. */
    @Test
    public void eachButtonAsksItsAmountAndRefusesTooFewStepsOrNoEmail() {
        FirebaseUser user = signedInUser(0);
        MoneyActivity a = start();
        // Each row holds a button, its dollar amount, the title string and the message string. The
        // price is the dollar amount times 100,000 steps.
        int[][] cases = {{R.id.button1, 10, R.string.get10_dollar, R.string.credits_10},
                {R.id.button2, 30, R.string.get30_dollar, R.string.credits_30},
                {R.id.button3, 50, R.string.get50_dollar, R.string.credits_50},
                {R.id.button4, 100, R.string.get100_dollar, R.string.credits_100}};
        for (int[] c : cases) {
            // First one step short of the price, then the exact price, for example 999,999 and
            // 1,000,000 for the 10-dollar button.
            for (int steps : new int[] {c[1] * 100_000 - 1, c[1] * 100_000}) {
                userRef(user).child("steps").setValue(steps);
                a.findViewById(c[0]).performClick();
                assertEquals(a.getString(c[2]), text(dialog(), R.id.alertTitle));
                assertEquals(a.getString(c[3]), text(dialog(), android.R.id.message));
                press(BUTTON_POSITIVE);
                // Only the short case is not a multiple of 100,000, so this tells the two cases
                // apart.
                if (steps % 100_000 != 0) {
                    assertEquals(a.getString(R.string.no_enough_credits), ShadowToast.getTextOfLatestToast());
                } else {
                    assertEquals(a.getString(R.string.enter_paypal_email), text(dialog(), R.id.alertTitle));
                    email().setText("");
                    press(BUTTON_POSITIVE);
                    assertEquals(a.getString(R.string.enter_paypal_email), ShadowToast.getTextOfLatestToast());
                }
                // Either way the steps are unchanged and nothing is written to withdraws.
                assertEquals((long) steps, read(userRef(user).child("steps"), Object.class));
                assertNull(read(withdraws(), Object.class));
            }
        }
    }
}
