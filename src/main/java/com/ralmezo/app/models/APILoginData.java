package com.ralmezo.app.models;

/**
 * Data of a login, registration, Facebook login or password change.
 */
public class APILoginData {

    private String token;
    private User user_info;

    public String getToken() {
        return token;
    }

    public User getUser_info() {
        return user_info;
    }
}
