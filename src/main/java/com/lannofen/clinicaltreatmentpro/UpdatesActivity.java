/*
 * Shows the installed app's version code and the content database's schema version, and gives a
 * button that opens the download web page in an external browser. onCreate reads both numbers
 * before calling initViews, because initViews writes them straight into the version labels.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

public class UpdatesActivity extends AppCompatActivity {
    TextView txtSoftwareVersion, txtDatabaseVersion, txtNewSoftware, txtNewDatabase, downloadText;
    Button updateSoftwareButton, updateDatabaseButton;
    ProgressBar progressSoftware, progressDatabase, progressDownload;
    LinearLayout downloadLayout;
    /**
     * Both values must be set before initViews runs, or the labels would show 0.
     */
    public int versionCode, schemaVersion;
    Context context;
    ContentDatabaseHelper databaseHelper;
    boolean downloading = false;

    public void initViews() {
        // Views for software and database versions
        txtSoftwareVersion = (TextView) findViewById(R.id.txt_v_software);
        txtDatabaseVersion = (TextView) findViewById(R.id.txt_v_database);
        txtNewSoftware = (TextView) findViewById(R.id.txt_newsoftware);
        txtNewDatabase = (TextView) findViewById(R.id.txt_newdatabase);
        downloadText = (TextView) findViewById(R.id.txt_download);
        updateSoftwareButton = (Button) findViewById(R.id.btn_updatesoftware);
        updateDatabaseButton = (Button) findViewById(R.id.btn_updatedatabase);
        progressSoftware = (ProgressBar) findViewById(R.id.progressSoftware);
        progressDatabase = (ProgressBar) findViewById(R.id.progressDatabase);
        progressDownload = (ProgressBar) findViewById(R.id.progressDownload);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
        // For example, version code 12 and schema 3 display "Version Code: 12" and "Version: 3".
        txtSoftwareVersion.setText("Version Code: " + versionCode);
        txtDatabaseVersion.setText("Version: " + schemaVersion);

        updateSoftwareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An ACTION_VIEW intent with a web address lets the system choose an app to open
                // the page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://medref.example/"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updates);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update");

        context = this;
        databaseHelper = ContentDatabaseHelper.getInstance(this);
        // The version code comes from AppUtils and the schema version from the database helper;
        // both are read on the main thread during creation.
        versionCode = AppUtils.getVersionCode(context);
        schemaVersion = databaseHelper.getSchemaVersion();
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();  // close this activity and return to preview activity (if there is any)
        return true;
    }
}
