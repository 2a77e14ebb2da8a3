/*
 * Inflates the profile layout directly as an activity and fills its city spinner from a fixed
 * array. No selection listener is set.
 */
package com.ralmezo.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.syrinor.app.R;

public class update extends AppCompatActivity {
    Spinner citySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile);
        // The first entry, "select city", sits at position 0 as a prompt, ahead of the three city
        // names.
        String[] city={"select city","Port Harcourt","Lagos","Abuja"};
        citySpinner=findViewById(R.id.spinCity);

        ArrayAdapter adapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,city);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
    }
}
