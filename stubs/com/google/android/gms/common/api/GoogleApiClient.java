// Stand-in for Play services' API client (used by Google Sign-In, not served): only a connected flag.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean connected;

    public boolean isConnected() { return connected; }

    /**
     * Play services connects asynchronously and reports through callbacks, while here the client
     * connects at once.
     */
    public void connect() { connected = true; }

    public void disconnect() { connected = false; }

    public static class Builder {
        public Builder(Context context) {}

        public Builder addApi(Object api, Object options) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}
