/*
 * Shows a checkout screen where the signed-in user reads bank transfer details, can open a
 * WhatsApp chat and submits a 16-character purchase key. onCreate loads the layout and calls
 * setupViews. setupViews reads the user and app settings from the DatabaseHelper singleton, then
 * wires the WhatsApp link, the key formatter and the submit button. Submitting starts
 * SubmitKeyTask, which encrypts the key and email with AesCrypto and posts them through the
 * PinnedHttpClient client. A reply with error false opens UseraccountActivity and finishes this
 * screen; any other server message is shown on the input field.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lannofen.clinicaltreatmentpro.Models.AppDetails;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class PurchasepakistanActivity extends AppCompatActivity {

    DatabaseHelper session;
    Context context;
    TextView bankDetailsText, introText;
    TextInputEditText keyInput;
    Button submitButton;
    TextInputLayout inputLayout;
    ProgressBar progressBar;
    RelativeLayout whatsappContainer;

    /**
     * Filled once in setupViews and shared with the click handlers. When no user is loaded, the
     * WhatsApp handler is never attached and the submit button does nothing.
     */
    User user;
    AppDetails settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchasepakistan_layout);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("How to buy");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        session = DatabaseHelper.getInstance(this);

        // Must run after session is assigned, because setupViews reads the user and settings
        // through it.
        setupViews();
        AnalyticsHelper.logFirebaseEvent(this.context, null, "begin_checkout");
        AnalyticsHelper.logScreenView(this.context,"PakistanCheckout");
    }

    public void setupViews(){
        bankDetailsText = (TextView) findViewById(R.id.txt_bankdetails);
        introText = (TextView) findViewById(R.id.txt_introduction);
        keyInput = (TextInputEditText) findViewById(R.id.txt_key);
        submitButton = (Button) findViewById(R.id.btn_submit);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        whatsappContainer = (RelativeLayout) findViewById(R.id.container_whatsapp);

        inputLayout = (TextInputLayout) findViewById(R.id.textField);

        if(session != null){
            settings = session.getAppDetails();

            user = session.getUser();
        }

        if(user != null){
            String introduction = "Hi " + user.username + "!\n Have a nice day and happy to take a great decision";
            introText.setText(introduction);

            whatsappContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The chat text is the username followed by the email in parentheses, such
                        // as "name(mail)". A null settings object throws here; that exception,
                        // like any other, is caught and only logged.
                        String messageText = PurchasepakistanActivity.this.user.username + "(" + PurchasepakistanActivity.this.user.email + ")";

                        String whatsappURI = "https://wa.me/"+ PurchasepakistanActivity.this.settings.whatsapp +"?text=" + messageText;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(whatsappURI));
                        startActivity(intent);
                    }catch (Exception ex){
                        Log.e("clinicaltreatment", ex.toString());
                    }
                }
            });
        }

        if(settings != null){
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N).
            // Older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bankDetailsText.setText(Html.fromHtml(settings.bankDetails, Html.FROM_HTML_MODE_COMPACT));
            } else {
                bankDetailsText.setText(Html.fromHtml(settings.bankDetails));
            }
        }

        keyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Insert a dash after every group of four characters
                String text = editable.toString();
                // The lengths 4, 9 and 14 fall right after each four-character group plus the
                // dashes already added. Typing "ABCD" gives length 4 and becomes "ABCD-"; the
                // ninth character makes "ABCD-EFGH", which gets another dash. The append fires
                // this watcher again at length 5, 10 or 15, which match nothing, so it does not
                // repeat. Deleting back to one of these lengths appends a dash again.
                if(text.length() == 4 || text.length() == 9 || text.length() == 14){
                    keyInput.append("-");
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputLayout.setError(null);

                if(user != null){
                    String key = keyInput.getText().toString();
                    // Spaces, dashes and parentheses are stripped. "ABCD-EFGH-IJKL-MNOP" becomes
                    // 16 characters and passes the length check, while any other character still
                    // counts toward the length.
                    key = key.replaceAll("[\\s\\-()]", "");

                    if(key.length() == 16){
                        // The order matters: doInBackground reads the key from index 0 and the
                        // email from index 1.
                        String[] postKeyData = {key, user.email};
                        new SubmitKeyTask().execute(postKeyData);
                    }
                    else{
                        inputLayout.setError("Kindly enter a valid 16 character long key");
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class SubmitKeyTask extends AsyncTask<String,Void,String> {
        /**
         * Set only in the catch blocks of doInBackground, as the reason the request failed.
         * onPostExecute logs it when the result is null.
         */
        String errorMessage = "";
        @Override
        protected String doInBackground(String... params) {
            try {
                String[] postKeyData = params;

                Map<String, String> params1 = new HashMap<>();
                params1.put("keyname", postKeyData[0]);
                params1.put("email", postKeyData[1]);

                // The keyname and email pairs become one JSON object. It is encrypted and sent as
                // the single auth_token form field, so the request carries no plain key or email.
                String json = new JSONObject(params1).toString();

                String encryptedData = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, json);

                OkHttpClient client = PinnedHttpClient.getClient();

                FormBody body = new FormBody.Builder()
                        .add("auth_token", encryptedData)
                        .build();

                Response response = client.newCall(new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/subscription/postkey")
                        .post(body).build()).execute();

                if(response != null){
                    // The raw body is returned whatever the HTTP status. onPostExecute expects it
                    // to be JSON with a boolean error and a string msg.
                    return response.body().string();
                }

            } catch (SSLHandshakeException ex) {
                Log.e("clinicaltreatment", "Sending request" + ex.toString());
                errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";
            } catch (UnknownHostException ex) {
                errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e("clinicaltreatment", "Sending request" + ex.toString());
            }catch (SocketTimeoutException ex) {
                Log.e("clinicaltreatment", ex.toString());
                errorMessage = "Server does not responded with in the specific time. Kindly try again";
            }  catch (Exception e) {
                Log.e("clinicaltreatment", e.toString());

                errorMessage = e.toString();
            }

            // Reached after any caught exception. A null result tells onPostExecute the request
            // failed.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null){
                try {
                    // A body that is not JSON or lacks error or msg throws here. It is only
                    // logged, and the screen is reset below with no message to the user.
                    JSONObject response = new JSONObject(result);

                    boolean error = response.getBoolean("error");
                    String msg = response.getString("msg");

                    if(!error){
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(context, UseraccountActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        inputLayout.setError(msg);
                    }
                }
                catch(Exception ex){
                    Log.e("clinicaltreatment", ex.toString());
                }
            }
            else{
                Log.e("clinicaltreatment", errorMessage);
            }

            // Runs on every outcome and undoes onPreExecute. The key field is also cleared after a
            // rejected key, so the user must retype it.
            progressBar.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);

            keyInput.setText("");
            keyInput.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            submitButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            keyInput.setEnabled(false);
        }
    };
}
