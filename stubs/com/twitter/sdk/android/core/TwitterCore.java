// Stand-in for Twitter Kit's core (sign-in service, not served): the active session, and the account service that answers with its account.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.models.User;

public class TwitterCore {
    private static TwitterCore instance;
    /**
     * The session lives only in memory, while Twitter Kit's session manager keeps it in stored
     * preferences across restarts.
     */
    private TwitterSession active;

    public static synchronized TwitterCore getInstance() {
        if (instance == null) instance = new TwitterCore();
        return instance;
    }

    public SessionManager getSessionManager() { return new SessionManager(); }

    public ApiClient getApiClient() { return new ApiClient(); }

    public class SessionManager {
        public TwitterSession getActiveSession() { return active; }

        public void setActiveSession(TwitterSession session) { active = session; }

        public void clearActiveSession() { active = null; }
    }

    public class ApiClient {
        public AccountService getAccountService() { return new AccountService(); }
    }

    public class AccountService {
        /**
         * All three flags are ignored, and the answer is always the user stored with the session.
         */
        public Call verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) { return new Call(); }
    }

    public class Call {
        public void enqueue(final Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active == null) callback.failure(new TwitterException("No active session"));
                else callback.success(new Result<>(active.user));
            });
        }
    }
}
