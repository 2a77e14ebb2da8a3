/*
 * Entry screen offering login, registration and Facebook sign-in. Facebook sign-in refreshes a
 * stored access token, or starts a login whose result reaches the registered callback once
 * onActivityResult forwards it to the CallbackManager. Either way the token and the profile name,
 * waited for through a ProfileTracker when not yet loaded, go to LoginActivity as extras. Back
 * must be pressed twice, the second time while the toast is still showing, to leave.
 */
package com.ralmezo.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syrinor.app.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    Button log, reg;
    private Toast quitToast;
    private AccessTokenTracker mAccessTokenTracker;
    private ProfileTracker mProfileTracker;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Has to be created and registered before a login starts; the result only reaches the
        // callback below through the forwarding in onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        processFacebookLoginResult(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(IntroActivity.this, "Canceled", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(IntroActivity.this, "Error occurred", Toast.LENGTH_SHORT).show();
                    }
                });


        log = findViewById(R.id.login);
        reg = findViewById(R.id.register);

        log.setOnClickListener(this);
        reg.setOnClickListener(this);

        findViewById(R.id.facebookLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A token already stored is refreshed first instead of running a new login.
                if (AccessToken.getCurrentAccessToken() != null){
                    refreshFacebookToken();
                } else {
                    beginFacebookLoginProcess();
                }
            }
        });
    }

    /**
     * Waits for the first token change after the refresh and stops tracking at once so later
     * changes do not repeat the sign-in; a cleared token falls back to a full login.
     */
    private void refreshFacebookToken(){
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                mAccessTokenTracker.stopTracking();
                if (currentAccessToken == null){
                    beginFacebookLoginProcess();
                } else {
                    processFacebookLoginResult(currentAccessToken.getToken());
                }
            }
        };
        mAccessTokenTracker.startTracking(); // must be tracking before the refresh completes
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    private void beginFacebookLoginProcess(){
        // Asks only for the public_profile read permission.
        LoginManager.getInstance().logInWithReadPermissions(IntroActivity.this, Collections.singletonList("public_profile"));
    }

    /**
     * Right after login the profile may not be loaded yet; the tracker then waits for the first
     * profile change and continues with that profile's name.
     */
    private void processFacebookLoginResult(final String access_token){
        if (Profile.getCurrentProfile() == null) {
            mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    checkFacebookUserIn(currentProfile.getName(), access_token);
                    mProfileTracker.stopTracking();
                }
            };
            // no need to call startTracking() on mProfileTracker
            // because it is called by its constructor, internally.
        } else {
            Profile profile = Profile.getCurrentProfile();
            checkFacebookUserIn(profile.getName(), access_token);
        }
    }

    /**
     * Hands the Facebook name and token to LoginActivity as fb_name and fb_token extras; this
     * screen is not finished, so it stays on the back stack.
     */
    private void checkFacebookUserIn(String name, String access_token){
        Intent completeLogin = new Intent(this, LoginActivity.class);
        completeLogin.putExtra("fb_name", name);
        completeLogin.putExtra("fb_token", access_token);
        startActivity(completeLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login result would not reach the registered
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View view) {
        // Compares view identity with the two buttons; the Facebook button has its own listener.
        if (view == log){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else if (view == reg){
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The Toast is kept between presses so the second press can ask whether it is still on
        // screen: back while it shows finishes, otherwise it is shown again.
        if (quitToast == null) {
            quitToast = Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT);
        }
        if (quitToast.getView() != null && quitToast.getView().isShown()) {
            finish();
        } else {
            quitToast.show();
        }
    }
}
