/*
 * Base for these Robolectric tests. Before each test it starts a fresh test server, points the API
 * base URL property at it and clears App's current user and location; after each test it stops the
 * server. Server replies come back on other threads and are posted to the main looper, so await
 * idles that looper in a polling loop. signIn, next, text, layOut and click let the test classes
 * log in, follow started activities, and read or tap views.
 */
package com.ralmezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralmezo.app.models.APIResponses;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import getwell.GetWellServer;

/**
 * Starts the server stand-in for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Replaced by startServer for each test; tests call markPaid on it or stop it to cut the app
     * off from the server.
     */
    protected GetWellServer server;

    @Before
    public void startServer() {
        server = GetWellServer.start();
        // Set before any activity is built, so the API calls made afterwards go to this server.
        System.setProperty(App.API_URL_PROPERTY, server.baseUrl());
        // Clears what an earlier test left in App's static state.
        App.setCurrentUser(null);
        App.setUserLocation(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; server answers arrive from other threads. */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 15 seconds and fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs any callbacks already posted before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                // A short pause between polls lets worker threads deliver their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in through the API as the login screen does: user set, token stored. */
    protected static void signIn(String email, String password) throws Exception {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        // Runs the login call synchronously on the test thread; Retrofit gives a null body for a
        // refused login, so the next line throws.
        APIResponses.LoginAPIResponse response = App.getWellAPI().login(body).execute().body();
        App.setCurrentUser(response.getData().getUser_info());
        // Stored through the application context; SignInTest reads the token back from the
        // settings preferences.
        App.getCurrentUser().setToken(response.getData().getToken(), RuntimeEnvironment.getApplication());
    }

    /** Waits for the activity to start another one, asserts which, and opens it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek waits without consuming the intent; getNextStartedActivity then takes it off the
        // queue.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares class names taken from the intent's component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started activity is built with the same intent, so its extras can be read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Gives the list a phone-sized layout pass, so its rows exist. */
    protected static void layOut(RecyclerView list) {
        // Exact measure specs make the list lay out rows for the whole given area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles after the click so work it posted runs before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
