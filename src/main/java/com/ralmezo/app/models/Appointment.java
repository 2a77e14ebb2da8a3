/*
 * Holds one appointment as the server sends it, including the nested hospital it was booked with.
 * Both date getters turn the raw "yyyy-MM-dd'T'HH:mm" string into a readable English form each
 * time they are called. An unparseable value comes back as the literal "invalid date" instead of
 * throwing.
 */
package com.ralmezo.app.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Appointment {

    private int id;
    private int hospital_id;
    private String user_email;
    private String purpose;
    private String proposed_date;
    private String adjusted_date;
    private String status;
    private String last_updated;
    private Hospital hospital;

    public int getId() {
        return id;
    }

    public int getHospital_id() {
        return hospital_id;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Builds both formatters on every call. It parses with the input pattern and reformats as
     * weekday, day.month.year and 12-hour time with AM/PM. On ParseException it logs and returns
     * "invalid date", so callers always receive a displayable string.
     */
    public String getProposed_date() {
        String formatted;
        try {
            SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
            SimpleDateFormat outDateFormat = new SimpleDateFormat("E dd.MM.yyyy 'at' hh:mm a", Locale.ENGLISH);
            Date d = inDateFormat.parse(proposed_date);

            formatted = outDateFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            formatted = "invalid date";
        }
        return formatted;
    }

    /**
     * A null raw value passes through as null. The appointments adapter relies on that to fall
     * back to the proposed date. Any non-null value is formatted exactly as in getProposed_date.
     */
    public String getAdjusted_date() {
        String formatted;
        if (adjusted_date == null){
            formatted=null;
        }else {
            try {
                SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
                SimpleDateFormat outDateFormat = new SimpleDateFormat("E dd.MM.yyyy 'at' hh:mm a", Locale.ENGLISH);
                Date d = inDateFormat.parse(adjusted_date);

                formatted = outDateFormat.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
                formatted = "invalid date";
            }
        }
        return formatted;
    }

    public Hospital getHospital() {
        return hospital;
    }
}
