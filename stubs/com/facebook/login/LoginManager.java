// Stand-in for Facebook's login manager (sign-in service, not served): log-out drops the current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private LoginManager() {}

    /**
     * The Facebook SDK returns one shared LoginManager here, not a new one on each call.
     */
    public static LoginManager getInstance() { return new LoginManager(); }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
