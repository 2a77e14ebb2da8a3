/*
 * Turns every Retrofit outcome into a single complete() callback for subclasses, handling the
 * shared concerns first. When a response arrives, any non-empty token in the body updates the
 * signed-in user's token. A "success" status then passes the body to complete, and an error status
 * shows a toast and may log the user out. Network and other failures are logged locally and sent
 * to Bugfender, a toast is shown, and complete receives null. All user feedback goes through
 * Toast, using the Context given at construction.
 */
package com.ralmezo.app.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bugfender.sdk.Bugfender;
import com.ralmezo.app.App;
import com.ralmezo.app.Constants;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bounded by APIResponse so the status, code, message and token accessors are available on every
 * body.
 */
public abstract class RetrofitCallback<T extends APIResponse> implements Callback<T> {

    private Context context;

    protected RetrofitCallback(Context context){
        this.context = context;
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        if (response.isSuccessful()) {
            T data = response.body();

            // cache or update the auth token
            if (data != null && App.getCurrentUser() != null && !TextUtils.isEmpty(data.getToken())) {
                App.getCurrentUser().setToken(data.getToken(), context);
            }

            if (data != null && data.getStatus().equals("success")) {
                complete(data);
            } else if (data != null) {
                // The error is reported first, then complete(null) lets the subclass end its work,
                // for example by hiding progress.
                checkAPIError(data);
                complete(null);
            } else {
                toast("The server returned an unexpected response");
            }
        }else {
            toast("Cannot connect to GetWell servers");
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // The full stack trace is written to a string so Bugfender receives it as text as well as
        // Logcat.
        Log.e(RetrofitCallback.class.getSimpleName(), "onFailure: ", t);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        String stackTrace = sw.toString();
        Bugfender.e("API Call Failure", stackTrace);

        // IOException covers transport problems such as no connectivity or a timeout. Any other
        // throwable gets the generic message.
        if (t instanceof IOException) {
            toast("Cannot complete action. Confirm you have a working internet.");
        }else {
            toast("An unexpected error occurred");
        }

        complete(null);
    }

    /**
     * This is called when request was made and callbacks were made but getWell server returned an error
     * @param response the error response returned by the server
     */
    private void checkAPIError(@NonNull APIResponse response) {
        // A body with no code cannot be matched by the switch. It shows the server's message, or a
        // fallback when that is null too.
        if (response.getCode() == null) {
            toast(response.getMessage() != null ? response.getMessage() : "The server returned an unexpected response");
            return;
        }
        switch (response.getCode()) {
            // An unauthorised code signs the user out through App as well as warning them, so the
            // next screen requires a fresh sign-in.
            case Constants.API_UNAUTHORISED_ERROR_CODE:
                toast("Oops. You have to sign in again please.");
                App.logOutCurrentUser(context);
                break;
            default:
                toast(response.getMessage() != null ? response.getMessage() : "The server returned an unexpected response");
                break;
        }
    }

    /**
     * Uses the Context stored at construction with the long duration.
     */
    private void toast(String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A callback method which is called when an ongoing request completes, whether in failure or
     * success
     * @param response data returned from server or null in case of problems
     */
    public abstract void complete(@Nullable T response);

}
