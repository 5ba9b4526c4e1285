/*
 * Activity that only shows the doctor-filter layout; it has no logic.
 */
package com.elrivia.chatadoc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DoctorFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_filter);
    }
}
