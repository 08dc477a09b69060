// Stand-in for Play services' result status (used by Google Sign-In, not served).
package com.google.android.gms.common.api;

public class Status {
    private final String code;

    public Status(String code) { this.code = code; }

    @Override
    public String toString() { return "Status{statusCode=" + code + "}"; }
}
