/*
 * Shows the activity_chat_submit layout when created and has no fields, listeners or other
 * behaviour of its own.
 */
package com.lannofen.clinicaltreatmentpro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ChatSubmitActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_submit);
    }
}
