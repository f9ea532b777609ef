/*
 * Runs the library as an app would and only prints, asserting nothing: host grants fine permission
 * with Play services present, a printing listener is added before requestLocation, and idling the
 * main looper lets the client connect.
 */
package com.evvalio.clocationfinder;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library used as an app would: mvn -q test -Dtest=LocationExample */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {
    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        CLocationHelperTest.host(application, true, ACCESS_FINE_LOCATION);

        CLocationHelper helper = CLocationHelper.getInstance(application);
        helper.addLocationListener(loc -> System.out.println("listener got: " + loc.getLatitude() + ", "
                + loc.getLongitude() + ", accurate to " + loc.getAccuracy() + " m"));
        helper.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // At 800 m this fix is at or above the 500 m limit, so no line is expected; the 12 m fix
        // after it should print one.
        CLocationHelperTest.feed(application, 800);
        CLocationHelperTest.feed(application, 12);
    }
}
