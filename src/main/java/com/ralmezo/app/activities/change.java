/*
 * Shows the change-password dialog layout as a full activity, with no behaviour attached to it.
 */
package com.ralmezo.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syrinor.app.R;

public class change extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_password);
    }
}
