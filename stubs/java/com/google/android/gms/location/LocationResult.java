/*
 * Stand-in for Google Play services location (play-services-location), whose work is done by the
 * Google Play services app, which a device here lacks. The fused provider hands on to the
 * framework LocationManager: its GPS and network providers give the fixes.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return Collections.unmodifiableList(locations);
    }

    /** The newest fix, or null. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
