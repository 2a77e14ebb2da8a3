/*
 * Shows an animated splash screen and leaves it once both the user restore and the animation wait
 * are done. The flags finishedGetUserInfo and finishedAnimation are shared between the UI-thread
 * network callback and a background timing thread. nextActivity proceeds only when both flags are
 * true. With no stored token, the user info counts as done at once and the 3.6 s timer decides
 * when to move on. With a token, the animation counts as done at once and the user-info request
 * decides. The destination is HomeActivity for an activated user and IntroActivity otherwise.
 */
package com.ralmezo.app.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.RetrofitCallback;

public class SplashScreenActivity extends AppCompatActivity {

    Thread splashTread;
    boolean finishedGetUserInfo;
    boolean finishedAnimation;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Sets a 32-bit RGBA pixel format on the window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        restoreUserInfo();
        StartAnimations();
    }

    void restoreUserInfo() {
        // The saved token is read from the private "settings" preferences under the key "token";
        // null means there is no session to restore.
        String token = getSharedPreferences("settings", MODE_PRIVATE).getString("token", null);
        if (token == null) {
            finishedGetUserInfo = true;
        } else {
            // With a stored token the screen does not wait for the animation; the user-info
            // request alone decides when to leave.
            finishedAnimation = true;
            final View progressView = findViewById(R.id.progress);
            progressView.setVisibility(View.VISIBLE);
            App.getWellAPI().getUserInfo().enqueue(new RetrofitCallback<APIResponses.UserInfoAPIResponse>(this) {
                @Override
                public void complete(@Nullable APIResponses.UserInfoAPIResponse data) {
                    // A null response leaves App's current user untouched, but navigation still
                    // proceeds.
                    if (data != null) {
                        App.setCurrentUser(data.getData());
                        App.getCurrentUser().setToken(data.getToken(), SplashScreenActivity.this);
                    }
                    finishedGetUserInfo = true;
                    nextActivity();
                    progressView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Called from both the UI thread and the splash thread, so it is synchronized. Resetting both
     * flags inside the lock turns the second caller into a no-op, so only one activity is
     * launched. For example, in the token case the timer thread later sets finishedAnimation to
     * true again, but finishedGetUserInfo is still false.
     */
    synchronized void nextActivity() {
        if (finishedGetUserInfo && finishedAnimation) {
            finishedAnimation = false;
            finishedGetUserInfo = false;
            Intent intent;
            // A missing or unactivated user goes to IntroActivity.
            if (App.getCurrentUser() != null && App.getCurrentUser().isActivated()) {
                intent = new Intent(this, HomeActivity.class);
            } else {
                intent = new Intent(this, IntroActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
        }
    }

    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        RelativeLayout splashLayout = findViewById(R.id.rllay);
        splashLayout.clearAnimation();
        splashLayout.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView splashView = findViewById(R.id.splash);
        splashView.clearAnimation();
        splashView.startAnimation(anim);

        // Sleeps in 200 ms steps while waited < 3500, which takes 18 steps: 3400 is still under
        // the limit, so the loop runs once more to 3600 ms.
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Splash screen pause time
                    while (waited < 3500) {
                        sleep(200);
                        waited += 200;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs in finally, so an interrupted sleep still marks the animation done and
                    // attempts navigation.
                    finishedAnimation = true;
                    nextActivity();
                }

            }
        };
        splashTread.start();

    }

}
