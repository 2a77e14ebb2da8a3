/*
 * All state sits in static fields, so the whole process shares one user, one location and one API
 * client. onCreate must run before any request is sent, because the request interceptor reads the
 * preferences through the stored instance. getWellAPI builds the client lazily and builds it again
 * when the URL system property changes. logOutCurrentUser clears both the cached user and the
 * stored token, so later requests go out without an Authorization header.
 */
package com.ralmezo.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ralmezo.app.activities.IntroActivity;
import com.ralmezo.app.interfaces.GetWellAPI;
import com.ralmezo.app.models.User;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the signed-in user, the last known location and the Retrofit client for the GetWell API.
 */
public class App extends Application {

    /**
     * System property that points the API at another server, such as one on this machine.
     */
    public static final String API_URL_PROPERTY = "getwell.api.url";

    private static App instance;
    private static User currentUser;
    private static Location userLocation;
    /**
     * The cached client and the URL it was built for; getWellAPI compares the two to decide
     * whether to rebuild.
     */
    private static GetWellAPI wellAPI;
    private static String wellAPIUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Forgets the user and the stored token, then opens the intro screen as a new task.
     */
    public static void logOutCurrentUser(Context context) {
        currentUser = null;
        // apply() writes to disk in the background, but the in-memory preferences drop the token
        // at once, so the very next request already goes without it.
        context.getSharedPreferences("settings", MODE_PRIVATE).edit().remove("token").apply();
        Intent intent = new Intent(context, IntroActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK empties the back
        // stack so Back cannot return to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static Location getUserLocation() {
        return userLocation;
    }

    public static void setUserLocation(Location location) {
        userLocation = location;
    }

    /**
     * Every call carries the stored token, and callbacks run on the main thread.
     */
    public static synchronized GetWellAPI getWellAPI() {
        // The property is read on every call, so changing it redirects the next caller without
        // restarting the process.
        String url = System.getProperty(API_URL_PROPERTY, Constants.API_BASE_URL);
        if (wellAPI == null || !url.equals(wellAPIUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    // The token is read for each request rather than when the client is built, so
                    // a token stored or removed later applies to the next call.
                    String token = instance.getSharedPreferences("settings", MODE_PRIVATE).getString("token", null);
                    if (token != null) {
                        request.header("Authorization", "Bearer " + token);
                    }
                    return chain.proceed(request.build());
                }
            }).build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            wellAPI = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting to the main looper makes every Retrofit callback run on the
                            // UI thread, so callbacks may touch views directly.
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GetWellAPI.class);
            // This is recorded only after a build succeeds; the synchronized method keeps two
            // threads from building clients at the same time.
            wellAPIUrl = url;
        }
        return wellAPI;
    }
}
