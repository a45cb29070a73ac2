package uk.co.zenvevio.dpsmobile.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the device's latest location fix. getLocation answers at once with the last known fix and
 * asks for a fresh one; when that arrives an onLocationChangedSuccessEvent is posted. The events
 * are posted on the main thread because their subscribers change views.
 */
public class GPSTracker implements LocationListener {

    private static GPSTracker instance;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Location location;

    private GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GPSTracker getInstance(Context context) {
        if (instance == null) {
            instance = new GPSTracker(context.getApplicationContext());
        }
        return instance;
    }

    private boolean isGPSEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isNetworkEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean canGetLocation() {
        return isGPSEnabled() || isNetworkEnabled();
    }

    /**
     * Epoch milliseconds of the kept fix, or 0 when there is none.
     */
    public long getTime() {
        return location == null ? 0 : location.getTime();
    }

    /** Latitude of the kept fix, or 0 when there is none. */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    /** Longitude of the kept fix, or 0 when there is none. */
    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * The newest last known fix of the GPS or network provider (null when neither has one). A
     * fresh fix is requested from GPS, or from the network provider when GPS is off.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            String provider;
            if (isGPSEnabled()) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (isNetworkEnabled()) {
                provider = LocationManager.NETWORK_PROVIDER;
                post(new onGPSLocationNotAvailableEvent());
            } else {
                post(new onLocationDataNotAvailableEvent());
                return null;
            }
            Location gps = isGPSEnabled() ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location network = isNetworkEnabled() ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            Location last = gps;
            if (last == null || (network != null && network.getTime() > last.getTime())) {
                last = network;
            }
            if (last != null) {
                location = last;
            }
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            return last;
        } catch (SecurityException e) {
            post(new onLocationDataNotAvailableEvent());
            return null;
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location newLocation) {
        location = newLocation;
        post(new onLocationChangedSuccessEvent());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    private void post(Object event) {
        mainHandler.post(() -> EventBus.getDefault().post(event));
    }

    /** A fresh fix has arrived. */
    public static class onLocationChangedSuccessEvent {
    }

    /** No provider can give a location. */
    public static class onLocationDataNotAvailableEvent {
    }

    /** GPS is off, so the network provider is used. */
    public static class onGPSLocationNotAvailableEvent {
    }
}
