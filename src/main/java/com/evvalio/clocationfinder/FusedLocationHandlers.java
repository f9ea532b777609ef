/*
 * Wraps the fused location provider to fetch one accurate enough fix and hand it to the
 * CLocationHelper singleton. The constructor builds and connects a Play services client and
 * prepares a high-accuracy request. requestLocUpdates either starts updates at once or, if the
 * client is not yet connected, sets a flag that onConnected consumes. Each result is filtered by
 * accuracy, and an accepted fix is delivered and ends the updates.
 */
package com.evvalio.clocationfinder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

public class FusedLocationHandlers extends LocationCallback implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public static final String LOC_RESULT = "CHAKRA_LOC";
    private final FusedLocationProviderClient fusedLocationProviderApi;
    public static final String TAG_STR = "LOC_BROADCASTER";
    private Context context = null;
    private static GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Set when updates are requested before the client connects; onConnected replays the request
     * and then clears it.
     */
    private boolean requestLocUpdate = false;
    private LocationCallback mLocationCallback;

    public FusedLocationHandlers(Context context){
        fusedLocationProviderApi = LocationServices.getFusedLocationProviderClient(context);
        this.context = context;
        initGoogleClient();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG_STR, "Inside onConnected");
        if (requestLocUpdate){
            Log.i(TAG_STR, "Inside onConnected---- requestLocUpdates");
            requestLocUpdates();
            requestLocUpdate = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG_STR, "Inside onConnectionSuspended");
    }

    private void checkLocationAccuracyAndSend(Location location){
        Log.i(TAG_STR, "Inside onLocationChanged");
        // Accuracy is a radius in metres, so a 120 m fix is sent while a 650 m fix is dropped and
        // updates keep running; a null location is also dropped.
        if (location != null && location.getAccuracy() < 500){
            Log.i(TAG_STR, "LocationCallback: " + location.getLatitude() + " " + location.getLongitude() +
                    " Provider: " + location.getProvider() +
                    " accuracy: " + location.getAccuracy());
            sendLocUpdate(location);
            // Stopping after an accepted fix makes each request one-shot, so another
            // requestLocation call is needed for a newer fix.
            stopLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG_STR, "Inside onConnectionFailed");
    }

    private void initGoogleClient() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The client, request and callback below are set up only when Play services reports
        // SUCCESS.
        if(googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            if(googleApiClient != null){
                googleApiClient.connect();
            }else{
                Log.e(TAG_STR, "unable to connect to google play services.");
            }

            mLocationCallback = new LocationCallback()  {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // A single result may batch several locations, and each is checked in turn
                    // against the accuracy limit.
                    for (Location location : locationResult.getLocations()) {
                        checkLocationAccuracyAndSend(location);
                    }
                }
            };

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates are asked for every 30000 ms but may arrive as often as every 5000 ms when
            // fixes are available sooner.
            locationRequest.setInterval(30000);
            locationRequest.setFastestInterval(5000);


            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();
            SettingsClient settingsClient = LocationServices.getSettingsClient(context);
            // Asks the settings client to check the device location settings against this request.
            settingsClient.checkLocationSettings(locationSettingsRequest);
        }

    }

    private void stopLocationUpdates(){
        if(fusedLocationProviderApi != null){
            fusedLocationProviderApi.removeLocationUpdates(mLocationCallback);
        }
    }

    private void sendLocUpdate(Location location) {
        // Delivery goes through the singleton, so listeners registered on CLocationHelper receive
        // the fix.
        CLocationHelper.getInstance(context).notifyLocationListeners(location);
    }

    public void requestLocUpdates() {
        // With neither fine nor coarse permission granted, the call returns without requesting
        // updates or setting the pending flag.
        if (ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(googleApiClient != null && googleApiClient.isConnected()){
                Log.e(TAG_STR,"requestLocUpdates");
                // Passing Looper.myLooper() delivers results on the calling thread's looper.
                fusedLocationProviderApi.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            }else{
                requestLocUpdate = true;
            }
        }
    }
}
