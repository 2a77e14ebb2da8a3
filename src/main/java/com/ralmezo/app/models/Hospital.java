/*
 * Hospital record that Gson decodes from the server. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, including the nested work hours. Those are written as
 * fourteen strings, open then close for each day from Monday to Sunday, and WorkHours and
 * DailyWorkingHours read them back from the same position in the parcel. Ratings are written as a
 * typed list and rebuilt with HospitalRating.CREATOR.
 */
package com.ralmezo.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Field names match the server's JSON keys. Parcelable so a hospital can travel in an Intent.
 */
public class Hospital implements Parcelable {

    private int id;
    private String name;
    private String address;
    private String location;
    private String distance;
    private String logo;
    private String banner;
    private double latitude;
    private double longitude;
    /**
     * writeStringArray and createStringArray keep the order of the numbers and also carry a null
     * array through as null.
     */
    private String[] phones;
    private String email;
    /**
     * writeToParcel reads through this field, so it must be non-null before the hospital can be
     * parcelled.
     */
    private WorkHours work_hours;
    private String[] categories;
    private List<HospitalRating> ratings;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private Hospital(Parcel source) {
        id = source.readInt();
        name = source.readString();
        address = source.readString();
        location = source.readString();
        distance = source.readString();
        logo = source.readString();
        banner = source.readString();
        latitude = source.readDouble();
        longitude = source.readDouble();
        phones = source.createStringArray();
        email = source.readString();
        // Takes the next fourteen strings from the parcel, the same count that
        // WorkHours.writeToParcel writes, before categories is read.
        work_hours = new WorkHours(source);
        categories = source.createStringArray();
        // A null list that writeTypedList wrote comes back as null here, not as an empty list.
        ratings = source.createTypedArrayList(HospitalRating.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getDistance() {
        return distance;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String[] getPhones() {
        return phones;
    }

    public String getEmail() {
        return email;
    }

    public WorkHours getWork_hours() {
        return work_hours;
    }

    public String[] getCategories() {
        return categories;
    }

    public List<HospitalRating> getRatings() {
        return ratings;
    }

    public void setRatings(List<HospitalRating> ratings) {
        this.ratings = ratings;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are set.
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeString(distance);
        dest.writeString(logo);
        dest.writeString(banner);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeStringArray(phones);
        dest.writeString(email);
        // Delegates to WorkHours so the day order on writing is defined in one place, the
        // Monday-to-Sunday order the constructor reads.
        work_hours.writeToParcel(dest);
        dest.writeStringArray(categories);
        dest.writeTypedList(ratings);
    }

    /**
     * Required by Parcelable; Android looks it up by this exact name when it reads a Hospital from
     * an Intent or a Bundle.
     */
    public static final Creator<Hospital> CREATOR = new Creator<Hospital>() {
        @Override
        public Hospital createFromParcel(Parcel source) {
            return new Hospital(source);
        }

        @Override
        public Hospital[] newArray(int size) {
            return new Hospital[size];
        }
    };

    /**
     * Opening and closing times for each day of the week.
     */
    public static class WorkHours {
        /**
         * Gson fills these from the keys mon to sun; the Parcel constructor below is used only
         * when unparcelling.
         */
        private DailyWorkingHours mon, tue, wed, thu, fri, sat, sun;

        private WorkHours(Parcel source) {
            mon = new DailyWorkingHours(source);
            tue = new DailyWorkingHours(source);
            wed = new DailyWorkingHours(source);
            thu = new DailyWorkingHours(source);
            fri = new DailyWorkingHours(source);
            sat = new DailyWorkingHours(source);
            sun = new DailyWorkingHours(source);
        }

        private void writeToParcel(Parcel dest) {
            // Walks the days in the order the constructor reads them; every day must be non-null
            // here, because each one is dereferenced.
            for (DailyWorkingHours day : new DailyWorkingHours[]{mon, tue, wed, thu, fri, sat, sun}) {
                dest.writeString(day.open);
                dest.writeString(day.close);
            }
        }

        public DailyWorkingHours getMon() {
            return mon;
        }

        public DailyWorkingHours getTue() {
            return tue;
        }

        public DailyWorkingHours getWed() {
            return wed;
        }

        public DailyWorkingHours getThu() {
            return thu;
        }

        public DailyWorkingHours getFri() {
            return fri;
        }

        public DailyWorkingHours getSat() {
            return sat;
        }

        public DailyWorkingHours getSun() {
            return sun;
        }
    }

    /**
     * Times as the server sends them, e.g. "08:00", or "not open" for a closed day.
     */
    public static class DailyWorkingHours {
        /**
         * Either value may be null if its key was missing; writeString and readString carry null
         * through unchanged.
         */
        private String open;
        private String close;

        private DailyWorkingHours(Parcel source) {
            open = source.readString();
            close = source.readString();
        }

        public String getOpen() {
            return open;
        }

        public String getClose() {
            return close;
        }
    }
}
