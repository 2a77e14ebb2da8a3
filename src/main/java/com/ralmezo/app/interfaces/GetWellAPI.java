/*
 * Declares the server's REST endpoints for Retrofit. Each method maps one relative path and HTTP
 * verb to a Call that is not yet executed, and its response body becomes one of the APIResponses
 * wrapper types. Request bodies are plain HashMaps, serialized by whatever converter the Retrofit
 * instance was built with. A caller runs a Call with enqueue and a RetrofitCallback, which handles
 * tokens, errors and toasts.
 */
package com.ralmezo.app.interfaces;

import com.ralmezo.app.models.APIResponses;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface GetWellAPI {

    @POST("login")
    Call<APIResponses.LoginAPIResponse> login(@Body HashMap params);

    @POST("register")
    Call<APIResponses.LoginAPIResponse> register(@Body HashMap params);

    @GET("info")
    Call<APIResponses.UserInfoAPIResponse> getUserInfo();

    /**
     * Shares the "info" path with getUserInfo; the verb alone tells reading the profile from
     * updating it.
     */
    @POST("info")
    Call<APIResponses.UserInfoAPIResponse> updateUserInfo(@Body HashMap params);

    @GET("hospital_categories")
    Call<APIResponses.CategoriesAPIResponse> getHospitalCategories();

    /**
     * Retrofit appends each argument as a query parameter. Start and limit choose a slice of the
     * results, and lat/long let the server work out distances.
     */
    @GET("hospitals")
    Call<APIResponses.HospitalsAPIResponse> getHospitals(@Query("category") int categoryID, @Query("lat") double latitude, @Query("long") double longitude, @Query("city") String city, @Query("start") int start, @Query("limit") int limit);

    /**
     * Takes the same location and paging parameters as getHospitals, with a free-text name query
     * in place of a category id.
     */
    @GET("hospitals/search")
    Call<APIResponses.HospitalsAPIResponse> searchHospitals(@Query("query") String hospitalName, @Query("lat") double latitude, @Query("long") double longitude, @Query("city") String city, @Query("start") int start, @Query("limit") int limit);

    @PUT("password")
    Call<APIResponses.LoginAPIResponse> changePassword(@Body HashMap params);

    @POST("facebook_login")
    Call<APIResponses.LoginAPIResponse> doFacebookLogin(@Body HashMap params);

    @POST("rate_hospital")
    Call<APIResponses.RatingAPIResponse> rateHospital(@Body HashMap params);

    @POST("appointments")
    Call<APIResponses.AppointmentsAPIResponse> bookAppointment(@Body HashMap params);

    @GET("appointments")
    Call<APIResponses.AppointmentsAPIResponse> getAppointments();
}
