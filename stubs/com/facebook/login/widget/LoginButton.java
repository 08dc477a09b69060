// Stand-in for Facebook's login button (sign-in service, not served): a click starts the login screen for result.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public static final String ACTION = "com.facebook.LOGIN";

    public LoginButton(Context context) { this(context, null); }

    public LoginButton(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Requested permissions are ignored here, while Facebook's own button sends them with the
     * login request.
     */
    public void setReadPermissions(String... permissions) {}

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) { manager.callback = callback; }

    @Override
    public boolean performClick() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        ((Activity) c).startActivityForResult(new Intent(ACTION), CallbackManager.REQUEST_CODE);
        return super.performClick();
    }
}
