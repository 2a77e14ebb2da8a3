/*
 * Displays a Google map with one marker per entry in the static hospitals list. The map is
 * requested asynchronously in onCreate, and the list is read only when onMapReady fires, not
 * copied when the screen starts.
 */
package com.ralmezo.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syrinor.app.R;
import com.ralmezo.app.models.Hospital;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a marker for each hospital that HospitalListActivity has loaded into hospitals.
 */
public class HospitalsMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Static and shared by every instance: whatever it holds when the map becomes ready is what
     * gets drawn, and nothing here clears it.
     */
    public static List<Hospital> hospitals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitals_map);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        for (Hospital hospital : hospitals) {
            LatLng position = new LatLng(hospital.getLatitude(), hospital.getLongitude());
            map.addMarker(new MarkerOptions().position(position).title(hospital.getName()));
        }
        if (!hospitals.isEmpty()) {
            // Centres on the first hospital at zoom level 12; with an empty list the camera stays
            // at the map's default position.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(hospitals.get(0).getLatitude(), hospitals.get(0).getLongitude()), 12));
        }
    }
}
