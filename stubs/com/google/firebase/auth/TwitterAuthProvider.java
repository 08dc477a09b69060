// Stand-in for Firebase Auth's Twitter provider (sign-in service, not served).
package com.google.firebase.auth;

public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) { return new AuthCredential("twitter.com", token, secret); }
}
