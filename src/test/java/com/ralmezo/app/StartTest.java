/*
 * Runs the app's first screens under Robolectric against the test server from ServerTestBase. The
 * splash screen goes to the intro screen without a stored sign-in, or for an unpaid user, and to
 * home once the user is marked paid. In both cases it restores the current user itself. The intro
 * screen starts login and registration, and a first back press only warns.
 */
package com.ralmezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmezo.app.activities.HomeActivity;
import com.ralmezo.app.activities.IntroActivity;
import com.ralmezo.app.activities.LoginActivity;
import com.ralmezo.app.activities.RegisterActivity;
import com.ralmezo.app.activities.SplashScreenActivity;
import com.syrinor.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerTestBase {

    @Test
    public void withoutStoredTokenSplashEndsOnIntro() {
        // setup() takes the activity through create, start and resume, so the splash has already
        // picked its next screen when get() returns.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        IntroActivity intro = next(splash, IntroActivity.class);
        assertTrue(intro.findViewById(R.id.facebookLogin).isShown());
    }

    @Test
    public void storedTokenOpensHomeOnlyForAnActivatedUser() throws Exception {
        signIn("bola@example.com", "secret2");
        // Clearing the in-memory user makes the splash rebuild it from what signIn left behind,
        // and the name check below proves that happened.
        App.setCurrentUser(null);
        next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), IntroActivity.class);
        assertEquals("Bola Ade", App.getCurrentUser().getName());

        signIn("ada@example.com", "secret1");
        // Marking the user paid is the only step this case adds over the first one, so it is what
        // turns the splash's choice from intro to home.
        server.markPaid("ada@example.com");
        App.setCurrentUser(null);
        next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), HomeActivity.class);
        assertEquals("Ada Obi", App.getCurrentUser().getName());
    }

    @Test
    public void introOpensLoginAndRegisterAndAsksBeforeExiting() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        click(intro, R.id.login);
        next(intro, LoginActivity.class);
        click(intro, R.id.register);
        next(intro, RegisterActivity.class);

        // A single press must not close the intro; only the toast shows, and the activity stays
        // open.
        intro.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
    }
}
