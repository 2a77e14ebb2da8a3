/*
 * Shows the activity_fb layout and opens HomeActivity when its single button is tapped. No current
 * user is checked and the task is not cleared, so Back returns to this screen.
 */
package com.ralmezo.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.syrinor.app.R;

public class fb extends AppCompatActivity implements View.OnClickListener{
    Button fblog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb);

        fblog=findViewById(R.id.emaIllogin);
        fblog.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==fblog){
            Intent intent=new Intent(this,HomeActivity.class);
            startActivity(intent);
        }
    }


}
