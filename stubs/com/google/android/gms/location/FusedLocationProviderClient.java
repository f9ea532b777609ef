/* Stand-in for Google Play services. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands on to Android's own fused provider. */
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // One listener per callback, so a second request replaces the first.
        LocationListener listener = listeners.computeIfAbsent(callback,
                c -> location -> c.onLocationResult(new LocationResult(List.of(location))));
        // Only the fastest interval is used, as minimum time; the real client also honours
        // interval and priority.
        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, request.fastestInterval, 0, listener, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
