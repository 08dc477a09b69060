// Stand-in for AdColony's AdColonyZone (ad service).
package com.adcolony.sdk;

public class AdColonyZone {
    private final String id;

    AdColonyZone(String id) { this.id = id; }

    public String getZoneID() { return id; }
}
