/*
 * Shows an About screen with an up arrow in the action bar and a label reading "version: "
 * followed by the name that AppUtils.getVersionName returns for this context.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.database.AppUtils;

public class AboutActivity extends AppCompatActivity {
    TextView versionText;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About");
        context = this;
        versionText = (TextView) findViewById(R.id.txt_version);
        versionText.setText("version: " + AppUtils.getVersionName(context));
    }

    /**
     * Up navigation is handled as a back press, so it returns to the screen that opened this one.
     * Returning true tells the framework the event was consumed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
