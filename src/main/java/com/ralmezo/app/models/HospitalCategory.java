/*
 * Category as decoded from the server: a numeric id and a display title.
 */
package com.ralmezo.app.models;

public class HospitalCategory {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
