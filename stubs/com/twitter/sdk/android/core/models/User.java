// Stand-in for Twitter Kit's user model (sign-in service, not served).
package com.twitter.sdk.android.core.models;

public class User {
    public final String email, name, profileImageUrl;

    /**
     * Holds only these three, while Twitter Kit's User has many more fields, such as id and
     * screenName.
     */
    public User(String email, String name, String profileImageUrl) {
        this.email = email;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
