// Stand-in for Twitter Kit's login button (sign-in service, not served): a click starts the login screen for result; the account comes back in its extras.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterLoginButton extends Button {
    public static final String ACTION = "com.twitter.sdk.android.LOGIN";
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) { this(context, null); }

    public TwitterLoginButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCallback(Callback<TwitterSession> callback) { this.callback = callback; }

    @Override
    public boolean performClick() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        ((Activity) c).startActivityForResult(new Intent(ACTION), REQUEST_CODE);
        return super.performClick();
    }

    // extras: token (required), secret, name, email, photo_url
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no callback set, the result is dropped silently here, whereas Twitter Kit throws
        // IllegalStateException when the button is clicked before setCallback.
        if (requestCode != REQUEST_CODE || callback == null) return;
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.failure(new TwitterException("Authorization failed"));
            return;
        }
        TwitterSession s = new TwitterSession(new TwitterAuthToken(token, data.getStringExtra("secret")),
                new User(data.getStringExtra("email"), data.getStringExtra("name"), data.getStringExtra("photo_url")));
        TwitterCore.getInstance().getSessionManager().setActiveSession(s);
        callback.success(new Result<>(s));
    }
}
