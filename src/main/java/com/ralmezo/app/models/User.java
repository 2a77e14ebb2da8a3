package com.ralmezo.app.models;

import android.content.Context;

/**
 * Field names match the server's JSON keys.
 */
public class User {

    private String name;
    private String email;
    private String phone;
    private String city;
    private String pay_url;
    private boolean activated;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public String getPay_url() {
        return pay_url;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Stores the token under "token" in the "settings" preferences, where the splash screen and
     * every API call read it.
     */
    public void setToken(String token, Context context) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
