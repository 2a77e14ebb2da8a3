/*
 * Signs a user in and sends them on according to whether their account is activated. Sign-in uses
 * either the email and password typed on screen, or the name and token passed in the launch
 * intent, or a user App already holds. Each login request stores the returned user and token in
 * App and then calls checkUser. checkUser opens HomeActivity for an activated account and
 * otherwise shows a PaymentDialog greeted with payPrefix. The progress overlay is shown before
 * each request and hidden once its callback completes.
 */
package com.ralmezo.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.bottom_sheets.PaymentDialog;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.RetrofitCallback;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    Button logr;
    EditText txtEmail, txtPassword;
    View progress, progressBackground;
    /**
     * Greeting joined to the user's name by checkUser; a user named Sam gets "Welcome back Sam",
     * or "Hello Sam" when launched with the intent extras.
     */
    String payPrefix = "Welcome back ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        logr = findViewById(R.id.logregbtn);
        logr.setOnClickListener(this);
        progress = findViewById(R.id.progress);
        progressBackground = findViewById(R.id.progressBackground);
        txtEmail = findViewById(R.id.input_email);
        txtPassword = findViewById(R.id.input_password);

        // Keeps the soft keyboard closed when the screen opens, even though an email field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both extras must be present for this path, and it takes precedence over a stored user;
        // payPrefix is changed first so the later checkUser uses "Hello ".
        if (getIntent().hasExtra("fb_name") && getIntent().hasExtra("fb_token")) {
            payPrefix = "Hello ";
            doFacebookLogin(getIntent().getStringExtra("fb_name"), getIntent().getStringExtra("fb_token"));
        } else if (App.getCurrentUser() != null) {
            txtEmail.setText(App.getCurrentUser().getEmail());
            checkUser();
        }
    }

    /**
     * Posts the name and token under the keys "name" and "facebook_token". When the response is
     * null the activity finishes, whereas doLogin stays open so the user can retry.
     */
    private void doFacebookLogin(String name, String token) {
        progressBackground.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap();
        postData.put("name", name);
        postData.put("facebook_token", token);

        App.getWellAPI().doFacebookLogin(postData).enqueue(new RetrofitCallback<APIResponses.LoginAPIResponse>(this) {
            @Override
            public void complete(@Nullable APIResponses.LoginAPIResponse response) {
                if (response != null) {
                    // This local token is the one issued in the response and shadows the token
                    // parameter that was sent.
                    String token = response.getData().getToken();
                    // The user must be set before getCurrentUser().setToken, otherwise the token
                    // would go to the previous user or to null.
                    App.setCurrentUser(response.getData().getUser_info());
                    App.getCurrentUser().setToken(token, LoginActivity.this);
                    checkUser();
                } else {
                    LoginActivity.this.finish();
                }
                // The overlay is hidden on both branches, including after finish().
                progressBackground.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == logr) {
            doLogin();
        }
    }

    private void doLogin() {
        progressBackground.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap();
        // Field text is sent exactly as typed; empty values are not checked here and reach the
        // server as empty strings.
        postData.put("email", txtEmail.getText().toString());
        postData.put("password", txtPassword.getText().toString());

        App.getWellAPI().login(postData).enqueue(new RetrofitCallback<APIResponses.LoginAPIResponse>(this) {
            @Override
            public void complete(@Nullable APIResponses.LoginAPIResponse response) {
                // With a null response nothing changes, and the typed fields stay in place for
                // another attempt.
                if (response != null) {
                    String token = response.getData().getToken();
                    App.setCurrentUser(response.getData().getUser_info());
                    App.getCurrentUser().setToken(token, LoginActivity.this);
                    checkUser();
                }
                progressBackground.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires App.getCurrentUser() to be non-null, which each caller ensures. The new task with
     * the old one cleared stops Back from returning to this login screen.
     */
    private void checkUser() {
        if (App.getCurrentUser().isActivated()) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            PaymentDialog paymentDialog = PaymentDialog.newInstance(payPrefix.concat(App.getCurrentUser().getName()));
            paymentDialog.show(getSupportFragmentManager(), paymentDialog.getTag());
        }
    }
}
