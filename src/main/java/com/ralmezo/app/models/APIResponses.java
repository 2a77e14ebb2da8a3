/*
 * Binds the generic APIResponse envelope to the concrete payload type of each endpoint. Each
 * subclass names that type in its declaration, so the type argument survives at runtime and the
 * converter can resolve what the data field holds.
 */
package com.ralmezo.app.models;

import java.util.List;

public final class APIResponses {
    public APIResponses() {}

    public class LoginAPIResponse extends APIResponse<APILoginData> {}
    public class UserInfoAPIResponse extends APIResponse<User> {}
    public class CategoriesAPIResponse extends APIResponse<List<HospitalCategory>> {}
    public class HospitalsAPIResponse extends APIResponse<List<Hospital>> {}
    public class AppointmentsAPIResponse extends APIResponse<List<Appointment>> {}
    public class RatingAPIResponse extends APIResponse<List<HospitalRating>> {}
}
