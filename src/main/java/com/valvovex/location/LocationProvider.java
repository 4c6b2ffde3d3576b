package com.valvovex.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.valvovex.LauncherApplication;
import com.valvovex.common.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Emitter;
import rx.Observable;

/**
 * The device's position through the platform's location service, and its address through the
 * platform's geocoder.
 */
public class LocationProvider {

    private static LocationProvider instance;

    public static LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    private LocationProvider() {
    }

    /**
     * Emits one fresh fix and completes. Every provider that is switched on (GPS, network) is
     * asked for a single update and the first fix to arrive wins; the other requests are removed
     * then, and on unsubscribe. Fails at once when no provider is switched on.
     */
    public Observable<Location> requestLocation() {
        return Observable.create(emitter -> {
            LocationManager locationManager = (LocationManager) LauncherApplication.getInstance()
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = new ArrayList<>(locationManager.getProviders(true));
            // The passive provider only passes on fixes that others asked for: it gives none itself.
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            if (providers.isEmpty()) {
                emitter.onError(new IllegalStateException("location is switched off"));
                return;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Completing unsubscribes, which removes this listener from every provider.
                    emitter.onNext(location);
                    emitter.onCompleted();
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
            emitter.setCancellation(() -> locationManager.removeUpdates(listener));
            // Fixes arrive on the main thread, whatever thread subscribed.
            for (String provider : providers) {
                locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * The fix's address (its lines joined by ", ") and a map link to it. Looking the address up
     * may go over the network, so this runs off the main thread. When the geocoder has no
     * address, the coordinates stand in for it.
     */
    public static LocationInfo toLocationInfo(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LocationInfo info = new LocationInfo();
        info.address = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        info.url = "https://maps.google.com/maps?q=" + info.address;
        try {
            List<Address> addresses = new Geocoder(LauncherApplication.getInstance())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (lines.length() > 0) {
                        lines.append(", ");
                    }
                    lines.append(address.getAddressLine(i));
                }
                if (lines.length() > 0) {
                    info.address = lines.toString();
                }
            }
        } catch (IOException e) {
            LogUtil.debug("LocationProvider", "no address: ", e);
        }
        return info;
    }
}
