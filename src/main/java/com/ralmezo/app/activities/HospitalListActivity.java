/*
 * Shows a paged list of hospitals near the device, either for a category passed in the launching
 * intent or for a search query. onResume reuses a location fixed within the last ten minutes;
 * otherwise it connects the Google API client, whose onConnected takes the last known fix or waits
 * for one update in onLocationChanged, and each path ends in getHospitals. getHospitals settles a
 * city (saved preference, then reverse geocoding, then the current user's profile city), replaces
 * the static HospitalsMapActivity.hospitals list and the adapter, and chains page requests from
 * one callback that goes quiet once a newer load replaces it. The menu's search box filters the
 * already loaded list in memory without calling the API.
 */
package com.ralmezo.app.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.Constants;
import com.ralmezo.app.helpers.LocationHelper;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.Hospital;
import com.ralmezo.app.models.RetrofitCallback;
import com.ralmezo.app.recycler.HospitalAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own adapter click listener, Google API client callbacks, fused location listener and
 * settings-check callback, so all of these events land on this activity instance and share its
 * fields.
 */
public class HospitalListActivity
        extends AppCompatActivity
        implements HospitalAdapter.OnHospitalClickedListener,
        /* Google API Stuff */
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult>{

    /**
     * Rebuilt around a new list on every getHospitals call; it is null until the first load, which
     * the search listener and the menu's visibility check test for.
     */
    private HospitalAdapter mAdapter;
    private View progressView;
    private View progressBackgroundView;
    private RecyclerView recyclerView;
    /**
     * Made visible by the page callback when the first page of a load has results.
     */
    View mapFAB;

    /**
     * Null until onCreateOptionsMenu runs, so the load code checks it first; it is hidden while a
     * load starts and shown again after a first page with results.
     */
    MenuItem searchItem;

    /**
     * Zero means search mode: onCreate then requires a "search" extra, and both getHospitals and
     * fetchHospitalsFromAPI choose the search wording and endpoint only for this value.
     */
    private int hospitalCategory;

    //For hospital searches
    private String searchQuery;

    //UI notifier
    Toast notification;

    //Google API Stuff
    GoogleApiClient mGoogleApiClient;
    /**
     * Configured once in onCreate and used both for the settings check and for the update request,
     * so both ask for the same accuracy and intervals.
     */
    private LocationRequest mLocationRequest;
    /**
     * Request code for the Play services resolution started in onConnectionFailed; it differs from
     * the settings code (1) and the info-page code (4).
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 6;
    /**
     * In milliseconds: 1000 * 60 is 60 000 for the normal update interval, and FASTEST_INTERVAL is
     * 1000 * 10, or 10 000, the quickest rate updates may arrive.
     */
    private static final long INTERVAL = 1000 * 60;
    private static final long FASTEST_INTERVAL = 1000 * 10;

    /**
     * Constant used in the location settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Request code for the hospital info page.
     */
    private static final int HOSPITAL_INFO_ACTIVITY_TAG = 4;

    /**
     * Set when returning from the hospital info page, so the next reload doesn't show the loading indicator
     * (that reload clears it again).
     */
    boolean hideNextLoading;

    /**
     * The page callback of the latest load; pages that answer an earlier load are dropped.
     */
    private RetrofitCallback<APIResponses.HospitalsAPIResponse> currentLoad;

    /**
     * Request used for checking the device's location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Sent with every page request. It is loaded from preferences in onCreate, and while null
     * getHospitals fills it from the first geocoded locality or else the user's profile city; the
     * city dialog replaces it at any time.
     */
    String preferredCity;

    TextView tvCity;
    /**
     * Shown in place of the list when the first page is empty or the first request fails.
     */
    TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set the toolbar to replace the action bar.
        setSupportActionBar(toolbar);

        // Starts cleared so the first load shows the spinner.
        hideNextLoading = false;
        progressView = findViewById(R.id.progress);
        progressBackgroundView = findViewById(R.id.progressBackground);


        /* For Google API */
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // High accuracy with a smallest displacement of 10 metres; onLocationChanged removes
        // updates after each fix it receives, so in practice one fix is taken per connection.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL); // Update location every minute
        mLocationRequest.setSmallestDisplacement(10);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        //Setup RecyclerView
        recyclerView = findViewById(R.id.recycler_view);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Opens the map screen; this activity keeps the results in the static
        // HospitalsMapActivity.hospitals list.
        mapFAB = findViewById(R.id.viewMap);
        mapFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HospitalListActivity.this, HospitalsMapActivity.class));
            }
        });

        // Same file and key that savePreferredCity writes, so a city saved on an earlier run skips
        // geocoding in getHospitals.
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferredCity = prefs.getString(Constants.API_DEFAULT_CITY, null);
        tvCity = findViewById(R.id.tvCity);
        tvError = findViewById(R.id.tvError);
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySelectionDialog();
            }
        });

        // Defaults to 0 when the extra is missing, which selects search mode.
        hospitalCategory = getIntent().getIntExtra("category", 0);
        String noteTitle;

        // A search launched with a nonzero category extra still goes to the category endpoint,
        // since fetchHospitalsFromAPI tests only hospitalCategory.
        if (getIntent().hasExtra("search")){
            //this is a search
            searchQuery = getIntent().getStringExtra("search");
            noteTitle = "Search for: "+searchQuery;
        } else {
            // Neither a search nor a category means nothing to load, so the activity closes before
            // any location work is set up.
            if (hospitalCategory == 0) {
                Toast.makeText(HospitalListActivity.this, "Invalid action", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            noteTitle = getIntent().getStringExtra("category title");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Hospitals Near You");
            getSupportActionBar().setSubtitle(noteTitle);
        }

        // The settings request must be built before the check reads mLocationSettingsRequest; the
        // answer arrives in onResult.
        buildLocationSettingsRequest();
        checkLocationSettings();
    }

    /**
     * Lists three fixed cities; picking one makes it the saved preferred city and reloads at the
     * stored user location with the spinner shown.
     */
    void showCitySelectionDialog(){
        final CharSequence[] items = {"Abuja", "Lagos", "Port Harcourt"};

        AlertDialog.Builder builder = new AlertDialog.Builder(HospitalListActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideNextLoading = false;

                // which is the tapped row's index into items, so a tap on the second row (which is
                // 1) loads Lagos.
                getHospitals(items[which].toString());
            }
        });

        builder.show();
    }

    /**
     * Called after a city is settled and again when a first page has results, so the banner names
     * the city the requests are using.
     */
    void showOrHideCityNotice(){
        if (preferredCity != null){
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText(String.format(Locale.ENGLISH,"Displaying results in %s. Tap here to change.", preferredCity));
        } else {
            tvCity.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume: a missing fix, or one older than ten minutes, goes through the
        // client connection and onConnected, while a fresh one loads at once, which is the path
        // where a set hideNextLoading keeps the spinner off.
        if (App.getUserLocation() == null) {
            /* Request Location updates */
            mGoogleApiClient.connect();
        } else if (isLocationTooOld(App.getUserLocation())) {
            //Request location updates all over again
            mGoogleApiClient.connect();
        } else {
            getHospitals(App.getUserLocation());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * Needs fine or coarse location permission; with neither granted it only asks for both under
     * request code 0 and returns, and onRequestPermissionsResult does nothing beyond calling
     * super.
     */
    protected void startLocationUpdates() {
        // Request location updates
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
        } else {
            // The last known fix replaces App's stored one only when
            // LocationHelper.isBetterLocation prefers it.
            Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (LocationHelper.isBetterLocation(lastKnownLocation, App.getUserLocation())) {
                App.setUserLocation(lastKnownLocation);
            }

            // Still no usable fix: show the spinner and a toast and wait for onLocationChanged;
            // otherwise load straight away with the stored fix.
            if (App.getUserLocation() == null || isLocationTooOld(App.getUserLocation())) {
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBackground).setVisibility(View.VISIBLE);

                if (notification == null) {
                    notification = Toast.makeText(this, "Getting your location...", Toast.LENGTH_LONG);
                } else {
                    notification.setText("Getting your location...");
                }
                notification.show();

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, HospitalListActivity.this);
            } else {
                getHospitals(App.getUserLocation());
            }
        }
    }

    @Override
    public void onPause() {
        // The client is disconnected on every pause, and onResume connects it again whenever a new
        // fix is needed.
        super.onPause();
        // Disconnect the client
        mGoogleApiClient.disconnect();
        stopLocationUpdates();

        // Only a toast that is on screen is cancelled; getView is checked for null before isShown
        // is called on it.
        if (notification != null){
            if (notification.getView() != null) {
                if (notification.getView().isShown()) {
                    notification.cancel();
                }
            }
        }
    }

    protected void stopLocationUpdates() {
        // Remove location updates
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Toast.makeText(this, "Getting your location may take longer than expected...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // With a resolution, Play services shows its own screen to fix the problem; without one
        // the activity has no way to get a location and closes.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Cannot get your location. Try again", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts a fresh load from offset 0. userLocation must not be null, since geocoding and every
     * page request read its coordinates.
     */
    void getHospitals(final Location userLocation){
        String action = "Getting";
        // The wording follows the same test that picks the endpoint in fetchHospitalsFromAPI.
        if (hospitalCategory == 0){
            action = "Searching";
        }
        // One Toast is reused so each new status message replaces the last one instead of queueing
        // behind it.
        if (notification == null) {
            notification = Toast.makeText(this, action+" nearby hospitals...", Toast.LENGTH_LONG);
        } else {
            notification.setText(action+" nearby hospitals...");
        }
        notification.show();

        // Geocoding runs only while no city is known, synchronously on this call, asking for at
        // most 10 addresses around the fix.
        if (preferredCity == null){
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(
                        userLocation.getLatitude(),
                        userLocation.getLongitude(),
                        10);

                // The first address with a locality wins; if the first address has none and the
                // second has one, preferredCity takes the second's.
                for (Address address : addresses){
                    if (address.getLocality() != null){
                        preferredCity = address.getLocality();
                        break;
                    }
                }

                // Saved even when no address had a locality, in which case preferredCity is still
                // null at this point.
                savePreferredCity();
            } catch (IOException e) {
                // Catch network or other I/O problems.
                e.printStackTrace();
            }
        }

        // Geocoding failed or found no locality: fall back to the current user's profile city,
        // which is used for this run but not saved.
        if (preferredCity == null){
            preferredCity = App.getCurrentUser().getCity();
        }

        showOrHideCityNotice();

        // Serves every page of this load: each non-empty page adds its results and requests the
        // next page with this same callback, so the identity check below covers the whole chain.
        final RetrofitCallback<APIResponses.HospitalsAPIResponse> onHospitalListFetched = new RetrofitCallback<APIResponses.HospitalsAPIResponse>(this) {
            @Override
            public void complete(@Nullable APIResponses.HospitalsAPIResponse response) {
                // getHospitals has since stored a newer callback in currentLoad, so this page
                // belongs to an older load; it is dropped and its chain stops here without
                // touching the new list or the spinner.
                if (this != currentLoad) {
                    return;
                }
                if (notification != null){
                    if (notification.getView() != null) {
                        if (notification.getView().isShown()) {
                            notification.cancel();
                        }
                    }
                }
                // A null response means the request failed; the else branch decides between a
                // warning and an error screen.
                if (response != null){
                    int resultCount = response.getData().size();

                    // The size is read before this page is added, so zero here marks the first
                    // page of the load and later pages skip the visibility setup.
                    if (HospitalsMapActivity.hospitals.size()==0) {
                        if (resultCount > 0) {
                            mapFAB.setVisibility(View.VISIBLE);
                            showOrHideCityNotice();

                            recyclerView.setVisibility(View.VISIBLE);
                            tvError.setVisibility(View.GONE);

                            if (searchItem != null){
                                searchItem.setVisible(true);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            tvError.setText("No results found");
                            tvError.setVisibility(View.VISIBLE);
                        }
                    }

                    // An empty page ends paging. The next offset is the size of
                    // HospitalsMapActivity.hospitals, the list the adapter was built on; with the
                    // adapter adding into that list and 10 per page, offsets run 0, 10, 20 until a
                    // page comes back empty.
                    if (resultCount > 0) {
                        //Fetch the next page, starting after the results loaded so far
                        mAdapter.addMoreHospitals(response.getData());
                        fetchHospitalsFromAPI(userLocation, this, HospitalsMapActivity.hospitals.size());
                    }
                } else {
                    // A failure after some pages keeps what was loaded and only warns; a failure
                    // before any results replaces the list with an error message.
                    if (HospitalsMapActivity.hospitals.size() > 0){
                        Toast.makeText(HospitalListActivity.this, "Some results were not fetched...", Toast.LENGTH_SHORT).show();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        tvError.setText("An error occurred");
                        tvError.setVisibility(View.VISIBLE);
                    }
                }

                // Runs for every page of the current load, success or failure, so the spinner
                // clears with the first answer.
                progressView.setVisibility(View.GONE);
                progressBackgroundView.setVisibility(View.GONE);
            }
        };

        // After returning from a hospital's info page, the reload from onResume runs without
        // covering the list with the spinner. Later reloads show it again.
        if (!hideNextLoading) {
            progressView.setVisibility(View.VISIBLE);
            progressBackgroundView.setVisibility(View.VISIBLE);
        }
        hideNextLoading = false;
        // Hidden until the first page brings results, so filtering starts only once there is a
        // list to filter.
        if (searchItem != null){
            searchItem.setVisible(false);
        }

        // Replaces the shared static list with a new object instead of clearing it, and builds a
        // new adapter around that object.
        HospitalsMapActivity.hospitals = new ArrayList<>();
        mAdapter = new HospitalAdapter(HospitalsMapActivity.hospitals, this, this);
        // specify an adapter
        recyclerView.setAdapter(mAdapter);

        /* Start from the first page */
        currentLoad = onHospitalListFetched;
        // currentLoad is assigned before the request goes out so that its answer passes the
        // identity check in complete.
        fetchHospitalsFromAPI(userLocation, onHospitalListFetched, 0);
    }

    /**
     * Enqueues one page request with the coordinates, preferredCity, the start offset and a fixed
     * 10; the answer arrives in the callback passed in. Category 0 goes to searchHospitals with
     * searchQuery, any other category to getHospitals.
     */
    private void fetchHospitalsFromAPI(Location userLocation, RetrofitCallback<APIResponses.HospitalsAPIResponse> onHospitalListFetched, int start){
        //Get the results from the API
        if (hospitalCategory == 0){
            //do a search
            App.getWellAPI().searchHospitals(searchQuery, userLocation.getLatitude(), userLocation.getLongitude(), preferredCity, start, 10).enqueue(onHospitalListFetched);
        } else {
            App.getWellAPI().getHospitals(hospitalCategory, userLocation.getLatitude(), userLocation.getLongitude(), preferredCity, start, 10).enqueue(onHospitalListFetched);
        }
    }

    /**
     * Stored as Constants.API_DEFAULT_CITY in the "settings" preferences, which onCreate reads
     * back. apply() writes in the background.
     */
    private void savePreferredCity(){
        // Saves User's location
        SharedPreferences.Editor settings = getSharedPreferences("settings", MODE_PRIVATE).edit();
        settings.putString(Constants.API_DEFAULT_CITY, preferredCity);
        settings.apply();
    }

    /**
     * Opened for a result so onActivityResult can mark the reload that follows the return.
     */
    @Override
    public void onClicked(Hospital hospital) {
        //Hospital clicked. Go to hospital info page
        Intent hospitalInfoPage = new Intent(HospitalListActivity.this, HospitalInfoActivity.class);
        hospitalInfoPage.putExtra("hospital", hospital);
        startActivityForResult(hospitalInfoPage, HOSPITAL_INFO_ACTIVITY_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the info page, whatever the result code, keeps the spinner off for the
        // next load.
        if (requestCode == HOSPITAL_INFO_ACTIVITY_TAG){
            hideNextLoading = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix triggers a reload only when LocationHelper prefers it over the stored one; either
        // way updates are removed after it.
        if (LocationHelper.isBetterLocation(location, App.getUserLocation())){
            App.setUserLocation(location);
            getHospitals(location);
        }

        // Location received, stop listening for location updates.
        stopLocationUpdates();
    }

    /**
     * Compares the current wall-clock time with the fix's own time; a fix taken 11 minutes ago
     * gives 660 000 ms, above the 600 000 ms limit, so it counts as too old.
     */
    private boolean isLocationTooOld(Location checkLocation){
        return (java.util.Calendar.getInstance().getTimeInMillis() - checkLocation.getTime()
        > (1000 * 60 * 10)); // Location is older than 10 minutes
    }

    /**
     * Filters the loaded hospitals locally as the user types; no API request is made from the
     * search box.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hospitals_list, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                if (mAdapter!=null) {

                    // Empty text restores the full list; otherwise the text is lowercased with a
                    // fixed locale and matched as a substring of each name or address lowercased
                    // the same way, so "gen" matches a hospital named "General Hospital".
                    final String newFilter = !TextUtils.isEmpty(newText) ? newText.toLowerCase(Locale.ENGLISH) : null;
                    if (newFilter == null) {
                        mAdapter.updateHospitals(HospitalsMapActivity.hospitals);

                    } else {
                        //search thru
                        ArrayList<Hospital> results = new ArrayList<>();

                        // Only results loaded so far into the shared list can match.
                        for (Hospital hospital : HospitalsMapActivity.hospitals) {
                            if (hospital.getName().toLowerCase(Locale.ENGLISH).contains(newFilter) ||
                                    hospital.getAddress().toLowerCase(Locale.ENGLISH).contains(newFilter)){
                                results.add(hospital);
                            }
                        }
                        mAdapter.updateHospitals(results);
                    }
                }
                return true;
            }

            // Filtering already happens on each change; returning true marks the submit as handled
            // by this listener.
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        };

        // Both handlers return true, which lets the search view expand and collapse as usual.
        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);

        searchView.setOnQueryTextListener(queryTextListener);
        // The search item stays hidden until a first page returns results, which may come before
        // the menu.
        searchItem.setVisible(mAdapter != null && mAdapter.getItemCount() > 0);
        // Searchable info is attached only when the search service is available.
        if (searchManager != null){
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Makes the picked city the preferred one, saves it and reloads at the stored user location;
     * that location must exist, since the Location overload reads its coordinates.
     */
    private void getHospitals(String city){
        hideNextLoading = false;
        preferredCity = city;
        savePreferredCity();
        getHospitals(App.getUserLocation());
    }

    /**
     * Builds a {@link LocationSettingsRequest} that will be used for checking if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} method, with the results provided through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * The callback invoked when
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} is called. Examines the
     * {@link LocationSettingsResult} object and determines if
     * location settings are adequate. If they are not, begins the process of presenting a location
     * settings dialog to the user.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Only RESOLUTION_REQUIRED is acted on, by showing the settings dialog under code 1; any
        // other status code, success included, falls through with nothing done.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                try {
                    status.startResolutionForResult(HospitalListActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
        }
    }
}
