package com.ralmezo.app.models;

/**
 * The envelope of every GetWell API answer. status is "success" or "error"; code names an error,
 * such as "UNAUTHORISED"; token, when present, replaces the stored one.
 */
public class APIResponse<T> {

    private String status;
    private String code;
    private String message;
    private String token;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public T getData() {
        return data;
    }
}
