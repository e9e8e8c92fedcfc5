/*
 * Shows the stored license key details for the signed-in Firebase user, on a screen with an up
 * arrow. onCreate sets the layout and fetches the SmartKeyStore singleton before it calls
 * showDetails, which needs both the inflated views and licenseManager.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lannofen.clinicaltreatmentpro.Models.SearchParams;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.SmartKeyStore;

public class KeyDetailsActivity extends AppCompatActivity {

    Context context;
    TextView usernameText, keyText, installText, expiryText, durationText;

    ContentDatabaseHelper database;
    SmartKeyStore licenseManager;

    public void showDetails() {
        usernameText = findViewById(R.id.txt_username);
        installText = findViewById(R.id.txt_dateinstall);
        expiryText = findViewById(R.id.txt_dateexpiry);
        durationText = findViewById(R.id.txt_duration);
        keyText = findViewById(R.id.txt_key);
        SearchParams data = new SearchParams(context);
        // The key comes from SmartKeyStore.getSmartKey(). Its query, startDate, endDate and page
        // fields are shown as the key, install date, expiry date and year count.
        data = licenseManager.getSmartKey();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Needs both a stored key and a signed-in user. If either is null, the text views keep
        // whatever text the layout gives them.
        if (data != null && user != null) {
            usernameText.setText("User: "+ user.getPhoneNumber());
            keyText.setText("Key: "+ data.query);
            installText.setText("Install Date: "+ data.startDate);
            expiryText.setText("Expiry Date: "+ data.endDate);
            // page is printed as a number followed by "Year(s)", so a value of 1 shows "1
            // Year(s)".
            durationText.setText(data.page + " Year(s)");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Key Details");
        context = this;
        database = ContentDatabaseHelper.getInstance(this);
        licenseManager = SmartKeyStore.getInstance(context);
        showDetails();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like Back and closes this screen.
        onBackPressed();
        return true;
    }
}
