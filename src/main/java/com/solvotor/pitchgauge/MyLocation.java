/*
 * init stores the callback, registers one listener with every enabled provider and posts the
 * timeout; whichever runs first, a fix or the timeout, calls deliver, which cancels the other path
 * and hands the result on.
 */
package com.solvotor.pitchgauge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Asks the location providers that are on for one fix. The first fix to arrive is handed on; when
 * none comes in time, the newest last known fix is, or null when there is none. The answer comes on
 * the main thread.
 */
public class MyLocation {

    private static final long TIMEOUT_MS = 20000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationResult locationResult;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            Location newest = null;
            // Scans the enabled providers again when the timeout runs and keeps the fix with the
            // latest getTime; fixes at times 1000 and 5000 give the one at 5000.
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
            deliver(newest);
        }
    };

    @SuppressLint("MissingPermission")
    public void init(Context context, LocationResult result) {
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            // Zero interval and distance ask for updates as often as the provider can give them,
            // all on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
        // With no provider on, the timeout is posted with no delay, so null is handed on from the
        // main loop rather than inside init.
        mainHandler.postDelayed(timeout, providers.isEmpty() ? 0 : TIMEOUT_MS);
    }

    private void deliver(Location location) {
        // Removing the timeout first keeps a fix and the timeout from both answering; removing the
        // updates stops later fixes from answering again.
        mainHandler.removeCallbacks(timeout);
        locationManager.removeUpdates(listener);
        locationResult.gotLocation(location);
    }

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
