/*
 * Covers signing in and out: e-mail login and registration, login with the Facebook SDK's current
 * access token from the intro screen, the payment screen's recheck of the user, logout, and how
 * the app reacts to an unauthorised or failed server call. Each test starts from the base class
 * state, with no current user and a fresh server whose accounts are unpaid until markPaid is
 * called. Results are read from toasts, the message dialog, the token stored in the settings
 * preferences and the activity started next.
 */
package com.ralmezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.ralmezo.app.activities.HomeActivity;
import com.ralmezo.app.activities.IntroActivity;
import com.ralmezo.app.activities.LoginActivity;
import com.ralmezo.app.activities.MakePaymentActivity;
import com.ralmezo.app.activities.RegisterActivity;
import com.syrinor.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServerTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of a view in the dialog on screen, or null when none shows. */
    private static String dialogText(int id) {
        // Null both when no dialog was shown and when the latest one is dismissed, so await keeps
        // polling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), id) : null;
    }

    private static String storedToken() {
        // Reads the saved token from the settings preferences; null after logout or an
        // unauthorised answer.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * Fills both fields and taps the button without waiting for the reply; callers await its
     * effect.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        click(login, R.id.logregbtn);
        return login;
    }

    @Test
    public void emailLoginGreetsUnpaidUserAndKeepsFormWhenRefused() {
        LoginActivity refused = login("ada@example.com", "wrong");
        // A refused login keeps the activity open with the typed e-mail still in place.
        await(() -> "Invalid e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertEquals("ada@example.com", ((EditText) refused.findViewById(R.id.input_email)).getText().toString());

        login("ada@example.com", "secret1");
        // An unpaid user gets the welcome dialog rather than the home screen, and the token is
        // stored.
        await(() -> "Welcome back Ada Obi".equals(dialogText(R.id.tvMessage)));
        assertTrue(storedToken() != null);

        // A user already in memory is checked at once.
        server.markPaid("ada@example.com");
        login("ada@example.com", "secret1");
        // Waits until the refreshed user shows as paid.
        await(() -> App.getCurrentUser().isActivated());
        // A new login screen is filled from the user in memory and goes to home without a tap.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ada@example.com", ((EditText) again.findViewById(R.id.input_email)).getText().toString());
        next(again, HomeActivity.class);
    }

    @Test
    public void registrationGreetsNewUserAndShowsTakenEmail() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_name, "Dayo Bello");
        type(register, R.id.input_email, "ada@example.com");
        type(register, R.id.input_password, "pass123");
        type(register, R.id.input_phone, "0800");
        // The taken e-mail is refused with a toast and the form stays for a second try.
        click(register, R.id.emaIlregbtn);
        await(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.input_email, "dayo@example.com");
        click(register, R.id.emaIlregbtn);
        // Success makes the new user current and stores its token.
        await(() -> "Hello Dayo Bello. Your sign up was successful!".equals(dialogText(R.id.tvMessage)));
        assertEquals("dayo@example.com", App.getCurrentUser().getEmail());
        assertTrue(storedToken() != null);
    }

    @Test
    public void facebookLoginUsesTheCurrentTokenOrReportsTheMissingService() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With no current access token, the tap ends in the error toast.
        click(intro, R.id.facebookLogin);
        await(() -> "Error occurred".equals(ShadowToast.getTextOfLatestToast()));

        // With a token and profile set, the intro screen passes the token to the login screen,
        // which greets the profile's name.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1"));
        Profile.setCurrentProfile(new Profile("Efe Okon"));
        click(intro, R.id.facebookLogin);
        LoginActivity login = next(intro, LoginActivity.class);
        assertEquals("fb-token-1", login.getIntent().getStringExtra("fb_token"));
        await(() -> "Hello Efe Okon".equals(dialogText(R.id.tvMessage)));
        // These are static SDK settings, so they are cleared for later tests.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Test
    public void paymentRechecksTheUserUntilPaid() throws Exception {
        signIn("ada@example.com", "secret1");
        MakePaymentActivity pay = Robolectric.buildActivity(MakePaymentActivity.class).setup().get();
        // The payment URL comes from the signed-in user and must be the page the web view loaded.
        String payUrl = App.getCurrentUser().getPay_url();
        assertEquals(payUrl, shadowOf((WebView) pay.findViewById(R.id.payWebView)).getLastLoadedUrl());

        // While the user is still unpaid, the recheck shows the not-completed dialog.
        shadowOf(pay).clickMenuItem(R.id.menuDone);
        await(() -> "Payment not completed".equals(dialogText(R.id.alertTitle)));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button sends the user to the payment URL in a browser.
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(payUrl, browser.getDataString());

        // Coming back cancelled asks whether to cancel the payment.
        shadowOf(pay).receiveResult(browser, Activity.RESULT_CANCELED, null);
        await(() -> "Cancel Payment?".equals(dialogText(R.id.alertTitle)));

        // Once the account is paid, the next recheck opens the home screen.
        server.markPaid("ada@example.com");
        shadowOf(pay).clickMenuItem(R.id.menuDone);
        next(pay, HomeActivity.class);
    }

    @Test
    public void logoutAndUnauthorisedAnswerOpenIntroWithTokenGone() throws Exception {
        signIn("ada@example.com", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.og, 0);
        // Logout clears both the current user and the stored token before the intro opens.
        next(home, IntroActivity.class);
        assertNull(App.getCurrentUser());
        assertNull(storedToken());

        signIn("ada@example.com", "secret1");
        // With a stale token the server answers unauthorised; the app signs out, asks for a new
        // sign-in and drops the token.
        App.getCurrentUser().setToken("stale", RuntimeEnvironment.getApplication());
        MakePaymentActivity pay = Robolectric.buildActivity(MakePaymentActivity.class).setup().get();
        shadowOf(pay).clickMenuItem(R.id.menuDone);
        next(pay, IntroActivity.class);
        assertEquals("Oops. You have to sign in again please.", ShadowToast.getTextOfLatestToast());
        assertNull(storedToken());
    }

    @Test
    public void serverCallFailuresAreToldAndLogged() throws Exception {
        signIn("ada@example.com", "secret1");
        // Later calls go to a path the server does not serve, which the app reports as a
        // connection message.
        System.setProperty(App.API_URL_PROPERTY, server.baseUrl() + "missing/");
        MakePaymentActivity pay = Robolectric.buildActivity(MakePaymentActivity.class).setup().get();
        shadowOf(pay).clickMenuItem(R.id.menuDone);
        await(() -> "Cannot connect to GetWell servers".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped the call fails outright, showing another message and logging
        // under API Call Failure.
        server.stop();
        shadowOf(pay).clickMenuItem(R.id.menuDone);
        await(() -> "Cannot complete action. Confirm you have a working internet.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowLog.getLogsForTag("API Call Failure").isEmpty());
    }
}
