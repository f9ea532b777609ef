/*
 * Robolectric tests reset the helper's statics, set permissions and whether the Play services
 * package is present, add listeners and request a location, then push fused-provider fixes through
 * the shadow LocationManager and count deliveries. Order matters: host runs before getInstance,
 * listening requests before the client connects, and feed(float...) idles the main looper so the
 * connection completes before any fix arrives.
 */
package com.evvalio.clocationfinder;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CLocationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Location> got = new ArrayList<>();
    /**
     * Each delivered location is appended to got, so got.size() is the delivery count the helpers
     * return.
     */
    private final LocationListenerCallBack listener = got::add;

    /** The host's part; the library then starts afresh. */
    static void host(Application app, boolean playServices, String... permissions) throws Exception {
        // Clearing both statics makes getInstance build a new helper and client under this call's
        // permissions and packages; without it an earlier setup's instance would carry over.
        for (Field field : new Field[] {CLocationHelper.class.getDeclaredField("instance"),
                FusedLocationHandlers.class.getDeclaredField("googleApiClient")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Deny both first so only the listed permissions end up granted; with none listed, neither
        // is.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(app).grantPermissions(permissions);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The package is removed every time and installed again only when playServices is true, so
        // otherwise the availability check, which looks it up by name, reports it missing.
        shadowOf(app.getPackageManager()).removePackage(gms.packageName);
        if (playServices) {
            shadowOf(app.getPackageManager()).installPackage(gms);
        }
    }

    /** Feeds a fix, then lets the fastest interval, 5 s, pass. */
    static void feed(Application app, float accuracy) {
        Location location = new Location(LocationManager.FUSED_PROVIDER);
        location.setLatitude(51.5007);
        location.setLongitude(-0.1246);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Adds the listener and requests a location before the client connects. */
    private CLocationHelper listening(boolean playServices, String... permissions) throws Exception {
        host(app, playServices, permissions);
        // guards reuses this list across several setups, so it is emptied each time.
        got.clear();
        CLocationHelper helper = CLocationHelper.getInstance(app);
        helper.addLocationListener(listener);
        helper.requestLocation();
        return helper;
    }

    /** Lets the client connect, feeds fixes, counts what the listener got. */
    private int feed(float... accuracies) {
        // Runs what is queued on the main looper, including the client's connect, before the first
        // fix.
        shadowOf(Looper.getMainLooper()).idle();
        for (float accuracy : accuracies) {
            feed(app, accuracy);
        }
        return got.size();
    }

    @Test
    public void requestBeforeConnectingIsReplayedAndFirstAccurateFixReachesEachListenerOnce() throws Exception {
        List<Location> other = new ArrayList<>();
        CLocationHelper helper = listening(true, ACCESS_FINE_LOCATION);
        helper.addLocationListener(new LocationListenerCallBack() {
            public void updateLocation(Location loc) {
                other.add(loc);
                // This listener removes itself inside its own callback, yet must end with the same
                // single fix as got.
                helper.removeLocationListener(this);
            }
        });
        // Fixes of 12 m then 10 m give one delivery of the 12 m fix; the later, better fix reaches
        // no listener.
        assertEquals(1, feed(12, 10));
        assertEquals(12, got.get(0).getAccuracy(), 0);
        assertEquals(got, other);
    }

    @Test
    public void fixOf500MetresOrMoreIsSkippedAndUpdatesGoOn() throws Exception {
        listening(true, ACCESS_FINE_LOCATION);
        // feed returns a running total, so 0 then 1 means the 500 m fix was dropped and the 499 m
        // one delivered.
        assertEquals(0, feed(500));
        assertEquals(1, feed(499));
    }

    @Test
    public void guards() throws Exception {
        host(app, true, ACCESS_FINE_LOCATION);
        // A request made with no listener, followed by adding one, must deliver nothing.
        CLocationHelper.getInstance(app).requestLocation();
        CLocationHelper.getInstance(app).addLocationListener(listener);
        assertEquals("no listener", 0, feed(12));
        listening(true);
        assertEquals("no permission", 0, feed(12));
        listening(false, ACCESS_FINE_LOCATION);
        assertEquals("no Play services", 0, feed(12));
        listening(true, ACCESS_COARSE_LOCATION);
        assertEquals("coarse alone", 1, feed(12));
    }

    @Test
    public void listenerAddedTwiceIsToldOnceAndRemovedOneNothing() throws Exception {
        CLocationHelper helper = listening(true, ACCESS_FINE_LOCATION);
        List<Location> removed = new ArrayList<>();
        LocationListenerCallBack removedListener = removed::add;
        // Adding the same listener again and adding then removing another must still give got one
        // fix and removed none.
        helper.addLocationListener(listener);
        helper.addLocationListener(removedListener);
        helper.removeLocationListener(removedListener);
        assertEquals(1, feed(12));
        assertEquals(0, removed.size());
    }
}
