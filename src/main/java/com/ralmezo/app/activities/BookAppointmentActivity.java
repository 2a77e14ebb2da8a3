/*
 * Lets the user pick a date and time and type a purpose, then books an appointment at the hospital
 * named in the launching intent. The picker callbacks store the choices in the static
 * AppointmentDate fields and echo them in the two labels; tapping a label opens its picker. The
 * book button checks those fields, the purpose, and that the moment is not in the past. It then
 * sends hospital_id, purpose and proposed_date to the API and closes the screen once a non-null
 * response arrives.
 */
package com.ralmezo.app.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.RetrofitCallback;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class BookAppointmentActivity extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        View.OnClickListener {

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    TextView tvDate;
    TextView tvTime;
    EditText txtPurpose;

    int hospitalID;

    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_appointment);

        // This is -1 when the intent carries no hospital_id, and it is sent to the API as is.
        hospitalID = getIntent().getIntExtra("hospital_id", -1);
        String hospitalName = getIntent().getStringExtra("hospital_name");

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("Book Appointment");
            getSupportActionBar().setSubtitle("with "+hospitalName);
        }

        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        txtPurpose = findViewById(R.id.txtPurpose);

        tvTime.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        findViewById(R.id.btnBookAppointment).setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        // Both pickers open on today's date and the current time; they are built once here and
        // reused by every tap in onClick.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

        //check if a dialog is already showing during rotation
        if (savedInstanceState != null) {
            // After a rotation the fragment manager restores any open picker, which still holds
            // the old activity as its listener. Rebinding it by tag sends its result to this
            // instance.
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
            TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
            if (tpd != null) {
                tpd.setOnTimeSetListener(this);
            }
        }

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Static fields outlive the activity, so a pick carries over to the next booking screen; 0
        // means not chosen yet (-1 for the hour, where 0 is midnight).
        AppointmentDate.year = year;
        AppointmentDate.month = month;
        AppointmentDate.day = day;

        // The picker was seeded with Calendar's 0-based month, so month goes straight into c.set;
        // month 0 shows as 01 in the label.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);

        // Print day of week, day, month and year
        SimpleDateFormat df = new SimpleDateFormat("E dd.MM.yyyy", Locale.ENGLISH);
        tvDate.setText(String.format("Date: %s", df.format(c.getTime())));
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        AppointmentDate.hour = hourOfDay;
        AppointmentDate.minute = minute;

        Calendar c = Calendar.getInstance();
        // Only the hour and minute matter here. Today's date just gives the formatter a full Date,
        // so 14:05 shows as "02:05 PM".
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

        SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        tvTime.setText(String.format("Time: %s", df.format(c.getTime())));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvDate:
                Calendar calendar = Calendar.getInstance();
                datePickerDialog.setVibrate(false);
                // Only this year and next can be chosen; earlier days of the current year are
                // caught later by the past-date check.
                datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1);
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
            case R.id.tvTime:
                timePickerDialog.setCloseOnSingleTapMinute(true);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
                break;
            case R.id.btnBookAppointment:

                // Checks run in order: date, then time, then purpose. The first failing one shows
                // its toast and stops the booking. day stays 0 and hour stays -1 until a picker
                // has fired in this process.
                if (AppointmentDate.day == 0) {
                    Toast.makeText(BookAppointmentActivity.this, "Please select the preferred date for appointment", Toast.LENGTH_SHORT).show();
                    break;
                } else if (AppointmentDate.hour == -1) {
                    Toast.makeText(BookAppointmentActivity.this, "Please select the preferred time for appointment", Toast.LENGTH_SHORT).show();
                    break;
                } else if (txtPurpose.getText().toString().trim().equals("")) {
                    Toast.makeText(BookAppointmentActivity.this, "Please enter your reason for creating this appointment", Toast.LENGTH_SHORT).show();
                    break;
                }

                Calendar c = Calendar.getInstance();
                // Seconds and milliseconds keep the values from getInstance(), so a slot in the
                // current minute is compared at second precision below.
                c.set(AppointmentDate.year, AppointmentDate.month, AppointmentDate.day, AppointmentDate.hour, AppointmentDate.minute);

                if(c.getTime().before(Calendar.getInstance().getTime())){
                    Toast.makeText(BookAppointmentActivity.this, "Nope. Appointment cannot be created for a date in the past", Toast.LENGTH_SHORT).show();
                    break;
                }

                SimpleDateFormat appointmentDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                SimpleDateFormat appointmentTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

                HashMap<String, Object> data = new HashMap<>();
                data.put("hospital_id", hospitalID);
                data.put("purpose", txtPurpose.getText().toString().trim());
                // The two formats are joined with a T and use the 24-hour clock with zero seconds;
                // for example, 2:05 PM ends in "T14:05:00".
                data.put("proposed_date", String.format(Locale.ENGLISH, "%sT%s",
                        appointmentDateFormat.format(c.getTime()),
                        appointmentTimeFormat.format(c.getTime())));

                App.getWellAPI().bookAppointment(data).enqueue(new RetrofitCallback<APIResponses.AppointmentsAPIResponse>(this) {
                    @Override
                    public void complete(@Nullable APIResponses.AppointmentsAPIResponse response) {
                        // On a null response the screen stays open with the entered values.
                        if (response != null) {
                            Toast.makeText(BookAppointmentActivity.this, "Your appointment has been booked", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Shared by every instance of the activity; nothing here resets the values after a booking.
     */
    private static class AppointmentDate {
        static int year;
        static int month;
        static int day;
        static int hour = -1;
        static int minute;
    }
}
