/*
 * Shows a static layout under the title "Disclaimer", with an Up arrow.
 */
package com.lannofen.clinicaltreatmentpro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The disclaimer text (R.string.disclaimer), opened from Home's drawer. */
public class DisclaimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Disclaimer");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back, so it returns to whichever screen opened this one.
        onBackPressed();
        return true;
    }
}
