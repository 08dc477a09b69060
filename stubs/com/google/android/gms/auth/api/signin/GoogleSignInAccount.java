// Stand-in for Google Sign-In's account (sign-in service, not served).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String idToken, email, givenName, familyName, photoUrl;

    GoogleSignInAccount(String idToken, String email, String givenName, String familyName, String photoUrl) {
        this.idToken = idToken;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() { return idToken; }

    public String getEmail() { return email; }

    public String getGivenName() { return givenName; }

    public String getFamilyName() { return familyName; }

    /**
     * Always the token extra here, while Play services returns null unless an ID token was
     * requested.
     */
    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }
}
