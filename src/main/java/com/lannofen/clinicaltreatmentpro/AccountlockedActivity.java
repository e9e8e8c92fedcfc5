/*
 * Shows a suspended-account screen that reads the stored User through DatabaseHelper and displays
 * the user's lock reason.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;

public class AccountlockedActivity extends AppCompatActivity {

    DatabaseHelper sessionManager;
    Context context;
    TextView reasonText;

    /**
     * Must run after sessionManager is set in onCreate. When no user is stored, the reason text
     * keeps whatever the layout defines.
     */
    public void showLockReason() {
        reasonText = (TextView) findViewById(R.id.txt_reason);
        User user = sessionManager.getUser();
        if (user != null) {
            // A null lockReason is shown as "Locked due to: null", because string concatenation
            // turns null into that text.
            String lockMsg = "Locked due to: " + user.lockReason;
            reasonText.setText(lockMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountlocked);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("Account suspended");
        }
        context = this;

        sessionManager = DatabaseHelper.getInstance(AccountlockedActivity.this);

        showLockReason();

    }
}
