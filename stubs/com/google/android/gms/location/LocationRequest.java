// Stand-in for Play services' LocationRequest (play-services-location), for this build: how
// often, how far apart and how precisely the app wants fixes.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100, PRIORITY_BALANCED_POWER_ACCURACY = 102;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000, fastestInterval = 600000;
    private boolean fastestSet;
    private float smallestDisplacement;

    @Deprecated
    public LocationRequest() {
    }

    @Deprecated
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    // Until a fastest interval is set, it follows the interval at a sixth of it.
    public LocationRequest setInterval(long millis) {
        interval = millis;
        if (!fastestSet) fastestInterval = millis / 6;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        fastestSet = true;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
