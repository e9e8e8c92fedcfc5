/*
 * Lets the stored user set a new password and, once the server accepts it, wipes the local user
 * data and sends them back to the start screen. onCreate loads the user from the DatabaseHelper
 * singleton and then calls initViews, whose button handler checks both fields and starts
 * ChangePasswordTask with the user's email and the new password. The task hides the form and shows
 * the spinner, posts the encrypted email and password on a worker thread, then reads the JSON
 * reply on the main thread. On success it clears the local subscriptions, users and app details
 * and opens showGeneralDialog, whose OK button starts FullscreenActivity and finishes this screen;
 * on any failure it shows an error dialog and brings the form back.
 */
package com.lannofen.clinicaltreatmentpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.DialogHelper;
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

public class ChangepasswordActivity extends AppCompatActivity {
    Context context;
    User user;
    /**
     * The dialog opened by showGeneralDialog. Its OK handler acts only while this is non-null and
     * then sets it to null, so a second tap does nothing.
     */
    AlertDialog dialog;
    /**
     * Local store that supplies the user at start-up and is emptied after a successful change.
     */
    DatabaseHelper session;
    ProgressBar progressBar;
    LinearLayout container;
    EditText passwordField, retypePasswordField;
    Button changePasswordButton;

    public void initViews() {
        container = (LinearLayout) findViewById(R.id.container);
        progressBar = findViewById(R.id.progress_main);
        changePasswordButton = findViewById(R.id.btn_changepassword);
        passwordField = findViewById(R.id.txt_password);
        retypePasswordField = findViewById(R.id.txt_retypepassword);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordField.getText().toString();
                String retypedPassword = retypePasswordField.getText().toString();

                // Checks run in order and only the first failing one is shown: empty, then length,
                // then mismatch. Lengths 8 to 20 inclusive pass the length check, so 7 or 21
                // characters are refused and 8 or 20 are accepted.
                if(password == null || password.length() < 1) { //Verifying null Password
                    DialogHelper.showInfoDialog(context, "Kindly choose a good password for future login to the app");
                }else if(password.length() < 8 || password.length() > 20) { //Verifying Password Length
                    DialogHelper.showInfoDialog(context, "Kindly choose a valid password which should be greater than 8 and less than 20 characters");
                }else if(!password.equals(retypedPassword)) { //Password and retypePassword matching
                    DialogHelper.showInfoDialog(context, "Password mismatch. Kindly enter correct password in both fields.");
                }else {
                    // Passing user email and password for password changing
                    if(user != null) {
                        // With no stored user the click does nothing. Otherwise params[0] is the
                        // email and params[1] the password, the order doInBackground reads them
                        // in.
                        String[] params = {user.email, password};
                        new ChangePasswordTask().execute(params);
                    }
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog from purple_dialog_general that shows msg, so it can only be
     * closed with its OK button, which leaves this screen for FullscreenActivity. The dialog is
     * kept in the dialog field so the OK handler can reach it. Any failure while building is only
     * logged, and then no dialog appears.
     */
    public void showGeneralDialog(Context mContext, String msg) {
        try {
            LayoutInflater factory = LayoutInflater.from(mContext);
            final View dialogView = factory.inflate(R.layout.purple_dialog_general, null);
            TextView msgPlaceHolder =  dialogView.findViewById(R.id.txt_msg);
            msgPlaceHolder.setText(msg);
            final Button btnOk = (Button) dialogView.findViewById(R.id.btn_positive);
            AlertDialog.Builder builderInner = new AlertDialog.Builder(mContext);
            builderInner.setCancelable(false);
            builderInner.setView(dialogView);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                        Intent intent = new Intent(mContext, FullscreenActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            dialog = builderInner.create();
            // Clears the default window background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

        }catch (Exception ex) {
            Log.e("clinicaltreatment", "ShowGeneralDialog: " + ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("Change Password");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.context = this;

        // Initializing database
        session = DatabaseHelper.getInstance(context);
        // Read once here. The button handler uses this value and does nothing if it is null.
        user = session.getUser();

        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * onPreExecute runs on the main thread, doInBackground on a worker, then onPostExecute gets
     * its result on the main thread. errorMessage carries the failure text from the worker step to
     * onPostExecute, where the server's msg overwrites it.
     */
    public class ChangePasswordTask extends AsyncTask<String, Void, String> {
        String errorMessage = "";

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the request throws. onPostExecute takes null as the sign to show
            // errorMessage instead of parsing a reply.
            String result = null;

            try {
                Map<String, String> passwordParams = new HashMap<>();
                passwordParams.put("email", params[0]);
                passwordParams.put("password", params[1]);

                // Both values go into one JSON object, which is encrypted whole and sent as the
                // single auth_token form field.
                JSONObject jsonObject = new JSONObject(passwordParams);
                String userdata = jsonObject.toString();

                //Encrypting the userdata which is in json format
                String authToken = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, userdata);

                //Performing POST request to update password on user side
                OkHttpClient client = PinnedHttpClient.getClient();
                FormBody formBody = new FormBody.Builder()
                        .add("auth_token", authToken)
                        .build();

                Response response = client.newCall(new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/changepassword")
                        .post(formBody).build()).execute();

                // The HTTP status code is not read here. The reply body alone decides the outcome
                // in onPostExecute.
                if(response != null) {
                    result = response.body().string(); //Getting response as string from Http POST request
                }

            }catch (SSLHandshakeException ex) {
                // Each exception type maps to its own message for the user. The catches run from
                // most specific to least, and any other exception shows its own toString text.
                Log.e("clinicaltreatment", "SSLHandshakeException: " + ex.toString());
                this.errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";
            } catch (UnknownHostException exu) {
                this.errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e("clinicaltreatment", "UnknownHostException: " + exu.toString());
            } catch (SocketTimeoutException ext) {
                Log.e("clinicaltreatment", ext.toString());
                this.errorMessage = "Server does not responded with in the specific time. Kindly try again";
            } catch (Exception ex) {
                Log.e("clinicaltreatment", ex.toString());
                this.errorMessage = ex.toString();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result means the request failed before any reply arrived, so errorMessage
            // already holds the text set in doInBackground.
            if(s != null) {
                try {
                    JSONObject response = new JSONObject(s);
                    // The reply must hold a boolean error and a string msg. If either is missing,
                    // or the body is not JSON, the catch below shows the exception text instead.
                    boolean error = response.getBoolean("error");
                    this.errorMessage = response.getString("msg");

                    if(!error) {
                        // Local data is cleared before the dialog, so the next screen starts with
                        // no stored user or subscriptions.
                        session.deleteSubscriptions();
                        session.deleteUsers();
                        session.deleteAppDetails();

                        showGeneralDialog(context, this.errorMessage);
                    } else {
                        DialogHelper.showErrorDialog(context, this.errorMessage);
                        // The form was hidden in onPreExecute. It comes back only on failure so
                        // the user can retry; on success it stays hidden under the dialog.
                        container.setVisibility(View.VISIBLE);
                    }
                }catch (Exception ex) {
                    errorMessage = ex.toString();
                    DialogHelper.showErrorDialog(context, errorMessage);
                    container.setVisibility(View.VISIBLE);
                }
            } else {
                DialogHelper.showErrorDialog(context, errorMessage);
                container.setVisibility(View.VISIBLE);
            }
            // Reached on every branch above, so the spinner is hidden whatever the outcome.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            container.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
