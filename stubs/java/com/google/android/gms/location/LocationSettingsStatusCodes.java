/*
 * Stand-in for Google Play services location (play-services-location), whose work is done by the
 * Google Play services app, which a device here lacks. The fused provider hands on to the
 * framework LocationManager: its GPS and network providers give the fixes.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    /** Location is switched off and the app can't offer to switch it on. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
