/*
 * Tracks one device position and a readable address for it in static state, shared through a
 * lazily created single instance. startLocationSearch registers listeners for whichever of the GPS
 * and network providers are enabled and arms a 15-second fallback timer. The first listener
 * callback cancels the timer, unregisters both listeners and stores the fix; otherwise the timer
 * task takes the providers' last known fixes and prefers the newer one. Each fix that differs from
 * the stored one starts a background reverse geocoding task, launched from the main thread, which
 * overwrites the address string. getInstance must be called with a Context before
 * startLocationSearch or the address lookups, because both read the static context.
 */
package com.dorvarex.android.sdk.geolocation;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.models.GeolocationData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GeolocationController
{
    /**
     * Returned by the latitude getter while no fix is stored or reading it throws; it is public
     * and not final, so other code can replace it.
     */
    public static String DEFAULT_LATITUDE = "0";
    public static String DEFAULT_LONGITUDE = "0";

    /**
     * Latest accepted fix, null until updateLocation stores one; the static getters read it
     * without an instance.
     */
    private static Location currentLocation;
    /**
     * Written directly by ReverseGeocodingTask on its background thread; it is null only before
     * the first instance is constructed.
     */
    private static String currentLocationAddress;
    /**
     * Replaced on every getInstance call, even when the instance already exists, so later lookups
     * use the most recent Context.
     */
    private static Context context;
    private static GeolocationController locationController;
    /**
     * locationUpdated turns true on the first accepted fix and nothing here resets it;
     * locationSearchStarted is set only after listeners and the timer are in place, and nothing
     * here clears it.
     */
    private static boolean locationUpdated, locationSearchStarted;

    private LocationManager locationManager;
    /**
     * Captured by startLocationSearch; the timer task reads them again to decide which last known
     * fixes to query.
     */
    private boolean isGPSEnabled = false, isNetworkLocationEnabled = false;
    private AsyncTask<Location, Void, Void> reverseGeocodingTask;
    private Timer locationTimer;

    /**
     * Resets the static fix and placeholder address; getInstance constructs at most one instance,
     * so this runs once.
     */
    private GeolocationController()
    {
        currentLocation = null;
        currentLocationAddress = "Address unavailable";
    }

    /**
     * Example: getInstance(a) followed by getInstance(b) returns the same object, but resource and
     * geocoder lookups then use b.
     */
    public static GeolocationController getInstance(Context ctxt)
    {
        context = ctxt;

        if (locationController == null)
            locationController = new GeolocationController();

        return locationController;
    }

    /**
     * If no search was started, locationManager is null and removeUpdates throws; that exception
     * is logged here instead of reaching the caller.
     */
    public void destroy()
    {
        try
        {
            if (locationTimer != null)
                locationTimer.cancel();

            locationManager.removeUpdates(locationListenerGps);
            locationManager.removeUpdates(locationListenerNetwork);
            locationManager = null;
        }
        catch (Exception e)
        {
            Logger.logError("Location Controller", "Failed to destroy: " + e.getMessage());
        }
    }

    /**
     * Stays true once any fix has been accepted, including after destroy.
     */
    public boolean hasNewLocation()
    {
        return locationUpdated;
    }

    /**
     * Double.toString formats the stored value, for example 48.5 becomes "48.5"; any throwable
     * falls back to DEFAULT_LATITUDE.
     */
    public static String getCurrentLocationLatitude()
    {
        try
        {
            if (currentLocation != null)
                return Double.toString(currentLocation.getLatitude());
        }
        catch (Throwable ex)
        {
        }
        return DEFAULT_LATITUDE;
    }

    /**
     * Same fallback rule as the latitude getter, using DEFAULT_LONGITUDE.
     */
    public static String getCurrentLocationLongitude()
    {
        try
        {
            if (currentLocation != null)
                return Double.toString(currentLocation.getLongitude());
        }
        catch (Throwable ex)
        {
        }
        return DEFAULT_LONGITUDE;
    }

    /**
     * The resource branch is reached only before construction has set the placeholder; after that,
     * the placeholder or the last geocoded text is returned.
     */
    public String getCurrentLocationAddress()
    {
        if (currentLocationAddress == null)
            return context.getResources().getString(R.string.AddUnavialable);
        return currentLocationAddress;
    }

    public void startLocationSearch()
    {
        if (locationSearchStarted)
            return;

        // Obtained lazily, so a call made after destroy nulled it fetches the service again.
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With neither provider enabled, this returns before the timer is armed and without
            // setting the started flag, so a later call tries again.
            if (!isGPSEnabled && !isNetworkLocationEnabled)
                return;

            // Check for GPS first
            if (isGPSEnabled)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, locationListenerGps);

            if (isNetworkLocationEnabled)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0, 0, locationListenerNetwork);

            locationTimer = new Timer();
            // Runs GetLastLocation once on the Timer's own thread after 15000 ms, unless a
            // listener cancels the timer first.
            locationTimer.schedule(new GetLastLocation(), 15000);
            // An exception in any step above skips this line, so the search counts as not started.
            locationSearchStarted = true;
        }
        catch (Exception e)
        {
            Logger.logError("Location Controller", "Failed to start location search: " + e.getMessage());
        }
    }

    /**
     * Stores a changed fix and starts reverse geocoding on the UI thread. A null fix is ignored.
     */
    private void updateLocation(Location loc)
    {
        if (loc == null)
            return;

        try
        {
            // Only update if location has changed
            if (currentLocation != null)
            {
                double oldLat = currentLocation.getLatitude();
                double oldLong = currentLocation.getLongitude();
                double newLat = loc.getLatitude();
                double newLong = loc.getLongitude();

                // Exact double comparison: any difference counts as a new fix, while an identical
                // position such as 48.5, 2.25 twice is ignored and no geocoding runs.
                if (oldLat == newLat && oldLong == newLong)
                    return;
            }

            // Set before geocoding starts, so hasNewLocation can report true while the address
            // still holds the earlier text.
            locationUpdated = true;
            currentLocation = loc;

            // Callbacks may arrive on the Timer thread, so creation and execution of the AsyncTask
            // are posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    reverseGeocodingTask = new ReverseGeocodingTask(context);
                    // doInBackground reads only the first element, and it is the value of
                    // currentLocation when the Runnable runs, which may already be a later fix
                    // than loc.
                    reverseGeocodingTask.execute(new Location[]
                        {
                                currentLocation, null, null
                        });
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    LocationListener locationListenerGps = new LocationListener()
    {
        public void onLocationChanged(final Location location)
        {
            // Cancels the fallback timer first so GetLastLocation does not also fetch a last known
            // fix after a live one arrived.
            locationTimer.cancel();
            // After destroy cleared the manager, a late callback stores nothing.
            if (locationManager == null)
                return;
            updateLocation(location);
            // Removing both listeners makes the first fix from either provider the only live one
            // accepted.
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener()
    {
        public void onLocationChanged(final Location location)
        {
            // Any throwable, for example from a manager that destroy set to null, is swallowed so
            // the callback never throws.
            try
            {
                locationTimer.cancel();
                updateLocation(location);
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(locationListenerGps);
            }
            catch (Throwable t)
            {
            }
        }

        public void onProviderDisabled(String provider)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

    /**
     * Fallback run once when no listener fired within the timer delay; live updates are stopped
     * first, then the last known fixes are read.
     */
    private class GetLastLocation extends TimerTask
    {
        @Override
        public void run()
        {
            locationManager.removeUpdates(locationListenerGps);
            locationManager.removeUpdates(locationListenerNetwork);

            Location gpsLocation = null;
            Location networkLocation = null;

            if (isGPSEnabled)
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (isNetworkLocationEnabled)
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // If there are both values use the latest one
            if (gpsLocation != null && networkLocation != null)
            {
                // getTime is the fix time in epoch milliseconds, so a GPS fix at 1000 loses to a
                // network fix at 2000; on a tie the network fix is used.
                if (gpsLocation.getTime() > networkLocation.getTime())
                    updateLocation(gpsLocation);
                else
                    updateLocation(networkLocation);

                return;
            }

            if (gpsLocation != null)
            {
                updateLocation(gpsLocation);
                return;
            }

            if (networkLocation != null)
            {
                updateLocation(networkLocation);
                return;
            }

            // With no fix at all, updateLocation returns at once on null, so any earlier fix stays
            // stored.
            updateLocation(null);
        }
    }

    /**
     * Resolves one address off the main thread and writes it straight into the static field; it
     * returns nothing to onPostExecute.
     */
    private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void>
    {
        Context mContext;

        public ReverseGeocodingTask(Context context)
        {
            super();
            mContext = context;
        }

        @Override
        protected Void doInBackground(Location... params)
        {
            // Uses the context given at construction, while the IOException path below reads the
            // outer static context.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            Location loc = params[0];

            if (loc == null)
                return null;

            List<Address> addresses = null;
            try
            {
                // Requests at most one result for the fix coordinates.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                try
                {
                    // On a lookup failure the address becomes the resource placeholder; a null
                    // context there is caught and the previous text is kept.
                    currentLocationAddress = context.getResources().getString(R.string.AddUnavialable);
                }
                catch (NullPointerException e2)
                {
                    e2.printStackTrace();
                }
            }

            // A null or empty result leaves the previous address in place.
            if (addresses != null && addresses.size() > 0)
            {
                try
                {
                    Address address = addresses.get(0);
                    // Example: line "12 Main St", locality "Springfield" and country "Canada" give
                    // "12 Main St, Springfield, Canada"; a null locality is printed as "null".
                    currentLocationAddress = String.format("%s, %s, %s",
                        address.getMaxAddressLineIndex() > -1 ? address.getAddressLine(0) : "",
                        address.getLocality(),
                        address.getCountryName());
                }
                catch (Exception e3)
                {
                    // Any failure while reading the address fields leaves an empty string, not the
                    // placeholder.
                    currentLocationAddress = "";
                }
            }
            return null;
        }
    }

    /**
     * Snapshot of static state; before any instance exists the address is null and both
     * coordinates use the defaults, because this skips the resource fallback.
     */
    public static GeolocationData getLastKnownPosition()
    {
        GeolocationData gl = new GeolocationData();
        gl.gecodedLocation = currentLocationAddress;
        gl.latitude = GeolocationController.getCurrentLocationLatitude();
        gl.longitude = GeolocationController.getCurrentLocationLongitude();

        return gl;
    }
}
