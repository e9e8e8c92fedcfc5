/*
 * Runs the phone-registration screen. On creation it asks the server whether the stored phone
 * number already has an account. If it does, it stores the returned user and subscription locally
 * and moves on to the fullscreen activity; if not, it shows a registration form. The form takes
 * its email from a Google sign-in exchanged for a Firebase credential, a password, and an
 * occupation from a list the server sent, then posts them in a second request. Both requests pack
 * form values into JSON, encrypt them into one auth_token field, post through the pinned client
 * and decrypt the auth_token of a successful reply into the user record.
 */
package com.lannofen.clinicaltreatmentpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lannofen.clinicaltreatmentpro.Models.Category;
import com.lannofen.clinicaltreatmentpro.Models.Record;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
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
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;
import org.angmarch.views.SpinnerTextFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are state shared by the two background tasks, the Google sign-in callback and the
 * click handlers, so values filled in one stage are read in a later one.
 */
public class RegisterUserActivity extends AppCompatActivity {
    /**
     * One log tag for every Log call in the activity.
     */
    public static String TAG = "clinicaltreatment";
    EditText passwordField;
    Button registerButton, retryButton;
    ProgressBar registerProgress, progressGetUser;
    /**
     * Filled in stages: phoneString and uuidString from preferences in onCreate; gmailEmailString,
     * username and gmailAvatarString from the Firebase sign-in callback (the email also from an
     * already signed-in user in initViews); password, country and occupation strings when register
     * is tapped.
     */
    String username,
            password, phoneString, gmailAvatarString,
            selectedOccupationIdString, selectedCountryString,
            gmailEmailString, uuidString;
    LinearLayout registerLayout, getUserLayout;
    Context context;
    AppPreferences2 session;
    /**
     * Links the startActivityForResult call in launchSignInIntent to the check in
     * onActivityResult; results with other request codes only reach the superclass.
     */
    private static final int RC_SIGN_IN = 9001;
    FirebaseAuth firebaseAuth;
    GoogleSignInClient googleSignInClient;
    TextView emailView, messageView;
    ProgressBar emailProgress;
    NiceSpinner occupationSpinner;
    /**
     * Built from the server's 1001 reply; its order matches the spinner rows, so a row position
     * indexes straight into it.
     */
    ArrayList<Category> occupations;
    /**
     * Set by the spinner's selected-text formatter and its item listener, then read by the
     * register click handler for the id and title it sends.
     */
    Category selectedOccupation;
    FirebaseUser currentUser;
    TextView phoneView;
    /**
     * Holds the dialog built in showGeneralDialog so that dialog's own button handler can dismiss
     * it.
     */
    AlertDialog dialog;
    ContentDatabaseHelper helper;
    DatabaseHelper database;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in result is handled here; a success goes on to the Firebase
        // credential exchange.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in failed or was cancelled; that
                // case is only logged and the email box keeps its previous text.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = this;
        // Preferences supply the phone number, device id, country id and push token used by both
        // requests.
        session = new AppPreferences2(context);

        // Both helpers come from shared instances; the database helper receives the user and
        // subscription when a task succeeds.
        helper = ContentDatabaseHelper.getInstance(context);
        database = DatabaseHelper.getInstance(context);
        // Must be read before initViews, which uses it to prefill the email box from an existing
        // Firebase user.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Read before initViews because initViews shows it in phoneView, and the retry handler
        // resends it.
        phoneString = session.getPhoneNumber();
        uuidString = session.getAndroidId();
        initViews();
        Log.e(TAG, "Phone: " + phoneString);

        String deviceName = AppUtils.getDeviceName();

        String notificationToken = session.getNotificationToken();

        // Order must match the indices read in CheckUserTask.doInBackground: phone, device id,
        // device name, push token.
        String[] params = {phoneString, session.getAndroidId(), deviceName, notificationToken};
        // The server check starts as soon as the screen opens; its reply decides between leaving
        // and showing the form.
        new CheckUserTask().execute(params);

    }

    /**
     * Rebuilt on each email tap; the ID token request is needed because firebaseAuthWithGoogle
     * builds its credential from acct.getIdToken(), and requestEmail supplies the address shown in
     * the email box.
     */
    public void initGoogleSignIn() {
        firebaseAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        launchSignInIntent();
    }

    private void launchSignInIntent() {
        // The email spinner shown here is hidden in the Firebase completion callback.
        showProgress();
        Intent intent = googleSignInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Exchanges the Google account for a Firebase sign-in and copies the Firebase user's email,
     * display name and photo URL into the fields the register request sends.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // Builds the credential from the ID token alone; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth
                .signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            gmailEmailString = firebaseUser.getEmail();
                            username = firebaseUser.getDisplayName();
                            // A missing photo URL becomes an empty string, so the avatar field
                            // sent on registration is never null from this path.
                            gmailAvatarString = firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "";

                            emailView.setText(gmailEmailString);
                        } else {
                            try {
                                // Shows the exception text of the failed task; the surrounding try
                                // keeps a dialog failure from crashing the callback.
                                DialogHelper.showErrorDialog(context, task.getException().toString());
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }

                        }
                        // Runs for both outcomes, so the email spinner stops whether sign-in
                        // worked or not.
                        hideProgress();

                    }
                });
    }

    public void hideProgress() {
        emailProgress.setVisibility(ProgressBar.GONE);
    }

    public void showProgress() {
        emailProgress.setVisibility(ProgressBar.VISIBLE);
    }

    /**
     * Looks up the phone number on the server. Its result string is the raw reply body, or null
     * when the request failed, with errorMessage then holding the reason.
     */
    public class CheckUserTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground when a request fails and read in onPostExecute to show why; on
         * a parsed reply it is replaced by the server's "msg".
         */
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading panel and hides retry, so retry cannot start a second check while
            // this one runs.
            getUserLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            progressGetUser.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                Map<String, String> postData = new HashMap<String, String>();

                // Keys are the server's field names; the values come in the order built in
                // onCreate and the retry handler.
                postData.put("user_phone", strings[0]);
                postData.put("uuid", strings[1]);
                postData.put("device_details", strings[2]);
                postData.put("pushtoken", strings[3]);

                JSONObject parent = new JSONObject(postData);
                String data = parent.toString();

                // The request data is sent encrypted as the auth_token form field
                String authToken = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, data);
                // The client and both URL parts come from PinnedHttpClient; only the path differs
                // between the check and register requests.
                OkHttpClient client = PinnedHttpClient.getClient();

                FormBody body = new FormBody.Builder().add("auth_token", authToken).build();
                Request request = new Request.Builder().url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/checkuser").post(body).build();
                Response response = client.newCall(request).execute();

                if (response != null) {
                    // The body is read on the background thread and returned whatever the HTTP
                    // status, so an error reply still reaches the JSON parse in onPostExecute.
                    return response.body().string();
                }

            } catch (javax.net.ssl.SSLHandshakeException e) {
                Log.e(TAG, "Sending request" + e.toString());
                errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";
            } catch (UnknownHostException ex) {
                errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e(TAG, "Sending request" + ex.toString());
            } catch (SocketTimeoutException ex) {
                Log.e(TAG, ex.toString());
                errorMessage = "Server does not responded with in the specific time. Kindly try again";
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                errorMessage = ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String postExecuteResult) {
            super.onPostExecute(postExecuteResult);

            if (postExecuteResult != null) {
                try {

                    JSONObject jsonResponse = new JSONObject(postExecuteResult);
                    // "error" and "msg" must both be present; a missing key throws and lands in
                    // the catch below.
                    boolean error = jsonResponse.getBoolean("error");
                    errorMessage = jsonResponse.getString("msg");

                    if (!error) {
                        String authToken = jsonResponse.getString("auth_token");
                        // The reply's auth_token decrypts to JSON whose "user" value is itself a
                        // JSON string, so it is parsed a second time below.
                        String decryptedData = AesCrypto.decrypt(AesCrypto.key, authToken);
                        JSONObject decryptedJSOn = new JSONObject(decryptedData);
                        String userJSON = decryptedJSOn.getString("user");
                        JSONObject user_json_object = new JSONObject(userJSON);

                        User user = new User();
                        // getInt and getString throw on a missing key, so every field except
                        // lock_reason must be present; otherwise nothing is stored and the catch
                        // shows an error.
                        user.userId = user_json_object.getInt("user_id");
                        user.username = user_json_object.getString("username");
                        user.password = user_json_object.getString("password");
                        user.email = user_json_object.getString("email");
                        user.avatar = user_json_object.getString("avatar");
                        user.countryId = user_json_object.getInt("country_id");
                        user.stateId = user_json_object.getInt("state_id");
                        user.cityId = user_json_object.getInt("city_id");
                        user.occupationId = user_json_object.getInt("occupation_id");
                        user.occupationTitle = user_json_object.getString("occupationtitle");
                        user.uuid = user_json_object.getString("uuid");
                        user.isLocked = user_json_object.getInt("is_locked");
                        // lock_reason is optional; when absent the text "Not locked" is stored
                        // instead.
                        user.lockReason = user_json_object.has("lock_reason") ? user_json_object.getString("lock_reason") : "Not locked";
                        user.created = user_json_object.getString("created");
                        user.isTrialExpired = user_json_object.getInt("istrialexpired");
                        user.lastLogin = user_json_object.getString("lastlogin");

                        // The user row is written before the subscription and before leaving the
                        // screen, so the next activity can read it.
                        database.insertUser(user);

                        // The subscription is optional and, like the user, arrives as a JSON
                        // string that is parsed again.
                        if (user_json_object.has("subscription")) {
                            String subscriptionString = user_json_object.getString("subscription");
                            JSONObject subscriptionJSONObject = new JSONObject(subscriptionString);
                            // A Record carries the subscription: subscription_id into id,
                            // date_start into description, date_end into note, days into
                            // sectionId, price into title, is_expired into position and user_email
                            // into code.
                            Record record = new Record();
                            record.id = subscriptionJSONObject.getInt("subscription_id");
                            record.description = subscriptionJSONObject.getString("date_start");
                            record.note = subscriptionJSONObject.getString("date_end");
                            record.sectionId = subscriptionJSONObject.getInt("days");
                            record.title = subscriptionJSONObject.getString("price");
                            record.position = subscriptionJSONObject.getInt("is_expired");
                            // Only an is_expired of 0 sets the shared AppUtils.isDateChecked flag;
                            // any other value leaves it as it was.
                            if (record.position == 0) {
                                AppUtils.isDateChecked = true;
                            }

                            record.code = subscriptionJSONObject.getString("user_email");
                            database.insertSubscription(record);
                        }

                        // finish() removes this screen, so back from the fullscreen activity does
                        // not return to registration.
                        Intent intent = new Intent(context, FullscreenActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // errorCode is only read when error is true, and it must then be present
                        // or the catch runs.
                        int errorCode = jsonResponse.getInt("errorCode");
                        // Error 1001: show the registration form with the occupations list
                        if (errorCode == 1001) {
                            JSONArray occupationsArray = jsonResponse.getJSONArray("occupations");
                            occupations = new ArrayList<>();
                            // Each occupation becomes a Category holding the server's
                            // occupation_id and name, kept in server order.
                            for(int i=0;i<occupationsArray.length();i++){
                                JSONObject occupationJSONObject = occupationsArray.getJSONObject(i);
                                Category category = new Category();
                                category.id = occupationJSONObject.getInt("occupation_id");
                                category.name = occupationJSONObject.getString("name");
                                occupations.add(category);
                            }

                            // Formats the dropdown rows; it only shows the name.
                            SpinnerTextFormatter spinnerTextFormatter = new SpinnerTextFormatter<Category>() {
                                @Override
                                public Spannable format(Category item) {
                                    return new SpannableString(item.name);
                                }
                            };

                            // Besides showing the name, this formatter assigns the item it formats
                            // to selectedOccupation, so the field follows whatever item the
                            // spinner displays as chosen.
                            SpinnerTextFormatter selectedTextFormatter = new SpinnerTextFormatter<Category>() {
                                @Override
                                public Spannable format(Category item) {
                                    selectedOccupation = item;
                                    return new SpannableString(item.name);
                                }
                            };

                            occupationSpinner.setSpinnerTextFormatter(spinnerTextFormatter);
                            occupationSpinner.setSelectedTextFormatter(selectedTextFormatter);
                            occupationSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                                @Override
                                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                                    // position indexes occupations because that same list is
                                    // attached as the data source below.
                                    selectedOccupation = occupations.get(position);
                                    occupationSpinner.setSelectedTextFormatter(selectedTextFormatter);
                                }
                            });
                            occupationSpinner.attachDataSource(occupations);

                            // Swaps the loading panel for the registration form.
                            getUserLayout.setVisibility(View.GONE);
                            registerLayout.setVisibility(View.VISIBLE);
                        } else {

                            // Any other error code shows the server's message and offers retry.
                            DialogHelper.showErrorDialog(context, errorMessage);
                            retryButton.setVisibility(View.VISIBLE);
                        }

                    }

                } catch (Exception ex) {
                    Log.e(TAG, "Post Execute" + ex.toString());
                    errorMessage = ex.toString();
                    DialogHelper.showErrorDialog(context, "An error occured while registering your phone number. Kindly close the app completly and try again");
                    retryButton.setVisibility(View.VISIBLE);
                    messageView.setText(errorMessage);
                }
            } else {

                DialogHelper.showErrorDialog(context, errorMessage);
                progressGetUser.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }
            // Runs after every branch, so the loading spinner always stops when the check ends.
            progressGetUser.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views and wires the retry, register and email handlers. It expects phoneString and
     * currentUser to be set already.
     */
    public void initViews() {
        emailProgress = findViewById(R.id.progress_email);
        emailView = findViewById(R.id.txt_email);
        passwordField = findViewById(R.id.txt_password);
        occupationSpinner = findViewById(R.id.nicespinner_occupations);
        registerProgress = findViewById(R.id.progress_register);
        registerLayout = findViewById(R.id.ll_register);
        getUserLayout = findViewById(R.id.ll_getuser);
        phoneView = findViewById(R.id.txt_phone);
        phoneView.setText(phoneString);

        progressGetUser = findViewById(R.id.progressBar_getuser);
        messageView = findViewById(R.id.txt_msg);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameters are rebuilt on each tap, so a changed device name or push token
                // is picked up on retry.
                if (phoneString != null) {
                    String[] params = {phoneString, session.getAndroidId(), AppUtils.getDeviceName(), session.getNotificationToken()};
                    new CheckUserTask().execute(params);
                } else {
                    DialogHelper.showErrorDialog(context, "An error occured while registering your phone number. Kindly close the app completly and try again");
                }
            }
        });

        registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordField.getText().toString();
                // The country comes from preferences, not from anything chosen on this screen.
                selectedCountryString = String.valueOf(session.getCountryId());
                selectedOccupationIdString = String.valueOf(selectedOccupation.id);
                // Checks run in order: an email must be chosen first, then a non-empty password,
                // then its length.
                if (gmailEmailString != null && gmailEmailString.length() >= 1) {
                    if (password != null && password.length() >= 1) {
                        // Accepts lengths 8 through 20 inclusive: "abc12345" (8) passes, while 7
                        // or 21 characters show the info dialog and stop.
                        if (password.length() < 8 || password.length() > 20) {
                            DialogHelper.showInfoDialog(context, "Kindly choose a valid password which should be greater than 8 and less than 20 characters");
                            return;
                        }
                        selectedCountryString = String.valueOf(session.getCountryId());
                        selectedOccupationIdString = String.valueOf(selectedOccupation.id);
                        String selectedOccupationString = selectedOccupation.name;
                        String deviceName = AppUtils.getDeviceName();

                        String notificationToken = session.getNotificationToken();


                        // Order must match the eleven indices read in
                        // RegisterUserTask.doInBackground; uuidString is the device id read from
                        // preferences in onCreate.
                        String[] registerParams = {username, password, phoneString, gmailEmailString, gmailAvatarString, selectedCountryString,
                                selectedOccupationIdString, selectedOccupationString, uuidString, deviceName, notificationToken};

                        new RegisterUserTask().execute(registerParams);

                    } else {
                        DialogHelper.showInfoDialog(context, "Kindly choose a good password for future login to the app");
                        return;
                    }


                } else {
                    DialogHelper.showInfoDialog(context, "Kindly tap on EMAIL box to select an email. This email will be used for alternative login to the app");
                    return;
                }
            }
        });
        // Prefills only the email from an existing Firebase user; username and avatar stay unset
        // until a sign-in through the email box runs.
        if (currentUser != null) {
            String email = currentUser.getEmail();
            gmailEmailString = email;
            if (email != null && email.length() > 0) {
                emailView.setText(gmailEmailString);
            }
        }
        // Each tap on the email box starts a fresh Google sign-in.
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initGoogleSignIn();
            }
        });

    }

    /**
     * Posts the registration form. A success stores the returned user exactly as the check does
     * and leaves; a failure restores the register button.
     */
    public class RegisterUserTask extends AsyncTask<String, Void, String> {
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding the button stops a second submission while this request runs; every failure
            // path shows it again.
            registerButton.setVisibility(View.GONE);
            registerProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                Map<String, String> postData = new HashMap<String, String>();

                // Keys are the server's field names; oc_id and octitle carry the chosen
                // occupation's id and name.
                postData.put("username", strings[0]);
                postData.put("password", strings[1]);
                postData.put("user_phone", strings[2]);
                postData.put("email", strings[3]);
                postData.put("avatar", strings[4]);
                postData.put("country_id", strings[5]);
                postData.put("oc_id", strings[6]);
                postData.put("octitle", strings[7]);
                postData.put("uuid", strings[8]);
                postData.put("device_details", strings[9]);
                postData.put("pushtoken", strings[10]);

                JSONObject parent = new JSONObject(postData);
                String data = parent.toString();
                String authToken = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, data);
                OkHttpClient client = PinnedHttpClient.getClient();

                FormBody body = new FormBody.Builder().add("auth_token", authToken).build();
                // Same encrypted auth_token body as the check, sent to the registeruser path.
                Request request = new Request.Builder().url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/registeruser").post(body).build();
                Response response = client.newCall(request).execute();

                if (response != null) {
                    return response.body().string();
                }

            } catch (javax.net.ssl.SSLHandshakeException e) {
                Log.e(TAG, "Sending request" + e.toString());
                errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";
            } catch (UnknownHostException ex) {
                errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e(TAG, "Sending request" + ex.toString());
            } catch (SocketTimeoutException ex) {
                Log.e(TAG, ex.toString());
                errorMessage = "Server does not responded with in the specific time. Kindly try again";
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                errorMessage = ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String postExecuteResult) {
            super.onPostExecute(postExecuteResult);

            if (postExecuteResult != null) {
                try {

                    JSONObject jsonResponse = new JSONObject(postExecuteResult);
                    boolean error = jsonResponse.getBoolean("error");
                    errorMessage = jsonResponse.getString("msg");

                    // A success is parsed into a User and an optional subscription Record in the
                    // same way as in CheckUserTask.
                    if (!error) {
                        String authToken = jsonResponse.getString("auth_token");
                        String decryptedData = AesCrypto.decrypt(AesCrypto.key, authToken);
                        JSONObject decryptedJSOn = new JSONObject(decryptedData);
                        String userJSON = decryptedJSOn.getString("user");
                        JSONObject user_json_object = new JSONObject(userJSON);

                        User user = new User();
                        user.userId = user_json_object.getInt("user_id");
                        user.username = user_json_object.getString("username");
                        user.password = user_json_object.getString("password");
                        user.email = user_json_object.getString("email");
                        user.avatar = user_json_object.getString("avatar");
                        user.countryId = user_json_object.getInt("country_id");
                        user.stateId = user_json_object.getInt("state_id");
                        user.cityId = user_json_object.getInt("city_id");
                        user.occupationId = user_json_object.getInt("occupation_id");
                        user.occupationTitle = user_json_object.getString("occupationtitle");
                        user.uuid = user_json_object.getString("uuid");
                        user.isLocked = user_json_object.getInt("is_locked");
                        user.lockReason = user_json_object.has("lock_reason") ? user_json_object.getString("lock_reason") : "Not locked";
                        user.created = user_json_object.getString("created");

                        user.lastLogin = user_json_object.getString("lastlogin");

                        // The stored user is what the fullscreen activity finds after the switch
                        // below.
                        database.insertUser(user);

                        if (user_json_object.has("subscription")) {
                            String subscriptionString = user_json_object.getString("subscription");
                            JSONObject subscriptionJSONObject = new JSONObject(subscriptionString);
                            Record record = new Record();
                            record.id = subscriptionJSONObject.getInt("subscription_id");
                            record.description = subscriptionJSONObject.getString("date_start");
                            record.note = subscriptionJSONObject.getString("date_end");
                            record.sectionId = subscriptionJSONObject.getInt("days");
                            record.title = subscriptionJSONObject.getString("price");
                            record.position = subscriptionJSONObject.getInt("is_expired");
                            if (record.position == 0) {
                                AppUtils.isDateChecked = true;
                            }
                            record.code = subscriptionJSONObject.getString("user_email");
                            database.insertSubscription(record);
                        }
                        Intent intent = new Intent(context, FullscreenActivity.class);
                        startActivity(intent);
                        finish();
                        // finish() does not end this method, so the sign-up event is still logged
                        // after the switch has been queued.
                        AnalyticsHelper.logFirebaseEvent(context, null, "sign_up");
                    } else {
                        int errorCode = jsonResponse.getInt("errorCode");
                        // Error 1003: show the message, then go to the login screen
                        if (errorCode == 1003) {
                            // The register button stays hidden here, because the dialog's only
                            // button leaves for the login screen.
                            showGeneralDialog(context, errorMessage);
                        } else {
                            // Any other error code shows the message and lets the user edit the
                            // form and submit again.
                            DialogHelper.showErrorDialog(context, errorMessage);
                            registerButton.setVisibility(View.VISIBLE);
                        }

                    }

                } catch (Exception ex) {
                    // Parsing or decryption failures show the raw exception text and restore the
                    // button.
                    errorMessage = ex.toString();
                    DialogHelper.showErrorDialog(context, errorMessage);
                    registerButton.setVisibility(View.VISIBLE);
                }
            } else {

                DialogHelper.showErrorDialog(context, errorMessage);
                registerButton.setVisibility(View.VISIBLE);
            }
            // Runs after every branch, so the register spinner always stops.
            registerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a message in a dialog that cannot be cancelled; its single button dismisses it and
     * replaces this screen with the login activity.
     */
    public void showGeneralDialog(Context context, String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent because the dialog supplies the window the view is
            // placed in.
            View view = inflater.inflate(R.layout.purple_dialog_general, null);
            TextView messageView = view.findViewById(R.id.txt_msg);
            messageView.setText(message);
            Button positiveButton = view.findViewById(R.id.btn_positive);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(view);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is assigned before show(), so by the time the button can be tapped it
                    // holds this dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        // Uses the activity's context field rather than the method parameter to
                        // build the intent.
                        Intent intent = new Intent(RegisterUserActivity.this.context, LoginmainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            dialog = dialogBuilder.create();
            // A transparent window background lets the inflated layout's own background show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (Exception ex) {
            // Any failure while building or showing the dialog is only logged.
            Log.e(TAG, "ShowGeneralDialog: " + ex.toString());
        }
    }

    /**
     * Treats the Up action like Back; returning true marks it handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
