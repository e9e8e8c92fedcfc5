/*
 * Lets the user type a 16-character smart key and registers it with a server. The button handler
 * built in initViews checks the length and the network, then starts RegisterKeyTask, which posts
 * the key, the device id and the phone number on a background thread. Its onPostExecute parses the
 * JSON reply; on status "ok" it copies the reply's fields into a SearchParams, saves that through
 * SmartKeyStore and opens HomeActivity. onCreate must run before any click, because it fills
 * context, prefs, smartKeyStore and phone, which the task reads.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lannofen.clinicaltreatmentpro.Models.SearchParams;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.NetworkUtils;
import com.lannofen.clinicaltreatmentpro.database.SmartKeyStore;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class SmartkeyActivity extends AppCompatActivity {
    public static String LOG_TAG = "clinicaltreatment";
    ProgressBar progressBar;
    Button activateButton;
    EditText keyCodeField;
    Context context;
    /**
     * keyCode is written by the click handler and read later by the background task; phone stays
     * null when no user is signed in.
     */
    String keyCode, phone;
    ContentDatabaseHelper databaseHelper;
    AppPreferences2 prefs;
    SmartKeyStore smartKeyStore;

    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        activateButton = (Button) findViewById(R.id.btn_activate);
        keyCodeField = (EditText) findViewById(R.id.edit_keycode);

        //Register a new key
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyCode = keyCodeField.getText().toString();
                // Only an exact length of 16 passes, so 15 or 17 characters show the field error;
                // the characters themselves are not checked.
                if (!keyCode.isEmpty() && keyCode.length() == 16) {
                    // The network is checked before the task is created, so with no connection
                    // only a toast appears and no request is sent.
                    if (NetworkUtils.isNetworkAvailable(context))
                        new RegisterKeyTask().execute();
                    else
                        Toast.makeText(context, "No network found", Toast.LENGTH_LONG).show();
                } else
                    keyCodeField.setError("Type a valid 16 digit code");
            }
        });
    }

    /**
     * doInBackground returns the raw response body, or null for any failure, and onPostExecute
     * uses null to choose the "Server error" toast.
     */
    public class RegisterKeyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            OkHttpClient client = new OkHttpClient();
            String jsonData = "";
            // A null phone is sent as an empty string, so a signed-out user still sends every form
            // field.
            FormBody formBody =
                    new FormBody.Builder()
                            .add("phone", phone == null ? "" : phone)
                            .add("android", "android")
                            .add("uuid", prefs.getAndroidId())
                            .add("smartkey", keyCode)
                            .build();
            // The base address comes from the system property ctp.smartkey.server when it is set,
            // otherwise from the built-in default, and the register path is appended to it.
            Request request = new Request.Builder()
                    .url(System.getProperty("ctp.smartkey.server", "https://medref.example") + "/smartkey/registerkey.php")
                    .post(formBody)
                    .build();
            try {
                // execute blocks until the reply arrives, which is allowed here only because
                // doInBackground runs off the main thread.
                Response response = client.newCall(request).execute();
                if (response != null) {
                    jsonData = response.body().string();

                    return jsonData;
                }
            } catch (Exception e) {
                // Any exception is logged and falls through to return null.
                Log.e(LOG_TAG, e.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // email receives the signed-in user's phone number, or stays empty with no user, and
            // ends up as the last part of the stored keyword.
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            String email = "";
            if (currentUser != null) {
                email = currentUser.getPhoneNumber();
            }
            try {
                if (data == null)
                    Toast.makeText(context, "Server error. Try again later", Toast.LENGTH_LONG).show();
                else {
                    JSONObject jsonObject = new JSONObject(data);

                    // getString throws if status or msg is missing; the catch below then shows the
                    // generic error toast.
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    // On "error" the activity closes after the message; a status that is neither
                    // "error" nor "ok" only hides the progress bar.
                    if (status.equals("error")) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        finish();
                    } else if (status.equals("ok")) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // The reply's fields are stored in SearchParams fields: id in offset,
                        // username in category, phone in sortOrder, keycode in query, the install
                        // and expiry dates in startDate and endDate, and duration in page.
                        SearchParams searchParams = new SearchParams(context);
                        searchParams.offset = jsonObject.getInt("id");
                        searchParams.category = jsonObject.getString("username");
                        searchParams.sortOrder = jsonObject.getString("phone");
                        searchParams.query = jsonObject.getString("keycode");
                        searchParams.startDate = jsonObject.getString("dateinstall");
                        searchParams.endDate = jsonObject.getString("dateexpiry");
                        searchParams.page = jsonObject.getInt("duration");
                        // For example, keycode 1234567890123456 and phone +15550100 give
                        // validStatus + ":1234567890123456:+15550100".
                        searchParams.keyword = SearchParams.validStatus + ":" + searchParams.query + ":" + email;

                        // HomeActivity opens only when the store reports success; otherwise the
                        // user stays here with the progress bar hidden.
                        if (smartKeyStore.addSmartKey(searchParams)) {
                            Intent intent = new Intent(context, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                // A malformed reply or a missing field lands here, and the progress bar is hidden
                // on this path as well.
                Log.e(LOG_TAG, "Post Execute" + e.toString());
                Toast.makeText(context, "Error: Syntex error", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartkey);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Smartkey");

        // context is set before initViews, because the click handler and the task both use it.
        context = this;
        databaseHelper = ContentDatabaseHelper.getInstance(this);
        prefs = new AppPreferences2(context);
        smartKeyStore = SmartKeyStore.getInstance(context);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // The phone number is read once, at creation, and reused for every registration attempt
        // from this screen.
        if (currentUser != null)
            phone = currentUser.getPhoneNumber();

        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();  // close this activity and return to preview activity (if there is any)
        return true;
    }
}
