/*
 * Exercises the home screen of a signed-in, paid user against the per-test server from the base
 * class: the category list and drawer, the search box, the profile form and the password-change
 * dialog. openHome builds the activity afresh for each test, after marking the account paid and
 * signing in, so the screen has a current user and token. Server answers arrive off the main
 * thread, so every check that depends on one goes through await, which keeps idling the main
 * looper until the condition holds.
 */
package com.ralmezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmezo.app.activities.HomeActivity;
import com.ralmezo.app.activities.HospitalListActivity;
import com.syrinor.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ServerTestBase {

    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        // Done before signIn so the user that login loads already reflects the payment.
        server.markPaid("ada@example.com");
        signIn("ada@example.com", "secret1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Fires a navigation drawer menu entry by id without opening the drawer, as a tap on it would.
     */
    private void drawerItem(int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void drawerAndCategoriesOpenTheHospitalList() {
        RecyclerView list = home.findViewById(R.id.list);
        // Waits for both the adapter and the hidden progress view, so the categories have loaded
        // before rows are read.
        await(() -> list.getAdapter() != null && home.findViewById(R.id.progress).getVisibility() == View.GONE);
        // Without a layout pass the RecyclerView creates no child views, and getChildAt would
        // return null.
        layOut(list);
        assertEquals("General", ((TextView) list.getChildAt(0)).getText().toString());
        // The second row, index 1, is expected to open the list with category id 2 and its title
        // as extras.
        list.getChildAt(1).performClick();
        HospitalListActivity hospitals = next(home, HospitalListActivity.class);
        assertEquals(2, hospitals.getIntent().getIntExtra("category", 0));
        assertEquals("Dental", hospitals.getIntent().getStringExtra("category title"));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("Ada Obi", text(home, R.id.tvName));
        assertEquals("ada@example.com", text(home, R.id.tvEmail));
        // With the drawer open, back only closes it, so no exit toast appears yet.
        home.onBackPressed();
        assertEquals(null, ShadowToast.getLatestToast());
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, the first back press shows the exit prompt and leaves the
        // activity running.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void submittedSearchOpensLowerCasedSearch() {
        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search).getActionView();
        // An empty submitted query must start nothing; a non-empty one starts the list with the
        // query lower-cased.
        search.setQuery("", true);
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        search.setQuery("MERCY", true);
        assertEquals("mercy", next(home, HospitalListActivity.class).getIntent().getStringExtra("search"));
    }

    @Test
    public void profileShowsAndSavesTheUser() {
        drawerItem(R.id.prof);
        // Drains posted work so the profile views are in place and filled before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Ada Obi", text(home, R.id.txtName));
        assertEquals("Lagos", ((Spinner) home.findViewById(R.id.spinCity)).getSelectedItem());
        ((EditText) home.findViewById(R.id.txtName)).setText("Ada Eze");
        ((Spinner) home.findViewById(R.id.spinCity)).setSelection(3);
        // Spinner position 3 is expected to hold Abuja, which is checked once the save has reached
        // the server.
        home.findViewById(R.id.btnSave).performClick();
        // The update is asynchronous, so the test waits on the new name, then reads the city from
        // the same current user.
        await(() -> "Ada Eze".equals(App.getCurrentUser().getName()));
        assertEquals("Abuja", App.getCurrentUser().getCity());
    }

    @Test
    public void passwordChangeChecksFieldsAndServerAnswer() throws Exception {
        drawerItem(R.id.pass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputLayout current = dialog.findViewById(R.id.txtCurrentPassword);
        TextInputLayout confirm = dialog.findViewById(R.id.txtConfirmPassword);
        View change = dialog.findViewById(R.id.btnChangePassword);
        // With every field empty, the current password is checked first and receives the error.
        change.performClick();
        assertEquals("Current password is required", current.getError());

        current.getEditText().setText("wrong");
        ((TextInputLayout) dialog.findViewById(R.id.txtNewPassword)).getEditText().setText("newpass");
        confirm.getEditText().setText("other");
        // The mismatch error is set at once, without waiting on the server.
        change.performClick();
        assertEquals("Passwords do not match", confirm.getError());

        confirm.getEditText().setText("newpass");
        change.performClick();
        // A wrong current password passes the local checks; the server's refusal shows as a toast
        // and the dialog stays open.
        await(() -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        current.getEditText().setText("secret1");
        change.performClick();
        await(() -> !dialog.isShowing());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Signing in again with the new password checks that the server accepted the change.
        signIn("ada@example.com", "newpass");
    }
}
