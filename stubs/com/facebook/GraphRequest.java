// Stand-in for Facebook Graph's "me" request (sign-in service, not served): answers with the requested fields of the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback { void onCompleted(JSONObject object, GraphResponse response); }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) { return new GraphRequest(token, callback); }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken cur = AccessToken.getCurrentAccessToken();
            JSONObject o = null;
            if (token != null && cur != null && cur.getToken().equals(token.getToken())) {
                Map<String, String> m = new HashMap<>();
                for (String f : parameters.getString("fields", "id").split(",")) {
                    String v = token.account.getString(f.trim());
                    if (v != null) m.put(f.trim(), v);
                }
                o = new JSONObject(m);
            }
            // The real request also hands a null object on failure, but the GraphResponse then
            // carries an error, which this stub never does.
            callback.onCompleted(o, new GraphResponse());
        });
    }
}
