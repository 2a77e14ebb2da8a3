/*
 * Creates an account from the typed email, password, phone, name and optional ref. On a response
 * it stores the new user and token in App and always shows a PaymentDialog with a sign-up
 * greeting. Unlike LoginActivity, it does not check activation before showing the dialog. The
 * progress overlay covers the request until its callback completes.
 */
package com.ralmezo.app.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.bottom_sheets.PaymentDialog;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.RetrofitCallback;

import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    Button emreg;
    EditText txtEmail, txtName, txtPassword, txtPhone, txtRef;
    private View progress, progressBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        emreg = findViewById(R.id.emaIlregbtn);
        emreg.setOnClickListener(this);
        txtEmail = findViewById(R.id.input_email);
        txtName = findViewById(R.id.input_name);
        txtPassword = findViewById(R.id.input_password);
        txtPhone = findViewById(R.id.input_phone);
        txtRef = findViewById(R.id.input_ref);

        progress = findViewById(R.id.progress);
        progressBackground = findViewById(R.id.progressBackground);
    }

    @Override
    public void onClick(View view) {
        if (view == emreg) {
            doRegister();
        }
    }

    private void doRegister() {
        progressBackground.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        // Email, password, phone and name are always sent, even when empty.
        HashMap<String, String> postData = new HashMap();
        postData.put("email", txtEmail.getText().toString());
        postData.put("password", txtPassword.getText().toString());
        postData.put("phone", txtPhone.getText().toString());
        postData.put("name", txtName.getText().toString());
        // ref is added only when its text is non-empty, so an empty field leaves the key out
        // rather than sending "".
        if (!txtRef.getText().toString().equals("")) {
            postData.put("ref", txtRef.getText().toString());
        }

        App.getWellAPI().register(postData).enqueue(new RetrofitCallback<APIResponses.LoginAPIResponse>(this) {
            @Override
            public void complete(@Nullable APIResponses.LoginAPIResponse response) {
                // As in login, the user must be set before getCurrentUser().setToken so the token
                // goes to the new user.
                if (response != null) {
                    String token = response.getData().getToken();
                    App.setCurrentUser(response.getData().getUser_info());
                    App.getCurrentUser().setToken(token, RegisterActivity.this);
                    String payPrefix = "Hello " + App.getCurrentUser().getName();
                    // For a user named Sam the message reads "Hello Sam. Your sign up was
                    // successful!".
                    PaymentDialog paymentDialog = PaymentDialog.newInstance(payPrefix + ". Your sign up was successful!");
                    paymentDialog.show(getSupportFragmentManager(), paymentDialog.getTag());
                }
                // The overlay is hidden whether or not a response arrived; with null, the form
                // stays as it was.
                progressBackground.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        });
    }
}
