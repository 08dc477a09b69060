// Stand-in for Firebase Auth's credential (sign-in service, not served): a provider and the account's token (Twitter: also its secret).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider, token, secret;

    AuthCredential(String provider, String token, String secret) {
        if (token == null) throw new IllegalArgumentException("token must not be null");
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
