// Stand-in for Google Maps: served ones need AndroidX + the Play services app.
// Draws nothing; logs markers and camera moves.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        LatLng p = options.getPosition();
        Log.i("GoogleMap", "marker " + options.getTitle() + " at " + p.latitude + "," + p.longitude);
        return new Marker(options.getTitle(), p);
    }

    public void moveCamera(CameraUpdate update) {
        Log.i("GoogleMap", "camera at " + update.target.latitude + "," + update.target.longitude
                + " zoom " + update.zoom);
    }
}
