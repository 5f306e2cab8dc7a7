/*
 * Turns network-provider fixes from the platform LocationManager into the Play services
 * LocationResult shape that callers expect, through a single process-wide instance.
 * startLocationUpdates always cancels any running subscription first, so at most one platform
 * listener is registered at a time. A subscription starts by handing over the last known fix at
 * once and then keeps delivering fixes on the main thread until stopLocationUpdates removes the
 * listener. If the network provider is off, nothing is delivered and no listener is kept.
 */
package catholic.bible.english;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Coarse location updates from the network provider, handed on as LocationResult. The caller
 * checks the location permission first.
 */
public class LocationHelper {

    public interface LocationListener {
        void onLocationResult(LocationResult locationResult);
    }

    private static LocationHelper instance;
    private LocationManager locationManager;
    private android.location.LocationListener updates;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) instance = new LocationHelper();
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Context context, LocationListener listener) {
        // Cancelling first means a second call replaces the old listener instead of leaving it
        // registered and delivering twice.
        stopLocationUpdates();
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null
                || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return;
        updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each platform fix is wrapped as a one-element list, so a receiver reading the
                // last location of the result gets this fix.
                listener.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };
        // The cached fix, if any, is delivered synchronously before this method returns, so a
        // caller can get a location before the first real update arrives.
        Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) updates.onLocationChanged(last);
        // A new fix is reported only after at least 60000 ms and 100 m of movement, with callbacks
        // posted to the main looper whatever thread called this.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100,
                updates, Looper.getMainLooper());
    }

    /**
     * Safe to call when nothing is running, which is why start calls it unconditionally; clearing
     * updates lets a later start find no listener to remove.
     */
    public void stopLocationUpdates() {
        if (locationManager != null && updates != null) locationManager.removeUpdates(updates);
        updates = null;
    }
}
