/*
 * Robolectric tests of booking and listing appointments, run against the server set up by
 * ServerTestBase. The booking tests call BookAppointmentActivity's date and time callbacks
 * directly and then read the new appointment back through App.getWellAPI(). The listing tests open
 * the list from HomeActivity's drawer or from a bare host activity, then check the one row's texts
 * and badge drawable. The booking screen keeps the picked date in static fields, so every test
 * resets them first.
 */
package com.ralmezo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmezo.app.activities.*;
import com.ralmezo.app.fragments.AppointmentsFragment;
import com.ralmezo.app.models.Appointment;
import com.syrinor.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppointmentsTest extends ServerTestBase {

    /**
     * Next year gives a valid future date and last year a past one, so the tests do not depend on
     * the day they run.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void clearPickedDate() throws Exception {
        for (Field f : Class.forName(BookAppointmentActivity.class.getName() + "$AppointmentDate").getDeclaredFields()) {
            f.setAccessible(true);
            // hour goes back to -1 and every other field to 0; setInt with a null target works
            // only because these fields are static ints.
            f.setInt(null, f.getName().equals("hour") ? -1 : 0); // as in a new process
        }
    }

    private static BookAppointmentActivity book() {
        // The saved appointment is later expected to carry this hospital id, 14.
        Intent i = new Intent().putExtra("hospital_id", 14).putExtra("hospital_name", "Ikeja General Hospital");
        return Robolectric.buildActivity(BookAppointmentActivity.class, i).setup().get();
    }

    @Test
    public void bookingIsSentWithHospitalDateAndPurpose() throws Exception {
        signIn("ada@example.com", "secret1");
        BookAppointmentActivity a = book();
        // The month is zero-based, as in DatePickerDialog, so 0 is January and shows as 20.01 in
        // the labels.
        a.onDateSet(null, YEAR + 1, 0, 20);
        a.onTimeSet(null, 14, 30);
        // The weekday is a three-letter name that depends on the year, so it is matched by
        // pattern.
        assertTrue(text(a, R.id.tvDate).matches("Date: [A-Z][a-z]{2} 20\\.01\\." + (YEAR + 1)));
        // onTimeSet takes 24-hour values; 14:30 must display as 02:30 PM.
        assertEquals("Time: 02:30 PM", text(a, R.id.tvTime));
        ((TextView) a.findViewById(R.id.txtPurpose)).setText("Eye test");
        click(a, R.id.btnBookAppointment);
        await(a::isFinishing);
        assertEquals("Your appointment has been booked", ShadowToast.getTextOfLatestToast());
        // Index 1: the list is expected to hold the user's earlier appointment first and the new
        // booking second.
        Appointment made = App.getWellAPI().getAppointments().execute().body().getData().get(1);
        assertEquals(14, made.getHospital_id());
        assertEquals("Eye test", made.getPurpose());
        // endsWith skips the weekday prefix, which the date label check above already covered.
        assertTrue(made.getProposed_date().endsWith("20.01." + (YEAR + 1) + " at 02:30 PM"));
    }

    /**
     * No sign-in is needed, because every click is expected to stop at a validation toast.
     */
    @Test
    public void bookingChecksDateTimePurposeAndPast() {
        BookAppointmentActivity a = book();
        click(a, R.id.btnBookAppointment);
        assertEquals("Please select the preferred date for appointment", ShadowToast.getTextOfLatestToast());
        // Last year's date passes the presence check and is rejected as past only once the time
        // and purpose are filled, which fixes the order of checks: date, time, purpose, then past
        // date.
        a.onDateSet(null, YEAR - 1, 0, 20);
        click(a, R.id.btnBookAppointment);
        assertEquals("Please select the preferred time for appointment", ShadowToast.getTextOfLatestToast());
        a.onTimeSet(null, 14, 30);
        ((TextView) a.findViewById(R.id.txtPurpose)).setText("  ");
        // A purpose made only of spaces counts as missing.
        click(a, R.id.btnBookAppointment);
        assertEquals("Please enter your reason for creating this appointment", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.txtPurpose)).setText("Eye test");
        click(a, R.id.btnBookAppointment);
        assertEquals("Nope. Appointment cannot be created for a date in the past", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    private static RecyclerView rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        layOut(list);
        return list;
    }

    /**
     * Expects exactly one row and reads its views by id from the whole activity, which finds the
     * right views only because there is a single row.
     */
    private static void assertRow(RecyclerView list, String name, String date, String status, int badge) {
        assertEquals(1, list.getChildCount());
        Activity a = (Activity) list.getContext();
        assertEquals(name, text(a, R.id.hosName));
        assertEquals(date, text(a, R.id.hosAddress));
        // In this row, the view with id hosAddress holds the date and the one with id tvDistance
        // holds the status.
        assertEquals(status, text(a, R.id.tvDistance));
        // Checks which drawable resource the badge background was inflated from, for example
        // green_badge for APPROVED.
        assertEquals(badge, shadowOf(a.findViewById(R.id.tvDistance).getBackground()).getCreatedFromResId());
    }

    @Test
    public void homeDrawerListsAppointmentsWithAdjustedDateAndApprovedBadge() throws Exception {
        signIn("ada@example.com", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.appointments, 0);
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof AppointmentsFragment);
        assertRow(rows(home), "Ikeja General Hospital", "Tue 04.06.2024 at 09:30 AM", "APPROVED", R.drawable.green_badge);
    }

    /**
     * A minimal host that implements the listener, so the fragment's onAttach keeps it and every
     * tap is recorded in clicked.
     */
    public static class Host extends FragmentActivity implements AppointmentsFragment.OnListFragmentInteractionListener {
        final List<Appointment> clicked = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle saved) {
            super.onCreate(saved);
            setContentView(new FrameLayout(this));
            // commitNow adds the fragment at once instead of on a later pass of the main looper.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AppointmentsFragment()).commitNow();
        }

        @Override
        public void onAppointmentClick(Appointment item) {
            clicked.add(item);
        }
    }

    @Test
    public void pendingShowsProposedDatePlainBadgeAndTapReachesHost() throws Exception {
        signIn("bola@example.com", "secret2");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = rows(host);
        assertRow(list, "Garki General Hospital", "Mon 10.06.2024 at 02:30 PM", "PENDING", R.drawable.circular_badge);
        // A tap on the only row must reach onAppointmentClick with that row's appointment.
        list.getChildAt(0).performClick();
        assertEquals("Dental cleaning", host.clicked.get(0).getPurpose());
    }

    @Test
    public void smallScreensOpen() throws Exception {
        signIn("ada@example.com", "secret1");
        fb f = Robolectric.buildActivity(fb.class).setup().get();
        click(f, R.id.emaIllogin);
        next(f, HomeActivity.class);
        assertNotNull(Robolectric.buildActivity(change.class).setup().get().findViewById(R.id.btnChangePassword));
        Spinner city = Robolectric.buildActivity(update.class).setup().get().findViewById(R.id.spinCity);
        // Four entries with "select city" selected, the same as the array ProfileFragment builds.
        assertEquals(4, city.getCount());
        assertEquals("select city", city.getSelectedItem());
    }
}
