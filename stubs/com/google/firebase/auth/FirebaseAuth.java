// Stand-in for Firebase Auth (sign-in service, not served): users, their linked provider accounts and the current user, kept in this process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final List<FirebaseUser> users = new ArrayList<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser current;

    public interface AuthStateListener { void onAuthStateChanged(FirebaseAuth auth); }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() { return current; }

    public Task<AuthResult> signInAnonymously() { return new Task<>(() -> signIn(new FirebaseUser())); }

    public Task<AuthResult> signInWithCredential(final AuthCredential cred) {
        return new Task<>(() -> {
            FirebaseUser u = holder(cred);
            if (u == null) (u = new FirebaseUser()).links.put(cred.provider, cred.token);
            return signIn(u);
        });
    }

    /**
     * Accounts are matched by equal token here, while Firebase matches a provider account by its
     * user id, so a new token still finds the same user.
     */
    FirebaseUser holder(AuthCredential cred) {
        for (FirebaseUser u : users) if (cred.token.equals(u.links.get(cred.provider))) return u;
        return null;
    }

    private AuthResult signIn(FirebaseUser u) {
        if (!users.contains(u)) users.add(u);
        if (u != current) {
            current = u;
            for (AuthStateListener l : listeners) tell(l);
        }
        return new AuthResult(u);
    }

    private void tell(final AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listeners.contains(l)) l.onAuthStateChanged(this); });
    }

    public void addAuthStateListener(AuthStateListener l) { listeners.add(l); tell(l); }

    public void removeAuthStateListener(AuthStateListener l) { listeners.remove(l); }
}
