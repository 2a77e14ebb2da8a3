/*
 * Holds one user's rating of a hospital and implements Parcelable so it can travel in an Intent or
 * Bundle. The private constructor and writeToParcel must handle the five fields in the same order:
 * name, rating, user_email, review, date. Android rebuilds instances through the CREATOR field.
 */
package com.ralmezo.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HospitalRating implements Parcelable {

    private String name;
    private double rating;
    private String user_email;
    private String review;
    private String date;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one place without the other shifts every later value.
     */
    private HospitalRating(Parcel source) {
        name = source.readString();
        rating = source.readDouble();
        user_email = source.readString();
        review = source.readString();
        date = source.readString();
    }

    public double getRating() {
        return rating;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getName() {
        return name;
    }

    public String getReview() {
        return review;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(rating);
        dest.writeString(user_email);
        dest.writeString(review);
        dest.writeString(date);
    }

    /**
     * Parcelable requires this public static field. Android calls it to rebuild a HospitalRating
     * or to allocate a typed array.
     */
    public static final Creator<HospitalRating> CREATOR = new Creator<HospitalRating>() {
        @Override
        public HospitalRating createFromParcel(Parcel source) {
            return new HospitalRating(source);
        }

        @Override
        public HospitalRating[] newArray(int size) {
            return new HospitalRating[size];
        }
    };
}
