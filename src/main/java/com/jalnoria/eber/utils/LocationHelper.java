package com.jalnoria.eber.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Location fixes from the framework LocationManager (GPS and network providers), handed to the
 * screen's LocationCallbacks. Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";
    /**
     * Updates at most every 5 s or 5 m, whichever comes later.
     */
    private static final long UPDATE_INTERVAL_MS = 5000;
    private static final float UPDATE_DISTANCE_M = 5;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private LocationCallbacks locationCallbacks;
    private Location lastLocation;
    private boolean requestingUpdates;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (isBetter(location, lastLocation)) {
                lastLocation = location;
                if (locationCallbacks != null) {
                    locationCallbacks.onLocationChanged(location);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (locationCallbacks != null) {
                locationCallbacks.onLocationEnabled();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Disabled means no provider is left on; one of two switched off is not reported.
            if (locationCallbacks != null && !DialogUtils.isGpsEnabled(context)) {
                locationCallbacks.onLocationDisabled();
            }
        }
    };

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationCallbacks(LocationCallbacks locationCallbacks) {
        this.locationCallbacks = locationCallbacks;
    }

    /**
     * Starts fixes from the GPS and network providers the device has; a second call restarts
     * them. Tells the callbacks onConnected once started, or onConnectionFailed without the
     * permission.
     */
    public void startLocationUpdates() {
        removeUpdates();
        if (locationManager == null) {
            return;
        }
        if (!hasPermission()) {
            if (locationCallbacks != null) {
                locationCallbacks.onConnectionFailed(
                        new ConnectionResult(ConnectionResult.SERVICE_DISABLED,
                                "Location permission not granted"));
            }
            return;
        }
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS,
                            UPDATE_DISTANCE_M, locationListener, Looper.getMainLooper());
                    requestingUpdates = true;
                }
            }
        } catch (SecurityException e) {
            AppLog.logException(TAG, e);
        }
        if (requestingUpdates && locationCallbacks != null) {
            locationCallbacks.onConnected(null);
        }
    }

    /**
     * Stops the fixes; tells the callbacks onConnectionSuspended when they were running.
     */
    public void stopLocationUpdates() {
        if (removeUpdates() && locationCallbacks != null) {
            locationCallbacks.onConnectionSuspended(0);
        }
    }

    /**
     * Removes the update listener; true when updates were running.
     */
    private boolean removeUpdates() {
        if (!requestingUpdates || locationManager == null) {
            return false;
        }
        locationManager.removeUpdates(locationListener);
        requestingUpdates = false;
        return true;
    }

    /**
     * Gives the newest fix known (from the updates or any provider's last known location), or
     * null when there is none or no permission.
     */
    public void getLastLocation(Context context, OnSuccessListener<Location> listener) {
        Location best = lastLocation;
        if (locationManager != null && hasPermission()) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (isBetter(location, best)) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                AppLog.logException(TAG, e);
            }
        }
        if (best != null) {
            lastLocation = best;
        }
        if (listener != null) {
            listener.onSuccess(best);
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A fix is better when there is no other one or it is newer.
     */
    private static boolean isBetter(Location location, Location current) {
        return location != null && (current == null || location.getTime() >= current.getTime());
    }

    /**
     * What a screen gets from LocationHelper. The connection calls mirror the start and stop of
     * updates; enabled and disabled follow the system location switch.
     */
    public interface LocationCallbacks {
        void onLocationChanged(Location location);

        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);

        void onConnectionFailed(ConnectionResult connectionResult);

        default void onLocationEnabled() {
        }

        default void onLocationDisabled() {
        }
    }
}
