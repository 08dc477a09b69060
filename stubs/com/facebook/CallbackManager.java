// Stand-in for Facebook's callback manager (sign-in service, not served): hands the login screen's result to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int REQUEST_CODE = 64206;
    public FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    // extras: token (required), id, first_name, last_name, email
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) return false;
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken t = new AccessToken(token, data.getExtras());
            AccessToken.setCurrentAccessToken(t);
            callback.onSuccess(new LoginResult(t));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login returned no account"));
        }
        return true;
    }
}
