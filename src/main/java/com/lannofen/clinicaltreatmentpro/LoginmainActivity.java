/*
 * Shows an email and password sign-in screen where both sign-in and registration require the
 * agreement checkbox to be ticked first. A login tap checks the two fields, adds to a static
 * attempt counter and starts LoginTask with the credentials plus the device id, device name and
 * push token from AppPreferences2. LoginTask encrypts these as JSON and posts them through the
 * pinned OkHttp client on a background thread. On the main thread it then decrypts the reply,
 * stores the user and any subscription in DatabaseHelper, and opens FullscreenActivity. Each
 * failure path shows an error dialog and makes the form visible again.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.lannofen.clinicaltreatmentpro.Models.Record;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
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
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class LoginmainActivity extends AppCompatActivity {
    /**
     * Created in onCreate before initViews; it supplies the Android id and notification token sent
     * with each login request.
     */
    com.lannofen.clinicaltreatmentpro.database.AppPreferences2 userPrefs;
    Button loginButton;
    Button gmailButton;
    Button registerButton;
    LinearLayout loginContainer;
    LinearLayout registerContainer;
    ProgressBar progressBar;
    Context context;
    EditText emailInput;
    EditText passwordInput;
    String email ="";
    String password = "";
    com.lannofen.clinicaltreatmentpro.database.DatabaseHelper database;
    TextView agreementText;
    CheckBox agreementCheck;
    /**
     * Mirrors the agreement checkbox; the login and register buttons both refuse to proceed while
     * it is false.
     */
    boolean agreed = false;
    /**
     * Static, so the count is shared by every instance and survives the activity being recreated;
     * this class only ever increments it. The click handler blocks once it exceeds 5, onCreate
     * once it exceeds 3.
     */
    public static int loginAttempts = 0;


    /**
     * Turns each bracketed span in the text into a bold, underlined link; the non-greedy pattern
     * makes "[A] and [B]" two links rather than one. A click on exactly "[Privacy Policy]" opens
     * the privacy page under AppUtils.baseUrl, and any other bracketed text opens the terms page.
     */
    public void linkifyAgreement(TextView textView, Context context){
        try {
            Pattern pattern = Pattern.compile("\\[.*?\\]");
            com.klinker.android.link_builder.Link link = new com.klinker.android.link_builder.Link(pattern);
            link.setHighlightAlpha(0.4F);
            link.setBold(true);
            link.setUnderlined(true);
            link.setOnClickListener(new com.klinker.android.link_builder.Link.OnClickListener() {
                @Override
                public void onClick(String text) {
                    if(text.equals("[Privacy Policy]")){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppUtils.baseUrl+"/policies/ctpro_privacy_policy.html"));
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppUtils.baseUrl+"/terms_ctpro.php"));
                        startActivity(intent);
                    }
                }
            });

            com.klinker.android.link_builder.LinkBuilder.on(textView).addLink(link).build();
        }
        catch(Exception e){
            // If link building fails, the text stays plain and only a toast reports it.
            Toast.makeText(context,"Error: Unable to fetch link. Kindly try manually",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides both form containers; used when the attempt limit has been passed.
     */
    public void hideLoginForm(){
        loginContainer.setVisibility(View.GONE);
        registerContainer.setVisibility(View.GONE);
    }


    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated, and after context is set, since linkifyAgreement and the dialogs use it.
     */
    public void initViews(){
        loginContainer = (LinearLayout)findViewById(R.id.container_login);
        registerContainer = (LinearLayout)findViewById(R.id.container_registernewaccount);
        loginButton = (Button)findViewById(R.id.btn_logindefault);
        progressBar = (ProgressBar)findViewById(R.id.progress_main);
        emailInput = (EditText)findViewById(R.id.txt_email);
        passwordInput = (EditText)findViewById(R.id.txt_password);
        loginButton = (Button)findViewById(R.id.btn_logindefault);
        gmailButton = (Button)findViewById(R.id.btn_logingmail);
        registerButton = (Button)findViewById(R.id.btn_registernewaccount);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreed) {
                    email = emailInput.getText().toString();
                    password = passwordInput.getText().toString();
                    // Block the form after too many login attempts
                    if(loginAttempts > 5){
                        hideLoginForm();
                        DialogHelper.showErrorDialog(context, "Too many tries. Kindly try later or we will block your device and account as well.");
                    }else {
                        // The counter rises before the fields are validated, so empty submissions
                        // count too: starting from 0, clicks one to six pass (6 > 5 is false until
                        // the counter reaches 6), and the seventh click is the first one blocked.
                        loginAttempts = loginAttempts + 1;
                        showLoginForm();
                        if (email.isEmpty()) {
                            DialogHelper.showErrorDialog(context, "A registered email must be provided");
                        } else if (password.isEmpty()) {
                            DialogHelper.showErrorDialog(context, "Password must be provided");
                        } else {
                            // Arguments are positional and must match the params indexes read in
                            // LoginTask.doInBackground: email, password, Android id, device name,
                            // push token.
                            new LoginTask().execute(email, password, userPrefs.getAndroidId(), AppUtils.getDeviceName(), userPrefs.getNotificationToken());
                        }
                    }
                }else{
                    DialogHelper.showInfoDialog(context,"Kindly read Privacy policy, Terms and Conditions carefully and accept it.");
                }
            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreed) {
                    // Registration opens LoginActivity and finishes this screen, so pressing back
                    // does not return here.
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    DialogHelper.showInfoDialog(context,"Kindly read Privacy policy, Terms and Conditions carefully and accept it.");

                }
            }
        });

        agreementText = (TextView)findViewById(R.id.txt_agreement);
        agreementCheck = (CheckBox)findViewById(R.id.chk_agreement);
        // The flag follows each change of the checkbox, so a new instance starts with agreed false
        // until the box is ticked.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    agreed = true;
                }else{
                    agreed = false;
                }
            }
        });
        linkifyAgreement(agreementText, context);
    }

    /**
     * Makes both containers visible; the login click calls it before validation, and
     * LoginTask.onPreExecute hides them again if the request starts.
     */
    public void showLoginForm(){
        loginContainer.setVisibility(View.VISIBLE);
        registerContainer.setVisibility(View.VISIBLE);
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        context = this;
        userPrefs = new com.lannofen.clinicaltreatmentpro.database.AppPreferences2(context);
        database = com.lannofen.clinicaltreatmentpro.database.DatabaseHelper.getInstance(context);
        // Ends any FirebaseAuth session each time this screen is created, so login begins from a
        // signed-out state.
        FirebaseAuth.getInstance().signOut();
        initViews();
        // Uses a lower limit than the click handler: after four counted attempts, reopening this
        // screen keeps the form hidden and shows the warning.
        if(loginAttempts > 3){
            hideLoginForm();
            DialogHelper.showErrorDialog(context, "Too many tries. Kindly try later or we will block your device and account as well.");
        }else{
            showLoginForm();
        }

    }


    /**
     * Up navigation behaves the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onSupportNavigateUp();
        onBackPressed();
        return true;
    }

    /**
     * Runs the login request off the main thread. doInBackground returns the raw response body, or
     * null on failure, and errorMessage carries the reason for a null result into onPostExecute.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hiding the form while the request runs stops a second submission; onPostExecute
            // shows it again on every outcome except success, which finishes the activity.
            progressBar.setVisibility(View.VISIBLE);
            // Dont show the form
            loginContainer.setVisibility(View.GONE);
            registerContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseData = null;
            try {

                JSONObject loginParams;
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("email", params[0]);
                dataMap.put("password", params[1]);
                dataMap.put("uuid", params[2]);
                dataMap.put("device_details", params[3]);
                dataMap.put("pushtoken",params[4]);
                // The five fields are joined into one JSON object, encrypted with AesCrypto's key
                // and iv, and sent as the single auth_token form field.
                loginParams = new JSONObject(dataMap);
                String encryptedParams = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, loginParams.toString());
                Response response = null;
                OkHttpClient client = PinnedHttpClient.getClient();
                FormBody formBody = new FormBody.Builder().add("auth_token", encryptedParams).build();
                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/logindefault")
                        .post(formBody)
                        .build();

                // execute blocks this background thread until a response arrives or the client
                // gives up.
                response = client.newCall(request).execute();
                if (response != null) {
                    // string() reads the whole body and closes it; if any exception is thrown,
                    // responseData stays null.
                    responseData = response.body().string();
                }
            } catch (SSLHandshakeException e) {
                // Each network failure type maps to a message for the user; a handshake failure is
                // reported as a possible wrong device clock, because certificate validity checks
                // depend on the current date.
                Log.e("clinicaltreatment", "Sending request" + e.toString());
                errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";
            } catch (UnknownHostException e) {
                errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e("clinicaltreatment", "Sending request" + e.toString());
            } catch (SocketTimeoutException e) {
                Log.e("clinicaltreatment", e.toString());
                errorMessage = "Server does not responded with in the specific time. Kindly try again";
            } catch (Exception e) {
                Log.e("clinicaltreatment", e.toString());
                // For any other exception, its text becomes the dialog message.
                errorMessage = e.toString();
            }

            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the request failed and errorMessage already holds the reason.
            // Otherwise the reply must contain error and msg, and a missing key throws into the
            // catch below.
            if (result != null) {
                try {

                    JSONObject response = new JSONObject(result);
                    boolean error = response.getBoolean("error");
                    // msg is read before branching so that, on failure, the server's text is the
                    // default dialog message.
                    errorMessage = response.getString("msg");
                    if (!error) {
                        String authorizationKey = response.getString("auth_token");
                        // The auth_token in a successful reply is decrypted with AesCrypto.key
                        // into JSON whose user field is itself a JSON string, which is why it is
                        // parsed a second time.
                        String responseJSON = AesCrypto.decrypt(AesCrypto.key, authorizationKey);
                        JSONObject resultJSON = new JSONObject(responseJSON);
                        String userJSON = resultJSON.getString("user");
                        JSONObject userObj = new JSONObject(userJSON);
                        User user = new User();
                        user.userId = userObj.getInt("user_id");
                        user.username = userObj.getString("username");
                        user.password = userObj.getString("password");
                        user.email = userObj.getString("email");
                        user.avatar = userObj.getString("avatar");
                        user.countryId = userObj.getInt("country_id");
                        user.stateId = userObj.getInt("state_id");
                        user.cityId = userObj.getInt("city_id");
                        user.occupationId = userObj.getInt("occupation_id");
                        user.occupationTitle = userObj.getString("occupationtitle");
                        user.uuid = userObj.getString("uuid");
                        user.isLocked = userObj.getInt("is_locked");
                        // lock_reason is optional and defaults to "Not locked". Every other field
                        // is read with a throwing getter, so one missing field aborts the login in
                        // the catch before anything is stored.
                        user.lockReason = userObj.has("lock_reason") ? userObj.getString("lock_reason") : "Not locked";
                        user.created = userObj.getString("created");
                        user.isTrialExpired = userObj.getInt("istrialexpired");
                        user.isTrialExpired = userObj.getInt("istrialexpired");
                        user.lastLogin = userObj.getString("lastlogin");

                        // The insert result is only logged; navigation goes ahead even when it is
                        // 0 or less.
                        long dbResult = database.insertUser(user);
                        if (dbResult > 0) {
                            Log.e("clinicaltreatment", "User added");
                        } else {
                            Log.e("clinicaltreatment", "Unable to add user");
                        }

                        // the user has some previous subscription details.
                        if(userObj.has("subscription")){
                             // Subscription fields go into the generic Record: description holds
                             // date_start, note date_end, sectionId days, title price, position
                             // is_expired and code user_email.
                             JSONObject subscription = new JSONObject(userObj.getString("subscription"));
                             Record subscriptionRecord = new Record();
                             subscriptionRecord.id = subscription.getInt("subscription_id");
                             subscriptionRecord.description = subscription.getString("date_start");
                             subscriptionRecord.note = subscription.getString("date_end");
                             subscriptionRecord.sectionId = subscription.getInt("days");
                             subscriptionRecord.title = subscription.getString("price");
                             subscriptionRecord.position = subscription.getInt("is_expired");
                             // An unexpired subscription (is_expired 0) sets the process-wide
                             // AppUtils.isDateChecked flag, which MainActivity reads to decide
                             // whether to load ads.
                             if(subscriptionRecord.position == 0){
                                AppUtils.isDateChecked = true;
                             }
                             subscriptionRecord.code = subscription.getString("user_email");

                            //add subscription details to a local database.
                             long dbResultSubscription = database.insertSubscription(subscriptionRecord);
                             if (dbResultSubscription > 0){
                                 Log.e("clinicaltreatment","Subscription add");
                             }else{
                                 Log.e("clinicaltreatment","Unable to add subscription");
                             }
                        }
                        // Opens FullscreenActivity and finishes this screen, so pressing back does
                        // not return to login.
                        Intent intent = new Intent(context, FullscreenActivity.class);
                        startActivity(intent);
                        finish();

                    }else{

                        // errorCode 1001 replaces the server text with a fixed invalid-credentials
                        // message, and any other code shows the server's msg. A reply with no
                        // errorCode throws into the catch.
                        int errorCode = response.getInt("errorCode");
                        if (errorCode == 1001){
                            errorMessage = "Invalid credentials provided. ";
                            DialogHelper.showErrorDialog(context,errorMessage);
                            loginContainer.setVisibility(View.VISIBLE);
                            registerContainer.setVisibility(View.VISIBLE);
                        } else {
                            DialogHelper.showErrorDialog(context,errorMessage);
                            loginContainer.setVisibility(View.VISIBLE);
                            registerContainer.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    // Malformed JSON, a failed decrypt or a missing required key all end up here,
                    // and the exception text is shown to the user.
                    Log.e("clinicaltreatment", "Post Execute" + e.toString());
                    errorMessage = e.toString();
                    DialogHelper.showErrorDialog(context,errorMessage);
                    loginContainer.setVisibility(View.VISIBLE);
                    registerContainer.setVisibility(View.VISIBLE);
                }
            } else {
                DialogHelper.showErrorDialog(context,errorMessage);
                loginContainer.setVisibility(View.VISIBLE);
                registerContainer.setVisibility(View.VISIBLE);
            }
            // Runs on every path, including success after finish() has been called.
            progressBar.setVisibility(View.GONE);
        }
    }

}
