// Stand-in for Facebook's access token (sign-in service, not served): the token and the account it was issued for; one is current.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    final Bundle account;

    AccessToken(String token, Bundle account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() { return token; }

    public static AccessToken getCurrentAccessToken() { return current; }

    /**
     * Facebook's own setter also caches the token on the device and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
}
