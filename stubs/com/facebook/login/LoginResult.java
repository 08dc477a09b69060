// Stand-in for Facebook login's result (sign-in service, not served).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken token;

    public LoginResult(AccessToken token) { this.token = token; }

    public AccessToken getAccessToken() { return token; }
}
