/*
 * Hosts the main screen. A navigation drawer swaps fragments into one holder, opens a
 * change-password dialog, or logs out, and a toolbar search opens the hospital list filtered by
 * the query. CategoriesFragment reports a chosen category through fetchHospitalsForCategory, which
 * also opens the hospital list. Fragments drive the shared progress overlay through showProgress
 * and hideProgress. Back closes the drawer first; leaving then needs a second press while the exit
 * toast is still visible.
 */
package com.ralmezo.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.fragments.AppointmentsFragment;
import com.ralmezo.app.fragments.CategoriesFragment;
import com.ralmezo.app.fragments.ProfileFragment;
import com.ralmezo.app.interfaces.ProgressListener;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.HospitalCategory;
import com.ralmezo.app.models.RetrofitCallback;

import java.util.HashMap;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        CategoriesFragment.OnFragmentInteractionListener,
        ProgressListener {

    Toolbar toolbar;
    TextView tvName;
    TextView tvEmail;

    Toast exitToast;

    private View progress;
    private View progressBackground;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Built once and reused so that onBackPressed can tell whether this same toast is still on
        // screen; this is also why the unshown-toast lint warning is suppressed.
        exitToast = Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Home");

        // Runs on every create, including after rotation, replacing whatever fragment the manager
        // restored into the holder.
        loadFragment(CategoriesFragment.newInstance());

        progress = findViewById(R.id.progress);
        progressBackground = findViewById(R.id.progressBackground);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // setDrawerListener and addDrawerListener each register a listener, so both the toggle and
        // the listener below are notified of drawer events.
        drawer.setDrawerListener(toggle);

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The header labels are refreshed on every slide step, so they show the current
                // user whenever the drawer opens; nothing is set while there is no current user.
                if (App.getCurrentUser() != null) {

                    tvName.setText(App.getCurrentUser().getName());
                    tvEmail.setText(App.getCurrentUser().getEmail());


                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });

        // Makes the toggle icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Both labels sit in the drawer's first header view. The slide listener above writes to
        // them, so they are assigned here before any drawer movement can happen.
        tvName = navigationView.getHeaderView(0).findViewById(R.id.tvName);
        tvEmail = navigationView.getHeaderView(0).findViewById(R.id.tvEmail);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // If the toast from the previous press is still showing, this press leaves the
            // activity; otherwise it shows the toast and starts the window for a second press.
            if (exitToast.getView() != null && exitToast.getView().isShown()) {
                exitToast.cancel();
                super.onBackPressed();
            } else {
                exitToast.show();
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // The password and logout entries return false because they open no section here, so they
        // are not marked as the checked item.
        boolean selected = true;
        switch (item.getItemId()) {
            case R.id.home:
                toolbar.setTitle("Home");
                loadFragment(CategoriesFragment.newInstance());
                break;
            case R.id.prof:
                toolbar.setTitle("Profile");
                loadFragment(ProfileFragment.getInstance());
                break;
            case R.id.appointments:
                toolbar.setTitle("Appointments");
                loadFragment(AppointmentsFragment.newInstance());
                break;
            case R.id.pass:
                selected = false;
                triggerPasswordChange();
                break;
            case R.id.og:
                selected = false;
                App.logOutCurrentUser(this);
                break;
        }

        // The drawer closes for every item, including ids with no matching case.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return selected;
    }

    /**
     * The layout is inflated first so both buttons and doChangePassword work on the same view. The
     * OK button does not dismiss the dialog itself, so validation errors stay visible.
     */
    private void triggerPasswordChange() {

        final View layout = View.inflate(this, R.layout.dialog_change_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        Button dismissDialogButton = layout.findViewById(R.id.btnDismiss);
        dismissDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okDialogButton = layout.findViewById(R.id.btnChangePassword);
        okDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePassword(layout, dialog);
            }
        });

        dialog.show();

    }

    private void doChangePassword(final View rootView, final Dialog dialog) {

        TextInputLayout txtCurrentPassword = rootView.findViewById(R.id.txtCurrentPassword);
        TextInputLayout txtNewPassword = rootView.findViewById(R.id.txtNewPassword);
        TextInputLayout txtConfirmPassword = rootView.findViewById(R.id.txtConfirmPassword);

        // getEditText() is null when a TextInputLayout has no inner EditText; in that case nothing
        // is validated or sent.
        if (txtCurrentPassword.getEditText() == null || txtNewPassword.getEditText() == null || txtConfirmPassword.getEditText() == null) {
            Toast.makeText(this, "Oops. Some serious error just occurred", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks run in order, so only the first failing one marks its field on each press.
        if(txtCurrentPassword.getEditText().getText().toString().equals("")){
            txtCurrentPassword.setError("Current password is required");
            txtCurrentPassword.setErrorEnabled(true);
        }else if (!txtNewPassword.getEditText().getText().toString().equals(txtConfirmPassword.getEditText().getText().toString())) {
            txtConfirmPassword.setError("Passwords do not match");
            txtConfirmPassword.setErrorEnabled(true);
        } else {

            HashMap<String, String> data = new HashMap<>();
            data.put("old_password", txtCurrentPassword.getEditText().getText().toString());
            data.put("new_password", txtNewPassword.getEditText().getText().toString());

            // These overlay views come from the dialog's layout, not the activity's, so they cover
            // only the dialog.
            final View progress = rootView.findViewById(R.id.progress);
            final View progressBackground = rootView.findViewById(R.id.progressBackground);
            progress.setVisibility(View.VISIBLE);
            progressBackground.setVisibility(View.VISIBLE);

            App.getWellAPI().changePassword(data).enqueue(new RetrofitCallback<APIResponses.LoginAPIResponse>(this) {
                @Override
                public void complete(@Nullable APIResponses.LoginAPIResponse response) {

                    // The dialog closes only on a non-null response; either way the overlay is
                    // hidden so the user can try again.
                    if (response != null) {
                        dialog.dismiss();
                        Toast.makeText(HomeActivity.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
                    }

                    progress.setVisibility(View.GONE);
                    progressBackground.setVisibility(View.GONE);
                }
            });


        }

    }

    /**
     * replace drops whatever fragment is in the holder. The transaction is not added to the back
     * stack, so Back never returns to a previous section.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
    }

    @Override
    public void fetchHospitalsForCategory(HospitalCategory category) {
        Intent hospitalListIntent = new Intent(this, HospitalListActivity.class);
        // The receiving screen has to read these exact keys, including the space in "category
        // title".
        hospitalListIntent.putExtra("category", category.getId());
        hospitalListIntent.putExtra("category title", category.getTitle());
        startActivity(hospitalListIntent);
    }

    /**
     * Both methods toggle the overlay views found in onCreate, so they must not run before it.
     */
    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
        progressBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
        progressBackground.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hospitals_list, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Links the view to the searchable configuration of this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // Blank queries open nothing. Others are lower-cased with the English locale, so
                // "Cardio" is sent as "cardio" in the "search" extra.
                String filter = TextUtils.isEmpty(queryText) ? null : queryText.toLowerCase(Locale.ENGLISH);
                if (filter != null) {
                    Intent hospitalListIntent = new Intent(HomeActivity.this, HospitalListActivity.class);
                    hospitalListIntent.putExtra("search", filter);
                    startActivity(hospitalListIntent);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only a submit opens the list.
                return true;
            }
        });

        // Both handlers return true, which lets the search item expand and collapse normally.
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

        return super.onCreateOptionsMenu(menu);
    }


}
