/* Stand-in for Google Play services. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Whether location is enabled on the device. */
    public boolean checkLocationSettings(LocationSettingsRequest request) {
        return context.getSystemService(LocationManager.class).isLocationEnabled();
    }
}
