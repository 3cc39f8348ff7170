/*
 * Shows a fixed terms layout and closes when its back image is tapped, which returns to the screen
 * that started it.
 */
package com.velnovia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnovia.app.R;

/**
 * The terms and conditions, opened from the table booking screen's link; Back closes it.
 */
public class PrivacyPolicy_TNCActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_tnc);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish pops this activity, so the screen beneath shows again without being
                // recreated.
                finish();
            }
        });
    }
}
