// Stand-in for Firebase Auth's user (sign-in service, not served): a uid and the provider accounts linked to it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    final Map<String, String> links = new LinkedHashMap<>(); // provider -> account token

    FirebaseUser() {}

    public String getUid() { return uid; }

    public List<String> getProviders() { return new ArrayList<>(links.keySet()); }

    public Task<AuthResult> linkWithCredential(final AuthCredential cred) {
        return new Task<>(() -> {
            FirebaseUser h = FirebaseAuth.getInstance().holder(cred);
            // Firebase throws FirebaseAuthUserCollisionException in this case, not a plain
            // Exception.
            if (h != null && h != this) throw new Exception("This credential is already associated with a different user account.");
            links.put(cred.provider, cred.token);
            return new AuthResult(this);
        });
    }

    public Task<AuthResult> unlink(final String provider) {
        return new Task<>(() -> {
            if (links.remove(provider) == null) throw new Exception("User was not linked to an account with the given provider.");
            return new AuthResult(this);
        });
    }
}
