/*
 * Drives the hospital list, map and info screens against the per-test server, with the user's
 * location coming either from the shadowed LocationManager or from App.setUserLocation. Loaded
 * rows collect in the static list HospitalsMapActivity.hospitals, so it is cleared before each
 * test, and its size is how the helpers tell that a load has finished. open grants location
 * permissions, lets the first frames draw, sets a fresh location and pauses and resumes the
 * activity so it picks that location up. settle then waits for the row count or the error text,
 * plus the trailing empty page. info fetches hospitals straight from the API and opens the info
 * screen with the chosen one as an extra.
 */
package com.ralmezo.app;

import static android.Manifest.permission.*;
import static android.view.View.GONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.location.*;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralmezo.app.activities.*;
import com.ralmezo.app.models.Hospital;
import com.syrinor.app.R;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

public class HospitalsTest extends ServerTestBase {

    /**
     * Suffix expected after a rating summary whenever ratings exist.
     */
    private static final String TAP = " - Tap to view all reviews";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Location service whose shadow is used to enable providers, switch location off and feed
     * positions.
     */
    private final LocationManager lm = app.getSystemService(LocationManager.class);

    @Before
    public void signInChidi() throws Exception {
        // The list is static, so it is emptied here to keep rows from an earlier test out of the
        // counts.
        HospitalsMapActivity.hospitals.clear();
        signIn("chidi@example.com", "secret3"); // city Port Harcourt
    }

    /**
     * Stamped with the current time so the list treats this location as recent.
     */
    private static Location fix() {
        Location l = new Location("gps");
        l.setLatitude(4.81);
        l.setLongitude(7.00);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Intent that opens the list for one category id, the extra the list reads.
     */
    private Intent list(int category) {
        return new Intent(app, HospitalListActivity.class).putExtra("category", category);
    }

    /** Opens the list at a fresh fix; awaits n rows (n < 0: an error text). */
    private static HospitalListActivity open(Intent intent, int n) throws Exception {
        // Granted before setup so the list goes straight to location instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        org.robolectric.android.controller.ActivityController<HospitalListActivity> c = Robolectric.buildActivity(HospitalListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // first frames: the menu
        // The location is set only after the first frames; pause and resume then make the activity
        // look for it again, so loading starts from this position.
        App.setUserLocation(fix());
        HospitalListActivity a = c.pause().resume().get();
        // A negative n waits for the error text instead of a row count.
        settle(n < 0 ? () -> a.findViewById(R.id.tvError).getVisibility() == View.VISIBLE : rows(n));
        return a;
    }

    /**
     * Done when the shared list holds exactly n hospitals; with pages of 10, a count of 12 means
     * the second page has arrived.
     */
    private static BooleanSupplier rows(int n) {
        return () -> HospitalsMapActivity.hospitals.size() == n;
    }

    /**
     * Makes sure the loaded rows are final and not only counted.
     */
    private static void settle(BooleanSupplier done) throws Exception {
        await(done);
        Thread.sleep(300); // the closing empty page
        // Runs whatever the last answer posted to the main thread before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HospitalInfoActivity info(int id) throws Exception {
        // execute() runs the call on the test thread with the same coordinates as fix(); the
        // wanted id must be among the results or get() throws.
        List<Hospital> all = App.getWellAPI().getHospitals(1, 4.81, 7.0, null, 0, 20).execute().body().getData();
        Intent i = new Intent(app, HospitalInfoActivity.class).putExtra("hospital", all.stream().filter(h -> h.getId() == id).findFirst().get());
        return Robolectric.buildActivity(HospitalInfoActivity.class, i).setup().get();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Returns the drawable resource id the rating image was created from, for comparison with
     * R.drawable values.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.imgRating)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Root view of the most recently shown dialog, used to look up its fields.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Sets the stars and submits; each dialog() call reads the latest dialog, so the rating dialog
     * must still be the newest one.
     */
    private static void rate(float stars) {
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(stars);
        dialog().findViewById(R.id.btnRate).performClick();
    }

    /**
     * Takes the next started intent off the queue and checks its action; if nothing was started,
     * the null intent throws.
     */
    private static Intent started(Activity a, String action) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i;
    }

    /**
     * Messages logged under one tag, in order; used to read map markers and engagement records.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).toList();
    }

    @Test
    public void categoryListPagesFromGpsFixAndOpensInfo() throws Exception {
        // Here location comes from the GPS provider rather than App.setUserLocation, so the
        // provider is enabled and a position is fed after the first frames.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HospitalListActivity list = Robolectric.buildActivity(HospitalListActivity.class, list(1)).setup().get();
        // The toast shows the list is waiting for a location before one is fed.
        await(() -> "Getting your location...".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // first frames: the menu
        shadowOf(lm).simulateLocation(fix());
        settle(rows(12)); // pages of 10 and 2
        assertEquals("Displaying results in Port Harcourt. Tap here to change.", text(list, R.id.tvCity));
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first row opens info for that hospital, whose address must match the first
        // loaded hospital.
        HospitalInfoActivity info = next(list, HospitalInfoActivity.class);
        assertEquals(HospitalsMapActivity.hospitals.get(0).getAddress(), text(info, R.id.tvAddress));
    }

    @Test
    public void chosenCityReloadsAndIsKeptForTheNextList() throws Exception {
        // open waits for all 12 rows of category 1 before the city is changed.
        HospitalListActivity list = open(list(1), 12);
        for (int city : new int[] {2, 0}) { // Port Harcourt, then Abuja before its pages arrive
            list.findViewById(R.id.tvCity).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, city, city);
        }
        // One row means only the last pick, Abuja, filled the list; results for the earlier pick
        // did not add to it.
        settle(rows(1));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Displaying results in Abuja. Tap here to change.", text(list, R.id.tvCity));
        // The chosen city is saved under api_city in the settings preferences, which is why the
        // next list opened also searches Abuja.
        assertEquals("Abuja", app.getSharedPreferences("settings", 0).getString("api_city", null));
        assertEquals("No results found", text(open(list(4), -1), R.id.tvError)); // no eye hospital in Abuja
    }

    @Test
    public void inListFilterMatchesNameOrAddress() throws Exception {
        HospitalListActivity list = open(list(1), 12);
        // The search item is read from the toolbar's own menu and must be visible once the list
        // has loaded.
        MenuItem item = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        assertTrue(item.isVisible());
        SearchView search = (SearchView) item.getActionView();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> rows = rv.getAdapter();
        // Taken while the full list is shown, so it can be tapped after the filter changes the
        // data.
        View firstRow = rv.findViewHolderForAdapterPosition(0).itemView;
        // The filter matches names and addresses without regard to case: the upper-case query
        // keeps the two rows that contain it.
        search.setQuery("MERCY", false);
        firstRow.performClick(); // tapped before the next layout pass: the row has no position yet
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(2, rows.getItemCount());
        search.setQuery("ikwerre road", false);
        assertEquals(1, rows.getItemCount());
        // An empty query restores every loaded row.
        search.setQuery("", false);
        assertEquals(12, rows.getItemCount());
    }

    @Test
    public void listOpenedAgainWithFreshFixShowsRowsAndSearch() throws Exception {
        // Back from a fully loaded list, then a new list while the location set by open is still
        // recent.
        open(list(1), 12).onBackPressed();
        HospitalListActivity again = Robolectric.buildActivity(HospitalListActivity.class, list(1)).setup().get();
        settle(rows(12)); // the fix is fresh: the first page comes before the menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // first frames: the menu
        // The rows and the search item must both appear, even though the page arrived before the
        // menu was created.
        assertEquals(12, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(((Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).isVisible());
    }

    @Test
    public void missingExtrasFailedFirstPageAndLocationOff() throws Exception {
        // With neither a category nor a search extra, the list finishes at once and shows a toast.
        assertTrue(Robolectric.buildActivity(HospitalListActivity.class).create().get().isFinishing());
        assertEquals("Invalid action", ShadowToast.getTextOfLatestToast());
        // With location off and the server stopped, the first page fails, so open waits for the
        // error text.
        shadowOf(lm).setLocationEnabled(false);
        server.stop();
        HospitalListActivity list = open(list(1), -1);
        assertEquals("An error occurred", text(list, R.id.tvError));
        // With location services off, the list also sends the user to the location settings
        // screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
    }

    @Test
    public void searchExtraUsesSearchEndpoint() throws Exception {
        // A search extra instead of a category makes the list query by name; every result starts
        // with the search word.
        open(new Intent(app, HospitalListActivity.class).putExtra("search", "mercy"), 2);
        for (Hospital h : HospitalsMapActivity.hospitals) assertTrue(h.getName().startsWith("Mercy "));
    }

    @Test
    public void mapShowsAMarkerPerListedHospital() throws Exception {
        HospitalListActivity list = open(list(1), 12);
        // The map opens from the loaded list and draws one marker per hospital in the shared list.
        click(list, R.id.viewMap);
        next(list, HospitalsMapActivity.class);
        await(() -> logs("GoogleMap").size() == 13); // 12 markers, then the camera
        // Each marker is logged with the hospital name and its coordinates.
        assertTrue(logs("GoogleMap").contains("marker Mercy Specialist Hospital at 4.8156,7.0498"));
    }

    @Test
    public void infoShowsTheHospital() throws Exception {
        // The info screen fills its fields from the hospital passed in the intent.
        HospitalInfoActivity info = info(1);
        assertEquals("12 Aba Road", text(info, R.id.tvAddress));
        assertEquals("GRA Phase 2", text(info, R.id.tvLocation));
        assertEquals("08031000002", text(info, R.id.tvPhone2));
        assertEquals("care@mercy-ph.example", text(info, R.id.tvEmail));
        assertEquals("09:00 - 13:00", text(info, R.id.tvSat));
        assertEquals("Closed", text(info, R.id.tvSun));
        ViewGroup chips = info.findViewById(R.id.categoriesHolder);
        assertEquals("Maternity", ((TextView) chips.getChildAt(1)).getText().toString());
        // The average of three ratings to one decimal place, with the user count and the tap hint.
        assertEquals("4.3 (3 Users)" + TAP, text(info, R.id.tvRating));
        // An average of 4.3 selects the full-rating icon.
        assertEquals(R.drawable.ic_full_rating, icon(info));
    }

    @Test
    public void infoHidesBlankFieldsAndGradesTheRatingIcon() throws Exception {
        HospitalInfoActivity bare = info(5); // no banner, one phone, no e-mail, no ratings
        // Blank fields hide their views instead of showing empty text.
        assertEquals(GONE, shown(bare, R.id.tvPhone2));
        assertEquals(GONE, shown(bare, R.id.emailArea));
        assertEquals("No ratings yet", text(bare, R.id.tvRating));
        HospitalInfoActivity rivers = info(2); // rated 3 and 2.5
        assertEquals(View.VISIBLE, shown(rivers, R.id.tvPhone3));
        // Ratings of 3 and 2.5 average 2.75, shown as 2.8; that grade selects the average-rating
        // icon.
        assertEquals("2.8 (2 Users)" + TAP, text(rivers, R.id.tvRating));
        assertEquals(R.drawable.ic_average_rating, icon(rivers));
    }

    @Test
    public void summaryOpensAllRatings() throws Exception {
        // Tapping the summary opens a dialog that lists every rating.
        click(info(1), R.id.tvRating);
        RecyclerView rv = dialog().findViewById(R.id.rvRatings);
        // Lets the dialog's list lay out so its view holders exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Clean and quick", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvReview));
        // A rating without review text hides the review line.
        assertEquals(GONE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvReview).getVisibility());
    }

    @Test
    public void rateStartsFromTheLastRatingAndUpdatesTheSummary() throws Exception {
        // Signs in as a different user, one who has already rated hospital 1.
        signIn("ada@example.com", "secret1");
        HospitalInfoActivity info = info(1);
        click(info, R.id.btnViewRatings);
        // The dialog starts from this user's last rating.
        assertEquals("You last rated this hospital at 5.0", text(dialog(), R.id.tvLastRating));
        ((TextView) dialog().findViewById(R.id.txtReview)).setText("Better");
        // The counter shows typed length out of 255: "Better" is 6 characters.
        assertEquals("6/255", text(dialog(), R.id.tvReviewCounter));
        rate(3);
        // The user count stays at 3, so the new rating replaced this user's earlier 5 rather than
        // adding a fourth.
        await(() -> text(info, R.id.tvRating).equals("3.7 (3 Users)" + TAP));
        click(info, R.id.btnViewRatings);
        rate(0); // refused
        await(() -> "Please give a rating from 0.5 to 5".equals(ShadowToast.getTextOfLatestToast()));
        // The refused rating leaves the summary unchanged and the progress view hidden.
        assertEquals("3.7 (3 Users)" + TAP, text(info, R.id.tvRating));
        assertEquals(GONE, shown(info, R.id.progress));
    }

    @Test
    public void callEmailAndDirectionsStartAndAreRecorded() throws Exception {
        HospitalInfoActivity info = info(1);
        // With CALL_PHONE granted, the phone tap starts a direct call intent.
        shadowOf(app).grantPermissions(CALL_PHONE);
        click(info, R.id.tvPhone1);
        assertEquals("tel:08031000001", started(info, Intent.ACTION_CALL).getDataString());
        // Registers a handler for mail intents so the e-mail tap finds an app to send with.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), new ResolveInfo());
        click(info, R.id.tvEmail);
        assertEquals("care@mercy-ph.example", started(info, Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(info, R.id.viewGetDirections);
        // Directions open a maps URL built from the hospital's coordinates.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=4.8156,7.0498",
                started(info, Intent.ACTION_VIEW).getDataString());
        // Each started action is logged once under the engagement tag, in tap order, with the
        // hospital id.
        assertEquals(List.of("calls_to_hospitals hospital_id=1", "emails_to_hospitals hospital_id=1",
                "directions_to_hospitals hospital_id=1"), logs("engagement"));
    }

    @Test
    public void callWithoutPermissionAsksAndNoMailAppSaysSo() throws Exception {
        HospitalInfoActivity info = info(1);
        // Without CALL_PHONE the tap requests that permission instead of calling.
        click(info, R.id.tvPhone1);
        assertEquals(CALL_PHONE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        // No mail handler is registered here, so the tap only shows a toast.
        click(info, R.id.tvEmail);
        assertEquals("Device cannot send emails...", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("engagement").isEmpty()); // neither call nor mail started
    }
}
