/*
 * Runs the phone-number login screen with Firebase phone authentication. On create it clears the
 * local user table and goes straight to RegisterUserActivity when the Firebase session already
 * carries a phone number. Otherwise FetchCountriesTask posts to the server for a country list and
 * fills the spinner. A typed number, the spinner's phone code and a warning dialog lead to
 * verifyPhoneNumber, and the callbacks store verificationId and resendToken for the code check. A
 * successful sign-in saves the country id and phone number in AppPreferences2 and opens
 * RegisterUserActivity; later steps read selectedCountry, phoneNumber, verificationId and
 * resendToken as set by earlier ones.
 */
package com.lannofen.clinicaltreatmentpro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lannofen.clinicaltreatmentpro.Models.Procedure;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.DialogHelper;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.FormBody;
import okhttp3.Request;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;
import org.angmarch.views.SpinnerTextFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity  {
    public static String TAG="clinicaltreatment";
    FirebaseUser currentUser;
    private FirebaseAuth m_FirebaseAuth;

    EditText phoneEdit;
    TextView phoneCodeText, waitText;
    PinEntryEditText codeEntry;
    Button submitButton, sendCodeButton;
    LinearLayout requestContainer, verifyCodeLayout, loginLayout;
    ProgressBar progressBar, verifyProgressBar, mainProgressBar;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * phoneNumber is "+" followed by the country code and the typed digits, set in
     * startPhoneVerification. verificationId is filled only by onCodeSent, and verifyCode reads it
     * to build the credential.
     */
    String phoneNumber, verificationId;
    Context context;

    /**
     * Set by the spinner listener and again read from the spinner in startPhoneVerification; the
     * sign-in success path reads its id, so it must be set before any verification starts.
     */
    Procedure selectedCountry;
    /**
     * Country rows held in Procedure objects: code keeps phonecode, description keeps iso2 and
     * unit keeps iso3, as filled in onPostExecute.
     */
    ArrayList<Procedure> countries;
    PhoneAuthCredential autoCredential;
    AppPreferences2 userSession;
    ContentDatabaseHelper appSettings;
    NiceSpinner countrySpinner;
    Button retryButton;


    /**
     * Signs in with a credential from either verifyCode or the direct path in
     * onVerificationCompleted. Success stores the session and leaves for registration. Failure
     * restores the submit button and offers a retry that sends the SMS again.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        m_FirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            userSession.setCountryId(selectedCountry.id);
                            userSession.setPhoneNumber(phoneNumber);

                            Intent intent = new Intent(context, RegisterUserActivity.class);
                            startActivity(intent);
                            // finish() drops this screen, so pressing back in RegisterUserActivity
                            // does not return to login.
                            finish();
                        } else {
                            submitButton.setVisibility(View.VISIBLE);
                            verifyProgressBar.setVisibility(View.GONE);
                            // Sign in failed, display a message and update the UI
                            Log.e(TAG, "signInWithCredential:failure", task.getException());
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setTitle("Error");
                            alertDialogBuilder.setMessage(task.getException().toString());
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton("Re-Try",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Sends again to the last built phoneNumber with the
                                            // token saved in onCodeSent, going through the same
                                            // callbacks.
                                            resendCode(phoneNumber, resendToken);
                                        }
                                    });


                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            Dialog alertDialog = alertDialogBuilder.create();
                            // Any exception from show() is ignored, so the failure path still ends
                            // with the submit button visible even when the dialog cannot appear.
                            try{
                                alertDialog.show();
                            }catch (Exception e){

                            }
                        }
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //If user is already verified show him RegisterUserActivity otherwise load the country list
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("Login");
        context = this;
        userSession = new AppPreferences2(context);
        appSettings = ContentDatabaseHelper.getInstance(context);
        m_FirebaseAuth = FirebaseAuth.getInstance();
        currentUser = m_FirebaseAuth.getCurrentUser();
        // Runs on every create, before the session check, so the local users are cleared even when
        // the screen forwards at once.
        DatabaseHelper.getInstance(context).deleteUsers();

        // Views must be bound before FetchCountriesTask runs, because its onPreExecute and the
        // callbacks change their visibility.
        bindViews();
        createVerificationCallbacks();

        //If user is logged out then load country spinner
        if(currentUser == null || currentUser.getPhoneNumber() == null || currentUser.getPhoneNumber().length() <= 0){
            new FetchCountriesTask().execute();
        }
        else{
            Intent intent = new Intent(context,RegisterUserActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Up navigation is handled the same as a back press.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void startPhoneVerification(String mobileNumber){
        // mobileNumber holds the text typed into phoneEdit, not its country code. Empty input stops
        // here with an error on that field.
        if(mobileNumber.isEmpty()){
            phoneEdit.setError("Mobile number required");
            phoneEdit.requestFocus();
            return;
        }

        // The country is read from the spinner at send time, so the code used is whatever is
        // selected now. For example, code "44" and typed "7700900000" give "+447700900000".
        selectedCountry = (Procedure) countrySpinner.getSelectedItem();
        Log.e(TAG, "CountryID: "+selectedCountry.id+" Code: "+selectedCountry.code);

        phoneNumber = "+" + selectedCountry.code + mobileNumber;
        waitText.setText("Wait for SMS code verification which we sent to (" + phoneNumber + ") or type it manually");
        // Nothing is sent yet; verification starts only when Proceed is pressed in the warning
        // dialog.
        showWarningDialog(context, phoneNumber);


    }
    /**
     * One callbacks object serves both startSmsAutoRetrieval and resendCode, so every send reports
     * through the same handlers and writes the same fields.
     */
    public void createVerificationCallbacks(){
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // When getSmsCode() gives a value, it is shown in codeEntry and checked through
                // verifyCode, which needs verificationId from onCodeSent. Otherwise the received
                // credential is signed in directly.
                autoCredential = phoneAuthCredential;
                Log.e(TAG,"Phone verification completed");
                String obtainedCode = phoneAuthCredential.getSmsCode();
                codeEntry.setText(obtainedCode);
                if(obtainedCode!=null){
                    verifyCode(obtainedCode);
                }
                else{
                    signInWithCredential(phoneAuthCredential);
                }
            }
            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e(TAG, "Error: "+e.toString());
                // Only progressBar is hidden here. verifyProgressBar keeps whatever state it had.
                // The login form comes back, so the number can be corrected and sent again.
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                sendCodeButton.setVisibility(View.VISIBLE);

                try {
                    AppUtils.showSimpleDialog(context,  "Error", "Verification Failed:\n" + e.toString());
                } catch (Exception ex) {

                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(verificationId, forceResendingToken);

                LoginActivity.this.verificationId = verificationId;
                resendToken = forceResendingToken;

            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                // After the auto-retrieval window ends, only the verify spinner is hidden and
                // submit comes back, so the code can be typed by hand; progressBar stays as it
                // was.
                super.onCodeAutoRetrievalTimeOut(s);
                verifyProgressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        };
    }
    /**
     * Finds every view and wires the three buttons. Submit ignores an empty code, send passes the
     * raw text to startPhoneVerification, and retry starts a fresh FetchCountriesTask.
     */
    public void bindViews(){
        countrySpinner = (NiceSpinner) findViewById(R.id.nicespinner_countries);
        phoneCodeText = (TextView) findViewById(R.id.txt_phonecode);

        requestContainer = (LinearLayout) findViewById(R.id.container_httprequest);
        mainProgressBar = (ProgressBar) findViewById(R.id.progressbar_main);
        retryButton = (Button) findViewById(R.id.btn_retry);

        sendCodeButton = (Button) findViewById(R.id.btn_sendcode);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        verifyProgressBar = (ProgressBar) findViewById(R.id.progressbar_verifycode);
        waitText = (TextView) findViewById(R.id.txt_wait);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verifycode);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        codeEntry = (PinEntryEditText) findViewById(R.id.edit_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEntry.getText().toString();
                if(code.length()>0){
                    verifyCode(code);
                }

            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNumber = phoneEdit.getText().toString();

                startPhoneVerification(mobileNumber);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FetchCountriesTask().execute();
            }
        });
    }
    /**
     * Uses a 60-second timeout, against 20 in startSmsAutoRetrieval, and leaves the login and code
     * layouts as they are.
     */
    public void resendCode(String phone, PhoneAuthProvider.ForceResendingToken token){
        sendCodeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, this, verificationCallbacks, token);
        return;
    }

    /**
     * Switches from the number form to the code entry form, then asks Firebase to send the SMS
     * with a 20-second auto-retrieval window. When that window ends, onCodeAutoRetrievalTimeOut
     * fires.
     */
    public void startSmsAutoRetrieval(String phone){

        loginLayout.setVisibility(View.GONE);
        verifyCodeLayout.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 20, TimeUnit.SECONDS, this, verificationCallbacks);
        return;
    }



    /**
     * The dialog cannot be cancelled and has only Proceed, so it is left only by going on to send
     * the SMS. The context parameter shadows the field of the same name.
     */
    public void showWarningDialog(Context context, String phone){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder.setMessage(getResources().getString(R.string.warning_login));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Proceed",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        startSmsAutoRetrieval(phone);
                    }
                });



        Dialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }
    /**
     * Hides submit and shows both progress bars. Any exception from building the credential is
     * logged, and the submit button comes back without the progress bars.
     */
    public void verifyCode(String code){
        verifyProgressBar.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        try{

            submitButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // verificationId comes from onCodeSent, so a code submitted before that callback is
            // paired with a null id and handled by the catch below.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithCredential(credential);
        } catch (Exception e) {
            Log.e(TAG, "verify code: "+e.toString());
            submitButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            verifyProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the country list off the main thread, then builds the spinner on it. doInBackground
     * returns the response body or null. On null, errorMessage holds a text chosen by exception
     * type, and onPostExecute shows it.
     */
    public class FetchCountriesTask extends AsyncTask<Void, Void, String> {
        String errorMessage;
        @Override
        protected String doInBackground(Void... params) {
            try {
                OkHttpClient httpClient = PinnedHttpClient.getClient();
                // The request is a POST with an empty form body to the base URL pieces plus
                // "/user/listcountries".
                FormBody formBody = new FormBody.Builder().build();
                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/listcountries")
                        .post(formBody)
                        .build();
                Response response = httpClient.newCall(request).execute();
                // The body is returned whatever the HTTP status, so its content is judged only by
                // the JSON parsing in onPostExecute.
                if (response != null) {
                    return response.body().string();
                }



            } catch (SSLHandshakeException e1) {
                Log.e(TAG, "Sending request" + e1.toString());
                // Each known network failure gets its own user message; any other exception falls
                // through to its toString().
                errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";
            } catch (UnknownHostException e1) {
                errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e(TAG, "Sending request" + e1.toString());
            } catch (SocketTimeoutException e1) {
                Log.e(TAG, e1.toString());
                errorMessage = "Server does not responded with in the specific time. Kindly try again";
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                errorMessage = e.toString();
            }
            // Reached only after an exception, so errorMessage is always set when the result is
            // null.
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            verifyCodeLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            requestContainer.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            mainProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    // The JSON must carry "error", "msg" and "data", with each item giving id,
                    // name, phonecode, iso2 and iso3. A missing key throws and ends in the catch
                    // below with the retry button.
                    JSONObject jresult = new JSONObject(result);
                    boolean error = jresult.getBoolean("error");
                    // "msg" is read before the branch, so a successful reply without it also fails
                    // into the catch.
                    errorMessage = jresult.getString("msg");

                    if (error) {

                        // On a server-reported error, requestContainer stays visible with retry.
                        DialogHelper.showMessage(context, errorMessage);
                        // On a server-reported error, requestContainer stays visible with retry.
                        retryButton.setVisibility(View.VISIBLE);

                    } else {
                        requestContainer.setVisibility(View.GONE);
                        JSONArray jarray = jresult.getJSONArray("data");
                        // The list is rebuilt on every successful fetch, replacing whatever a
                        // retry left before.
                        countries = new ArrayList<>();
                        for(int i=0; i< jarray.length(); i++){
                            JSONObject joc = jarray.getJSONObject(i);
                            Procedure procedure = new Procedure();
                            procedure.id = joc.getInt("id");
                            procedure.name = joc.getString("name");
                            procedure.code = joc.getString("phonecode");
                            procedure.description = joc.getString("iso2");
                            procedure.unit = joc.getString("iso3");

                            countries.add(procedure);
                        }

                        // The formatter also writes "+" and the code into phoneCodeText as a side
                        // effect, so that label follows the last item formatted. The selection
                        // listener then sets it to the chosen country.
                        SpinnerTextFormatter<Procedure> textFormatter = new SpinnerTextFormatter<Procedure>() {
                            @Override
                            public Spannable format(Procedure item) {
                                phoneCodeText.setText("+"+item.code);
                                return new SpannableString(item.name);
                            }
                        };

                        countrySpinner.setSpinnerTextFormatter(textFormatter);
                        countrySpinner.setSelectedTextFormatter(textFormatter);
                        countrySpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                            @Override
                            public void onItemSelected(NiceSpinner spinner, View view, int pos, long l) {
                                selectedCountry = countries.get(pos);
                                phoneCodeText.setText("+"+selectedCountry.code);
                            }
                        });
                        // The data is attached after the formatters and listener are set, so the
                        // first rendering already uses them.
                        countrySpinner.attachDataSource(countries);

                        // The number form appears only after a successful parse, so
                        // startPhoneVerification cannot run on a missing list.
                        loginLayout.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e1) {
                    errorMessage = e1.toString();
                    Log.e(TAG, errorMessage);
                    DialogHelper.showMessage(context, errorMessage);
                    retryButton.setVisibility(View.VISIBLE);
                }
            } else {
                DialogHelper.showMessage(context, errorMessage);
                retryButton.setVisibility(View.VISIBLE);
            }
            // The main progress bar is hidden in all three outcomes: success, server error and
            // failure.
            mainProgressBar.setVisibility(View.GONE);


        }
    }


}
