/*
 * Checks that the last known position starts at the controller's default and becomes a fix fed to
 * the platform location manager once a search has started.
 */
package com.dorvarex.android.sdk.geolocation;

import static com.dorvarex.android.sdk.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.models.GeolocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The position found by the location search started from an application context. */
@RunWith(RobolectricTestRunner.class)
public class GeolocationControllerTest {

    @Test
    public void theFirstFixGivesThePosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKManager.initialize(app);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled on the shadowed manager before the search starts listening.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GeolocationData before = GeolocationController.getLastKnownPosition();
        // Before any fix, the latitude is the controller's default.
        assertEquals(GeolocationController.DEFAULT_LATITUDE, before.latitude);

        GeolocationController.getInstance(app).startLocationSearch();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.25);
        fix.setLongitude(-75.5);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix goes to listeners that startLocationSearch registered.
        shadowOf(locationManager).simulateLocation(fix);

        // Delivery may arrive later, so the test polls hasNewLocation instead of reading at once.
        await("position", () -> GeolocationController.getInstance(app).hasNewLocation());
        GeolocationData position = GeolocationController.getLastKnownPosition();
        // The coordinates are read back as strings.
        assertEquals("40.25", position.latitude);
        assertEquals("-75.5", position.longitude);
    }
}
