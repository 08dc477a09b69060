// Stand-in for Google Sign-In (sign-in service, not served): a sign-in screen is started for result and the account comes back in the result's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) { return new Intent(ACTION); }

    // extras: token (required), email, first_name, last_name, photo_url
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra("token");
        if (token == null) return new GoogleSignInResult(null, new Status("SIGN_IN_CANCELLED"));
        return new GoogleSignInResult(new GoogleSignInAccount(token, data.getStringExtra("email"), data.getStringExtra("first_name"),
                data.getStringExtra("last_name"), data.getStringExtra("photo_url")), new Status("SUCCESS"));
    }

    // no Google account is kept between sign-ins
    public void signOut(GoogleApiClient client) {}
}
