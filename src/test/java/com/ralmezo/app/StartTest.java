package com.ralmezo.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralmezo.app.activities.HomeActivity;
import com.ralmezo.app.activities.IntroActivity;
import com.ralmezo.app.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ServerTestBase {

    @Test
    public void withoutStoredTokenSplashEndsOnIntro() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        IntroActivity intro = next(splash, IntroActivity.class);
        assertTrue(intro.findViewById(com.syrinor.app.R.id.facebookLogin).isShown());
    }
}
