/*
 * Stand-in for Google Play services location (play-services-location), whose work is done by the
 * Google Play services app, which a device here lacks. The fused provider hands on to the
 * framework LocationManager: its GPS and network providers give the fixes.
 */
package com.google.android.gms.location;

/**
 * Has no onLocationAvailability, unlike the library class.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
