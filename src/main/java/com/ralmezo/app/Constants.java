package com.ralmezo.app;

public class Constants {

    /**
     * Base URL for the Well API.
     */
    static final String API_BASE_URL = "https://api.clinic-service.example/user/";

    /**
     * The error code the API uses for unauthorised requests.
     */
    public static final String API_UNAUTHORISED_ERROR_CODE = "UNAUTHORISED";

    /**
     * Key for the default city.
     */
    public static final String API_DEFAULT_CITY = "api_city";
}
