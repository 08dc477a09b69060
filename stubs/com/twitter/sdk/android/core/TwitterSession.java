// Stand-in for Twitter Kit's session (sign-in service, not served): the token and the account it was issued for.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {
    private final TwitterAuthToken authToken;
    public final User user;

    public TwitterSession(TwitterAuthToken authToken, User user) {
        this.authToken = authToken;
        this.user = user;
    }

    public TwitterAuthToken getAuthToken() { return authToken; }
}
