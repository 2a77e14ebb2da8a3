// Stand-in for Play services: needs the Play services app, absent here.
// Hands on to LocationManager; a SecurityException (no permission) means no location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = managerOf(client, true);
        Location newest = null;
        // Picks the newest fix from any enabled provider, not a fused estimate as in Play
        // services; gives null if there is none or no permission.
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            } catch (SecurityException e) {
                // no permission: no location
            }
        }
        return newest;
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        LocationManager lm = managerOf(client, true);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    removeLocationUpdates(client, listener); // updates end with the connection
                }
            }
        };
        forwarders.put(listener, forwarder);
        for (String provider : lm.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) { // passive only repeats
                try {
                    // Each enabled provider except passive sends its own fixes, so the listener
                    // can get several per interval, where Play services gives one fused stream.
                    lm.requestLocationUpdates(provider, request.interval,
                            request.smallestDisplacement, forwarder, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // no permission: no updates
                }
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            managerOf(client, false).removeUpdates(forwarder);
        }
    }

    private static LocationManager managerOf(GoogleApiClient client, boolean mustBeConnected) {
        if (mustBeConnected && !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
