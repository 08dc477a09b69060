// Stand-in for AdColony's AdColonyZone (ad service).
package com.adcolony.sdk;

public class AdColonyZone {
    private final String id;

    AdColonyZone(String id) { this.id = id; }

    /** The zone id. */
    public String a() { return id; }
}
