/*
 * Signs the user in with Firebase, by phone number or by Google account, then registers the phone
 * with a remote server and opens HomeActivity. onCreate reads the number and username extras,
 * binds the views and calls sendVerificationCode, which builds the callbacks and asks
 * PhoneAuthProvider to send a code. The verificationId from onCodeSent is kept in a field and
 * paired with a code in verifyCode. A successful credential sign-in starts RegisterUserTask, which
 * marks the phone updated, may post the stored notification token and then calls goToHome. The
 * Google path runs through onActivityResult and firebaseAuthWithGoogle.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VerifiCodeActivity extends AppCompatActivity {
    Context context;
    Button verifyButton, tryAgainButton;
    SignInButton googleSignInButton;

    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * phoneNumber comes from the launching intent and is posted by RegisterUserTask.
     * verificationId is written by onCodeSent and read by verifyCode, so it is null until the code
     * has been sent. userEmail is set only after a Google sign-in yields an email.
     */
    String phoneNumber, username, verificationId, userEmail;
    TextView statusText;
    ProgressBar progressBar;

    AppPreferences2 sessionPrefs;
    public static String TAG = "clinicaltreatment";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 9001 are handled. getResult throws ApiException when the
        // Google sign-in failed; that is logged and nothing else happens, so the user stays on
        // this screen.
        super.onActivityResult(requestCode, resultCode, data);

        // result of the Google sign-in request
        if (requestCode == 9001){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try{
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.e(TAG, "Sign in completed");
                firebaseAuthWithGoogle(account);
            }catch(ApiException e){
                Log.e(TAG, "Google sign in failed", e);
            }
        }

    }

    /**
     * Turns the Google ID token into a Firebase credential, passing null for the access token. The
     * ID token exists only because onCreate asked for it with requestIdToken. On success with a
     * user that has an email, RegisterUserTask is started and HomeActivity is opened at once,
     * without waiting for the registration result. A user without an email, or a failed sign-in,
     * stays here with only a log entry.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        Log.e(TAG, "firebaseAuthWithGoogle:" + account.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if(task.isSuccessful()) {
                    Log.e(TAG, "signInWithCredential:success");
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if(user != null) {
                        if(user.getEmail() != null) {
                            userEmail = user.getEmail();
                            new RegisterUserTask().execute();
                            Log.e(TAG, user.getEmail());

                            Intent goToHome = new Intent(context, HomeActivity.class);
                            startActivity(goToHome);
                            finish();
                        }
                    }
                }else
                    Log.e(TAG, "signInWithCredential:failure", task.getException());
            }
        });
    }

    /**
     * Used both for instant verification and for verifyCode. Success hands over to
     * RegisterUserTask, which does the navigation. Among failures, only an invalid-credential
     * error, such as a wrong code, shows a toast; the others are only logged.
     */
    private void signInWithPhoneCredential(PhoneAuthCredential credential) {

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    new RegisterUserTask().execute();
                } else {
                    // Sign in failed
                    Log.e(TAG, "signInWithCredential:failure", task.getException());
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid

                        Toast.makeText(context, "Error: Can not verify code", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * finish removes this activity, so Back from HomeActivity does not return to verification.
     */
    public void goToHome(){
        Intent goToHome = new Intent(context, HomeActivity.class);
        startActivity(goToHome);
        finish();
    }

    public void sendVerificationCode(){
        // The callbacks are assigned before requestPhoneVerification runs, because the options
        // builder takes the field's current value at build time.
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        String code = phoneAuthCredential.getSmsCode();
                        // A code is checked through verifyCode, which pairs it with the stored
                        // verificationId; an instant verification (no code) signs in with the
                        // credential itself.
                        if(code != null) {
                            verifyCode(code);
                        } else {
                            signInWithPhoneCredential(phoneAuthCredential);
                        }
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // A failed request shows the exception text in statusText and hides the
                        // spinner. The user can start over through tryAgainButton.
                        Log.e(TAG, e.toString());
                        statusText.setText("Error: "+ e.toString());
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCodeSent(String verifyId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(verifyId,forceResendingToken);
                        // Stored for verifyCode, which cannot build a credential before this
                        // arrives.
                        verificationId = verifyId;
                    }

                    @Override
                    public void onCodeAutoRetrievalTimeOut(String s) {
                        // Called once the 60-second timeout set in requestPhoneVerification passes
                        // without automatic verification. The passed string is shown after "Error:
                        // ".
                        super.onCodeAutoRetrievalTimeOut(s);
                        statusText.setText("Error: "+ s.toString());
                        progressBar.setVisibility(View.GONE);
                    }
                };

        // Without a number extra no request is sent, and only a toast appears.
        if(phoneNumber != null) {
            Log.e(TAG, "Number: " + phoneNumber);
            requestPhoneVerification(phoneNumber);
        }else
            Toast.makeText(context, "No number found", Toast.LENGTH_LONG).show();
    }

    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * The 60-second value bounds how long automatic code retrieval is attempted, and setActivity
     * ties the request to this activity.
     */
    public void requestPhoneVerification(String phoneNumber){
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(firebaseAuth)
                .setPhoneNumber(phoneNumber)        // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // 60 seconds
                .setActivity(this)                 // Activity (for callback binding)
                .setCallbacks(verificationCallbacks)  // OnVerificationStateChangedCallbacks
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * The spinner is shown before the credential is built. If building the credential throws, the
     * exception is dropped and no sign-in is attempted.
     */
    public void verifyCode(String code){
        try {
            progressBar.setVisibility(View.VISIBLE);
            signInWithPhoneCredential(PhoneAuthProvider.getCredential(verificationId, code));
        }catch (Exception e){

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifi_code);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Verification Code");

        context = this;
        sessionPrefs = new AppPreferences2(context);
        // firebaseAuth must be set before sendVerificationCode below, since
        // requestPhoneVerification builds its options from it.
        firebaseAuth = FirebaseAuth.getInstance();

        phoneNumber = getIntent().getStringExtra("number");
        username = getIntent().getStringExtra("username");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        verifyButton = findViewById(R.id.btn_verifycode);
        tryAgainButton = findViewById(R.id.btn_tryagain);
        statusText = findViewById(R.id.txt_status);
        googleSignInButton = findViewById(R.id.btn_logingmail);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode(verificationId);
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to LoginActivity and finishes this one, dropping the current
                // verification attempt.
                Intent goToLogin = new Intent(context, LoginActivity.class);
                startActivity(goToLogin);
                finish();
            }
        });

        sendVerificationCode();

        // The ID token requested with default_web_client_id is what firebaseAuthWithGoogle
        // exchanges for a Firebase credential. requestEmail adds the account's email to the
        // sign-in result.
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail().build());
        // initialize firebase
        firebaseAuth = FirebaseAuth.getInstance();

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Posts a notification token and a phone number to registertoken.php. Callers pass the token
     * first and the phone second; fewer than two arguments throw before any request is built.
     */
    public class RegisterTokenTask extends AsyncTask<String, Void, String > {


        @Override
        protected String doInBackground(String... tokens) {
            String token = tokens[0];
            String phone = tokens[1];

            OkHttpClient httpClient = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("android", "android")
                    .add("phone", phone)
                    .add("token", token)
                    .build();

            // The base URL comes from the ctp.smartkey.server system property, with a built-in
            // default when it is unset.
            Request request = new Request.Builder().url(System.getProperty("ctp.smartkey.server", "https://api.example") + "/smartkey/registertoken.php").post(formBody).build();
            try {
                // execute blocks until the server answers, which is allowed because doInBackground
                // runs on a worker thread. Network or read errors are logged, and the task returns
                // null.
                Response response = httpClient.newCall(request).execute();
                if (response != null) {
                    return response.body().string();
                }
            } catch (Exception e) {
                Log.e(TAG, "Messaging Service: " + e.toString());
            }
            return null;
        }
    }

    /**
     * Posts phoneNumber to registeruser.php off the main thread and returns the body text, or null
     * after an exception.
     */
    public class RegisterUserTask extends AsyncTask<Void, Void, String > {

        @Override
        protected String doInBackground(Void... voids) {
            OkHttpClient httpClient = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("phone", phoneNumber)
                    .add("android", "android")
                    .build();

            Request request = new Request.Builder().url(System.getProperty("ctp.smartkey.server", "https://api.example") + "/smartkey/registeruser.php").post(formBody).build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response != null) {
                    return response.body().string();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            try{
                // Every path ends in goToHome: a null result, or a body that is not JSON or lacks
                // status, throws into the catch, which also navigates. Only a status of exactly
                // "ok" marks the phone updated and, when a notification token is stored, sends it
                // with the number through RegisterTokenTask.
                JSONObject page = new JSONObject(result);
                if(page.getString("status").equals("ok")){

                    sessionPrefs.markPhoneUpdated();
                    if(sessionPrefs.getNotificationToken() != null)
                        new RegisterTokenTask().execute(sessionPrefs.getNotificationToken(), phoneNumber);
                }
                goToHome();
            }catch (Exception e) {

                Log.e(TAG, "Post Execute"+ e.toString());
                goToHome();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With the up arrow enabled in onCreate, tapping it behaves like the back button.
        onBackPressed();
        return true;
    }
}
