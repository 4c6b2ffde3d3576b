/*
 * Checks LocationProvider's one-shot location request and its conversion to a LocationInfo, with
 * Geocoder replaced by the nested shadow. The request errors at once when both the GPS and network
 * providers are off. Otherwise it emits the first fix, completes and drops its listener, so a
 * later fix is ignored. The conversion joins the address lines with a comma and a space, and
 * builds a map link from the coordinates printed to six decimals. When the geocoder fails, the
 * coordinates serve as the address.
 */
package com.valvovex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationProviderTest.KnownPlaces.class)
public class LocationProviderTest {

    /**
     * The device's geocoder: it knows one address, or has no network.
     */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        /**
         * Static, so the test sets it directly. Null makes every lookup throw; otherwise every
         * lookup returns this address, whatever the coordinates and maxResults.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
                throws IOException {
            if (address == null) {
                throw new IOException("no network");
            }
            return Collections.singletonList(address);
        }
    }

    @Test
    public void requestLocationEmitsOneFixAndItsAddressAndMapLink() {
        LocationManager locationManager =
                RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        ShadowLocationManager device = shadowOf(locationManager);

        // Location switched off: it fails at once.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TestSubscriber<Location> off = new TestSubscriber<>();
        LocationProvider.getInstance().requestLocation().subscribe(off);
        // Both providers off: the request fails with IllegalStateException right away, without
        // waiting for a fix.
        off.assertError(IllegalStateException.class);

        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TestSubscriber<Location> subscriber = new TestSubscriber<>();
        LocationProvider.getInstance().requestLocation().subscribe(subscriber);
        // Nothing is emitted before a fix arrives.
        subscriber.assertNoValues();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.858370);
        fix.setLongitude(2.294481);
        device.simulateLocation(fix);
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(1);
        later.setLongitude(1);
        // A second fix from the other provider follows the first; only the first may be emitted.
        device.simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        subscriber.assertValue(fix);
        subscriber.assertCompleted();
        // Once complete, the request leaves no location listener registered.
        assertTrue(device.getLocationUpdateListeners().isEmpty());

        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "Champ de Mars");
        address.setAddressLine(1, "75007 Paris");
        KnownPlaces.address = address;
        LocationInfo info = LocationProvider.toLocationInfo(fix);
        assertEquals("Champ de Mars, 75007 Paris", info.address);
        // The latitude 48.85837 is printed as 48.858370, which shows the link pads the coordinates
        // to six decimals.
        assertEquals("https://maps.google.com/maps?q=48.858370,2.294481", info.url);

        // No address to be had: the coordinates stand in for it.
        KnownPlaces.address = null;
        assertEquals("48.858370,2.294481", LocationProvider.toLocationInfo(fix).address);
    }
}
