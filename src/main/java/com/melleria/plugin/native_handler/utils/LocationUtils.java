/*
 * The newest last known location over all the location providers, or null when none has one.
 */
package com.melleria.plugin.native_handler.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationUtils {
    private LocationUtils() {
    }

    /**
     * SuppressLint only silences the lint check. Without location permission, getLastKnownLocation
     * throws SecurityException to the caller.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only the enabled providers. With none enabled, the loop is
        // skipped and null is returned.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Compares fix times. For example, gps at 1000 ms and network at 2000 ms picks
            // network. On a tie, the first provider seen is kept.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
