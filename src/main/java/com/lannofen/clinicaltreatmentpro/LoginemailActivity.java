/*
 * Runs a login screen with two routes: an email and password sent to the server, or Google sign-in
 * turned into a Firebase credential, after which the server is asked about the account's email.
 * Both routes are blocked until the agreement checkbox is ticked. Each network call is an
 * AsyncTask that puts its inputs in a JSON map, encrypts it with AesCrypto and posts it as the
 * single form field auth_token through PinnedHttpClient. On success the reply's auth_token is
 * decrypted, the user and an optional subscription are stored through DatabaseHelper, and
 * FullscreenActivity opens. If the check returns error code 1001, a registration form is filled
 * from server lists and RegisterUserTask completes sign-up using the email, name and avatar kept
 * from the Google step.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.lannofen.clinicaltreatmentpro.Models.Category;
import com.lannofen.clinicaltreatmentpro.Models.Procedure;
import com.lannofen.clinicaltreatmentpro.Models.Record;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.adapters.GroupFilterAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.ItemFilterAdapter;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.DialogHelper;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.FormBody;
import okhttp3.Request;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginemailActivity extends AppCompatActivity {

    /**
     * Read by the default login click handler, which disables that button once the value exceeds
     * 5. Because it is public and static, it lives for the whole process rather than for one
     * instance of this screen, and other code can change it.
     */
    public static int loginAttempts = 0;

   //Default Login
    Button defaultLoginButton;
    LinearLayout defaultLoginContainer;
    TextInputLayout userEmailLayout, passwordLayout;
    TextInputEditText userEmailInput, passwordInput;

    //GMail Login
    Button gmailLoginButton;
    LinearLayout gmailLoginContainer;
    GoogleSignInClient googleSignInClient;
    FirebaseAuth firebaseAuth;


    //Progress container
    LinearLayout progressContainer;
    ProgressBar progressBar;
    TextView statusText;
    Button retryButton;


    //User details
    String email, username, avatarUrl, uuid, password;

    /* Registration*/
    //Registration container
    LinearLayout registrationContainer;
    //Registration views
    TextInputLayout regEmailLayout, regPasswordLayout, regCountryLayout, regOccupationLayout;
    TextInputEditText regEmailInput, regPasswordInput;
    AutoCompleteTextView countryInput, occupationInput;
    Button registerButton;
    TextView welcomeText;
    CircleImageView avatarView;
    /**
     * Set only by the occupation dropdown's item click listener, which CheckUserTask installs. It
     * stays null until the user picks an entry from the list, and registerUser rejects a null
     * value, so typing text without choosing a suggestion does not count as a selection.
     */
    Category selectedOccupation;
    /**
     * Set by the country dropdown's item click listener. Procedure is reused as a country holder:
     * id is the country id, description holds iso2, unit holds iso3 and code holds the phone code,
     * as filled in CheckUserTask.
     */
    Procedure selectedCountry;
    /**
     * Rebuilt from the server's occupations array each time CheckUserTask receives error code
     * 1001, then handed to the dropdown adapter.
     */
    ArrayList<Category> occupations;
    ArrayList<Procedure> countries;

    CheckBox agreementCheckBox;
    TextView agreementText;
    RelativeLayout agreementContainer;

    //General
    AppPreferences2 prefs;
    Context context;

    /**
     * Mirrors the agreement checkbox. Both the default login button and the Google button test it
     * before doing anything, so neither route starts while it is false.
     */
    boolean agreedToTerms = false;

    /**
     * Exchanges the Google account's ID token for a Firebase credential. On success it copies the
     * Firebase user's email, display name and photo URL into fields that registerUser reads later,
     * shows the name and avatar, and starts CheckUserTask for that email. On failure, or when
     * there is no email, it brings back the login controls that showLoggingInState hid.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("clinicaltreatment", "firebaseAuthWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                            email = user.getEmail();
                            username = user.getDisplayName();
                            // Falls back to an empty string when the account has no photo, so
                            // avatarUrl is not null when it is loaded here or later sent as the
                            // avatar value in registration.
                            avatarUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
                            welcomeText.setText(username);
                            Picasso.get().load(Uri.parse(avatarUrl)).into(avatarView);

                           // The slot order must match what CheckUserTask.doInBackground reads: 0
                           // user_email, 1 uuid, 2 device_details, 3 pushtoken.
                           String[] params = new String[4];

                            // The server check is keyed on the email, so without one the flow
                            // cannot go on. The user gets an error dialog and the login choices
                            // are shown again.
                            if (email != null) {
                                params[0] = email;
                                params[1] = prefs.getAndroidId();
                                params[2] = AppUtils.getDeviceName();
                                params[3] = prefs.getNotificationToken();
                                CheckUserTask checkUserTask = new CheckUserTask();
                                checkUserTask.execute(params);
                            } else {
                                DialogHelper.showErrorDialog(context,"An error occured while registration. Try again later");
                                defaultLoginContainer.setVisibility(View.VISIBLE);
                                statusText.setText("");
                                progressBar.setVisibility(View.GONE);
                                agreementContainer.setVisibility(View.VISIBLE);
                                gmailLoginButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Restoring the views and building the message both call
                            // getException(). The catch only logs, so an exception thrown here
                            // cannot escape the completion callback.
                            try {
                                defaultLoginContainer.setVisibility(View.VISIBLE);
                                statusText.setText(task.getException().toString());
                                progressBar.setVisibility(View.GONE);
                                agreementContainer.setVisibility(View.VISIBLE);
                                gmailLoginButton.setVisibility(View.VISIBLE);
                                DialogHelper.showErrorDialog(LoginemailActivity.this.context,task.getException().toString());
                            }
                            catch (Exception e){
                                Log.e("clinicaltreatment",e.toString());
                            }
                        }
                        // Runs on the success path and on the failure path, so the spinner is
                        // hidden in both outcomes.
                        hideProgress();
                    }
                });
    }

    /**
     * Switches the UI to its busy state before the Google account picker opens. The result comes
     * back in onActivityResult under request code 9001, which must match the code tested there.
     */
    private void launchGoogleSignIn(){
        showLoggingInState();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);
    }

    public void setupAgreementLinks(TextView textView, final Context context) {
        try {
            // Makes every [bracketed] part of the agreement text clickable
            Link link = new Link(Pattern.compile("\\[.*?\\]")
            ).setHighlightAlpha(0.4F).setBold(true).setUnderlined(true).setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String s) {
                    // The matched text keeps its brackets, so the comparison includes them. Only
                    // an exact "[Privacy Policy]" opens the privacy page, and every other
                    // bracketed span opens the terms page.
                    if (s.equals("[Privacy Policy]")) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(AppUtils.baseUrl + "/policies/ctpro_privacy_policy.html"));
                        startActivity(browserIntent);

                    } else  {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(AppUtils.baseUrl +  "/terms_ctpro.php"));
                        startActivity(browserIntent);

                    }
                }
            });
            LinkBuilder.on(textView).addLink(link).build();
        } catch(Exception ex) {
            Toast.makeText(context, "Error: Unable to fetch link. Kindly try manually", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new Firebase instance and GoogleSignInClient on each tap, with the same options as
     * initViews, and then launches the picker. requestIdToken with the web client id is needed
     * because firebaseAuthWithGoogle passes acct.getIdToken() to GoogleAuthProvider. requestEmail
     * makes the email available for the server check.
     */
    public void signInWithGoogle(){
        //Firebase Auth instance
        firebaseAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(context, gso);
        launchGoogleSignIn();
    }
    /**
     * Hides only the progress bar. The status text and the containers are left as they are.
     */
    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Signs out any Firebase user left from before, so each Google login starts fresh. It then
     * binds every view and wires the checkbox, register, login and retry listeners. It relies on
     * context and prefs, which onCreate sets before calling it.
     */
    public void initViews(){

        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            //Sign out the user before proceeding for login
            FirebaseAuth.getInstance().signOut();
        }
        registrationContainer = (LinearLayout)findViewById(R.id.container_registration);
        regEmailLayout = (TextInputLayout)findViewById(R.id.il_reg_email);
        regPasswordLayout = (TextInputLayout)findViewById(R.id.il_reg_password);
        regCountryLayout = (TextInputLayout)findViewById(R.id.il_reg_country);
        regOccupationLayout = (TextInputLayout)findViewById(R.id.il_reg_occupation);
        regEmailInput = (TextInputEditText)findViewById(R.id.txt_reg_email);
        regPasswordInput = (TextInputEditText)findViewById(R.id.txt_reg_password);
        countryInput = (AutoCompleteTextView)findViewById(R.id.autoctv_reg_country);
        occupationInput = (AutoCompleteTextView)findViewById(R.id.autoctv_reg_occupation);
        welcomeText = (TextView)findViewById(R.id.txt_welcome);
        avatarView = (CircleImageView)findViewById(R.id.img_avatar);
        registerButton = (Button)findViewById(R.id.btn_register);
        gmailLoginContainer = (LinearLayout)findViewById(R.id.container_gmaillogin);
        defaultLoginContainer = (LinearLayout)findViewById(R.id.container_defaultlogin);
        progressContainer = (LinearLayout)findViewById(R.id.container_progress);
        statusText = (TextView)findViewById(R.id.txt_status);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        gmailLoginButton = (Button)findViewById(R.id.btn_login_gmail);
        defaultLoginButton = (Button)findViewById(R.id.btn_login_default);
        retryButton = (Button)findViewById(R.id.btn_retry);
        agreementCheckBox =(CheckBox)findViewById(R.id.chk_agreement);
        agreementText = (TextView)findViewById(R.id.txt_agreement);
        agreementContainer = (RelativeLayout)findViewById(R.id.container_agreement);


        userEmailLayout = (TextInputLayout)findViewById(R.id.il_useremail);
        passwordLayout = (TextInputLayout)findViewById(R.id.il_password);
        userEmailInput = (TextInputEditText) findViewById(R.id.txt_useremail);
        passwordInput = (TextInputEditText) findViewById(R.id.txt_password);

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    agreedToTerms = true;
                }
                else{
                    agreedToTerms = false;
                }
            }
        });
        // context must already hold this activity here. onCreate assigns it before calling
        // initViews.
        setupAgreementLinks(agreementText, context);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerUser();
            }
        });

        //Start Default Login
        defaultLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms check comes first, then the attempt limit. With loginAttempts at 6 the
                // button is disabled and nothing is sent. With 5 the request still goes out,
                // because the test is strictly greater than 5.
                if(agreedToTerms){
                    if(loginAttempts > 5){
                        defaultLoginButton.setEnabled(false);
                    }
                    else{
                        loginWithDefault();
                    }
                }
                else{
                    DialogHelper.showInfoDialog(context, "Kindly read Privacy policy, Terms and Conditions carefully and accept it.");
                }

            }
        });
        //End Default Login

        //Start Google Sign In
        //Firebase Auth instance
        firebaseAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(context, gso);

        gmailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(agreedToTerms){
                    signInWithGoogle();
                }
                else{
                    DialogHelper.showInfoDialog(context, "Kindly read Privacy policy, Terms and Conditions carefully and accept it.");
                }

            }
        });
        //End Google Sign In

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] params = new String[4];

                // Retry reuses the email saved by the last successful Google step. A null email
                // means that step produced none, so only a dialog is shown.
                if (email!=null) {
                    params[0] = email;
                    params[1] = prefs.getAndroidId();
                    params[2] = AppUtils.getDeviceName();
                    params[3] = prefs.getNotificationToken();
                    CheckUserTask checkUserTask = new CheckUserTask();
                    checkUserTask.execute(params);
                }
                else {
                    DialogHelper.showErrorDialog(context,"An error occured while registration. Tap the button to try again");
                }
            }
        });

    }
    /**
     * Clears old field errors, then checks only that the inputs are non-empty, reporting one error
     * at a time with the email checked first. The five params must keep the order DefaultLoginTask
     * reads: email, password, android id, device name, push token.
     */
    public void loginWithDefault(){
        userEmailLayout.setError(null);
        passwordLayout.setError(null);

        String userEmail = userEmailInput.getText().toString();
        String userPassword = passwordInput.getText().toString();

        if(userEmail.isEmpty()){
            userEmailLayout.setError("A registered email must be provided");
        }
        else if(userPassword.isEmpty()){
            passwordLayout.setError("Password must be provided");
        }
       else {
            String[] params = new String[5];
            params[0] = userEmail;
            params[1] = userPassword;
            params[2] = prefs.getAndroidId();
            params[3] = AppUtils.getDeviceName();
            params[4] = prefs.getNotificationToken();
            DefaultLoginTask defaultLoginTask = new DefaultLoginTask();
            defaultLoginTask.execute(params);

        }

    }
    /**
     * Unlike loginWithDefault, this collects every error before deciding, so all three fields can
     * show messages at once. For example, a five-character password such as "abc12" fails the
     * length rule of at least 6 characters.
     */
    public void registerUser(){
        regPasswordLayout.setError(null);
        regCountryLayout.setError(null);
        regOccupationLayout.setError(null);

        boolean hasErrors = false;
        password = regPasswordInput.getText().toString();
        if(password == null || password.length() < 6){
            hasErrors = true;
            regPasswordLayout.setError("Kindly type a password (at least 6 characters)");
        }
        String countryId = "";

        if(selectedCountry==null){
            hasErrors = true;
            regCountryLayout.setError("Kindly select your country");
        }
        else{
            // Ids are turned into strings because every value in the request map is a String.
            countryId = String.valueOf(selectedCountry.id);
        }
        String occupationTitle = "";
        String occupationId = "";
        if(selectedOccupation==null){
            hasErrors = true;
            regOccupationLayout.setError("Kindly select your occupation");
        }
        else{
            occupationId = String.valueOf(selectedOccupation.id);
            occupationTitle = selectedOccupation.name;
        }

        if(!hasErrors){
            // Index 2 (user_phone) is always sent empty. username, email and avatarUrl come from
            // the Google step, not from regEmailInput. uuid comes from onCreate. The indices must
            // match RegisterUserTask.doInBackground.
            String[] params = new String[11];
            params[0] = username;
            params[1] = password;
            params[2] = "";
            params[3] = email;
            params[4] = avatarUrl;
            params[5] = countryId;
            params[6] = occupationId;
            params[7] = occupationTitle;
            params[8] = uuid;
            params[9] = AppUtils.getDeviceName();
            params[10] = prefs.getNotificationToken();
            RegisterUserTask registerUserTask = new RegisterUserTask();
            registerUserTask.execute(params);
        }
    }

    /**
     * Hides the agreement and both login choices while Google sign-in is in progress. Each failure
     * path in firebaseAuthWithGoogle and onActivityResult makes them visible again.
     */
    public void showLoggingInState(){
        progressContainer.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("Logging...");
        agreementContainer.setVisibility(View.GONE);
        gmailLoginButton.setVisibility(View.GONE);
        defaultLoginContainer.setVisibility(View.GONE);
    }
    /**
     * getResult(ApiException.class) throws when the picker is cancelled or sign-in fails. In that
     * case the exception text goes into the status line and the login choices come back. Other
     * request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w("clinicaltreatment", "Google sign in failed", e);
                defaultLoginContainer.setVisibility(View.VISIBLE);
                statusText.setText(e.toString());
                progressBar.setVisibility(View.GONE);
                agreementContainer.setVisibility(View.VISIBLE);
                gmailLoginButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Order matters here: context and prefs must be set before uuid is read and before initViews
     * runs, because the listeners and setupAgreementLinks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginemail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Login");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        context = this;
        prefs = new AppPreferences2(context);
        // The android id from preferences, stored once here and sent as uuid when registering.
        uuid = prefs.getAndroidId();
        initViews();


    }

    /**
     * Makes the action bar's up arrow behave the same as the back button and reports the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onSupportNavigateUp();
        onBackPressed();
        return true;
    }
    /**
     * Posts the default login to /user/logindefault. doInBackground returns the raw response body,
     * or null with errorMessage set according to the kind of exception. onPostExecute then runs on
     * the main thread to parse the reply, store the user and navigate, or show the error.
     */
    public class DefaultLoginTask extends AsyncTask<String, Void, String> {
        String errorMessage = "";
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> auth = new HashMap<String, String>();
                auth.put("email", strings[0]);
                auth.put("password", strings[1]);
                auth.put("uuid", strings[2]);
                auth.put("device_details", strings[3]);
                auth.put("pushtoken", strings[4]);

                // The request JSON is built from a HashMap, so its key order is not fixed. Only
                // the key names matter.
                JSONObject obj = new JSONObject(auth);

                // The request payload is sent encrypted as a single form field
                String encryptedAuth = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, obj.toString());
                //Sending request to server
                OkHttpClient client = PinnedHttpClient.getClient();

                // The whole encrypted JSON goes in one form field, so the server receives no
                // plain-text fields.
                FormBody formBody = new FormBody.Builder()
                        .add("auth_token", encryptedAuth)
                        .build();

                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/logindefault")
                        .post(formBody)
                        .build();

                Response response = null;

                // execute() blocks until the reply arrives, which is why the call must stay in
                // doInBackground, off the main thread.
                response = client.newCall(request).execute();

                // The body is read whatever the HTTP status is. A non-JSON error page therefore
                // reaches onPostExecute and fails in its JSON parsing, which lands in its catch
                // block.
                if (response != null) {
                    return response.body().string();
                }
            } catch (SSLHandshakeException e) {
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
                errorMessage = e.toString();
            }

            // null tells onPostExecute that the request failed and that errorMessage already holds
            // the text to show.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The reply is expected to hold "error" and "msg", plus "auth_token" on success or
            // "errorCode" on failure. Each getX call throws when its key is missing, and the catch
            // below turns that into an error dialog with the buttons re-enabled.
            if (s != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    boolean hasError = jsonResponse.getBoolean("error");
                    // msg is read before branching so it can serve as the dialog text for error
                    // codes other than 1001. Because it is read unconditionally, a reply without
                    // msg fails even when error is false.
                    errorMessage = jsonResponse.getString("msg");

                    if (!hasError) {

                        User user = new User();
                        String userJSON = "";
                        JSONObject userObject = null;
                        String authToken = jsonResponse.getString("auth_token");


                        String decryptResult = AesCrypto.decrypt(AesCrypto.key, authToken);
                        JSONObject obj = new JSONObject(decryptResult);

                        // The decrypted token is JSON whose "user" value is read as a string and
                        // parsed again to get the user's fields.
                        userJSON = obj.getString("user");
                        userObject = new JSONObject(userJSON);
                        user.userId = userObject.getInt("user_id");
                        user.username = userObject.getString("username");
                        user.password = userObject.getString("password");
                        user.email = userObject.getString("email");
                        user.avatar = userObject.getString("avatar");
                        user.countryId = userObject.getInt("country_id");
                        user.stateId = userObject.getInt("state_id");
                        user.cityId = userObject.getInt("city_id");
                        user.occupationId = userObject.getInt("occupation_id");
                        user.occupationTitle = userObject.getString("occupationtitle");
                        user.uuid = userObject.getString("uuid");
                        user.isLocked = userObject.getInt("is_locked");
                        // lock_reason is optional. When it is absent, the stored user gets the
                        // text "Not locked".
                        if (userObject.has("lock_reason")) {
                            user.lockReason = userObject.getString("lock_reason");
                        } else {
                            user.lockReason = "Not locked";
                        }

                        user.created = userObject.getString("created");
                        user.isTrialExpired = userObject.getInt("istrialexpired");
                        user.isTrialExpired = userObject.getInt("istrialexpired");
                        user.lastLogin = userObject.getString("lastlogin");

                        // The user row is stored before the subscription is parsed. If
                        // subscription parsing then throws, the user is already saved, but the
                        // catch shows an error and no navigation happens.
                        DatabaseHelper.getInstance(context).insertUser(user);


                        // The subscription is optional and is stored in a Record with reused
                        // fields: description holds date_start, note date_end, sectionId days,
                        // title price, position is_expired and code user_email.
                        if (userObject.has("subscription")) {
                            String subscriptionJSON = userObject.getString("subscription");
                            JSONObject subscriptionObject = new JSONObject(subscriptionJSON);

                            Record subscription = new Record();
                            subscription.id = subscriptionObject.getInt("subscription_id");
                            subscription.description = subscriptionObject.getString("date_start");
                            subscription.note = subscriptionObject.getString("date_end");
                            subscription.sectionId = subscriptionObject.getInt("days");
                            subscription.title = subscriptionObject.getString("price");
                            subscription.position = subscriptionObject.getInt("is_expired");

                            // An is_expired value of 0 sets the shared AppUtils.isDateChecked flag
                            // to true. Any other value leaves the flag as it already was rather
                            // than resetting it.
                            if(subscription.position == 0){
                                AppUtils.isDateChecked = true;
                            }
                            if (subscriptionObject.has("user_email")) {
                                subscription.code = subscriptionObject.getString("user_email");
                            }

                            DatabaseHelper.getInstance(context).insertSubscription(subscription);

                        }

                        // finish() removes the login screen from the back stack, so pressing back
                        // on the main screen does not return here.
                        Intent intent = new Intent(context, FullscreenActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // errorCode is read only when error is true. Code 1001 gets a fixed
                        // credentials message, and any other code shows the server's msg. Both
                        // branches re-enable the buttons that onPreExecute disabled.
                        int errorCode = jsonResponse.getInt("errorCode");
                        if (errorCode == 1001) {
                            errorMessage = "Invalid credentials provided. ";
                            DialogHelper.showErrorDialog(context, "Invalid credentials provided. ");
                            defaultLoginButton.setEnabled(true);
                            gmailLoginButton.setEnabled(true);
                        } else {
                            DialogHelper.showErrorDialog(context, errorMessage);
                            defaultLoginButton.setEnabled(true);
                            gmailLoginButton.setEnabled(true);
                        }
                    }
                } catch (Exception e) {
                    Log.e("clinicaltreatment", "Post Execute" + e.toString());
                    errorMessage = e.toString();
                    DialogHelper.showErrorDialog(context, errorMessage);
                    defaultLoginButton.setEnabled(true);
                    gmailLoginButton.setEnabled(true);
                }
            } else {
                DialogHelper.showErrorDialog(context, errorMessage);
                defaultLoginButton.setEnabled(true);
                gmailLoginButton.setEnabled(true);

            }
            // Runs on every path, but it hides only the spinner. The progress container and the
            // "Logging..." text remain.
            progressBar.setVisibility(View.GONE);

        }

        /**
         * Runs on the main thread before doInBackground. Both login buttons are disabled so a
         * second request cannot start, and every failure path in onPostExecute enables them again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            defaultLoginButton.setEnabled(false);
            gmailLoginButton.setEnabled(false);
            statusText.setText("Logging...");
        }

    }
    /**
     * Posts the registration to /user/registeruser using the same encryption, transport and error
     * texts as DefaultLoginTask. Its success path stores the user and subscription in the same way
     * but does not read istrialexpired, logs whether the insert worked, and records a sign_up
     * analytics event. Failures re-enable the register button and copy the message into the status
     * line.
     */
    public class RegisterUserTask extends AsyncTask<String, Void, String> {
        String errorMessage = "";

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> auth = new HashMap<String, String>();
                auth.put("username", strings[0]);
                auth.put("password", strings[1]);
                auth.put("user_phone", strings[2]);
                auth.put("email", strings[3]);
                auth.put("avatar", strings[4]);
                auth.put("country_id", strings[5]);
                auth.put("oc_id", strings[6]);
                auth.put("octitle", strings[7]);
                auth.put("uuid", strings[8]);
                auth.put("device_details", strings[9]);
                auth.put("pushtoken", strings[10]);
                JSONObject obj = new JSONObject(auth);

                String encryptedAuth = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, obj.toString());

                //Sending request to server
                OkHttpClient client = PinnedHttpClient.getClient();
                FormBody formBody = new FormBody.Builder()
                        .add("auth_token", encryptedAuth)
                        .build();

                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/registeruser")
                        .post(formBody)
                        .build();

                Response response = null;

                response = client.newCall(request).execute();

                if (response != null) {
                    return response.body().string();
                }
            } catch (SSLHandshakeException e) {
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
                errorMessage = e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    boolean hasError = jsonResponse.getBoolean("error");
                    errorMessage = jsonResponse.getString("msg");
                    if (!hasError) {
                        User user = new User();
                        String userJSON = "";
                        JSONObject userObject = null;

                        String authToken = jsonResponse.getString("auth_token");


                        // The server's auth_token is decrypted with the shared key, and the result
                        // is parsed as JSON holding the "user" string.
                        String decryptResult = AesCrypto.decrypt(AesCrypto.key, authToken);
                        JSONObject obj = new JSONObject(decryptResult);

                        userJSON = obj.getString("user");
                        userObject = new JSONObject(userJSON);
                        user.userId = userObject.getInt("user_id");
                        user.username = userObject.getString("username");
                        user.password = userObject.getString("password");
                        user.email = userObject.getString("email");
                        user.avatar = userObject.getString("avatar");
                        user.countryId = userObject.getInt("country_id");
                        user.stateId = userObject.getInt("state_id");
                        user.cityId = userObject.getInt("city_id");
                        user.occupationId = userObject.getInt("occupation_id");
                        user.occupationTitle = userObject.getString("occupationtitle");
                        user.uuid = userObject.getString("uuid");
                        user.isLocked = userObject.getInt("is_locked");
                        if (userObject.has("lock_reason")) {
                            user.lockReason = userObject.getString("lock_reason");
                        } else {
                            user.lockReason = "Not locked";
                        }
                        user.created = userObject.getString("created");
                        user.lastLogin = userObject.getString("lastlogin");

                        // The insert result only decides which message is logged. A value of 0 or
                        // less is logged as a failure, but the flow still goes on to the main
                        // screen.
                        long idOfInsertedLine = DatabaseHelper.getInstance(context).insertUser(user);
                        if (idOfInsertedLine > 0) {
                            Log.e("clinicaltreatment", "User added");
                        } else {
                            Log.e("clinicaltreatment", "Unable to add user");
                        }
                        if (userObject.has("subscription")) {
                            String subscriptionJSON = userObject.getString("subscription");
                            JSONObject subscriptionObject = new JSONObject(subscriptionJSON);

                            Record subscription = new Record();
                            subscription.id = subscriptionObject.getInt("subscription_id");
                            subscription.description = subscriptionObject.getString("date_start");
                            subscription.note = subscriptionObject.getString("date_end");
                            subscription.sectionId = subscriptionObject.getInt("days");
                            subscription.title = subscriptionObject.getString("price");
                            subscription.position = subscriptionObject.getInt("is_expired");
                            if(subscription.position == 0){
                                AppUtils.isDateChecked = true;
                            }
                            if (subscriptionObject.has("user_email")) {
                                subscription.code = subscriptionObject.getString("user_email");
                            }

                            DatabaseHelper.getInstance(context).insertSubscription(subscription);

                        }

                        Intent intent = new Intent(context, FullscreenActivity.class);
                        startActivity(intent);
                        finish();
                        // finish() does not end this method, so the analytics event is still
                        // logged after navigation has started.
                        AnalyticsHelper.logFirebaseEvent(context, null, "sign_up");
                    } else {
                        DialogHelper.showErrorDialog(context, errorMessage);
                        registerButton.setEnabled(true);
                        statusText.setText(errorMessage);


                    }
                } catch (Exception e) {
                    errorMessage = e.toString();
                    DialogHelper.showErrorDialog(context, errorMessage);
                    registerButton.setEnabled(true);
                    statusText.setText(errorMessage);
                }
            } else {
                DialogHelper.showErrorDialog(context, errorMessage);
                registerButton.setEnabled(true);
                statusText.setText(errorMessage);


            }
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The form is hidden while the request runs, and the status line shows progress in its
            // place.
            registrationContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Regestering user...");
            registerButton.setEnabled(false);

        }

    }

    /**
     * Asks /user/checkuser whether the Google account's email is already registered. A successful
     * reply stores the user and any subscription, then opens the main screen. Error code 1001
     * means the email is not registered, so the occupation and country lists from the reply are
     * loaded into the dropdowns and the registration form is shown. Any other failure shows the
     * retry button.
     */
    public class CheckUserTask extends AsyncTask<String, Void, String> {
        String errorMessage = "";
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> auth = new HashMap<String, String>();
                auth.put("user_email", strings[0]);
                auth.put("uuid", strings[1]);
                auth.put("device_details", strings[2]);
                auth.put("pushtoken", strings[3]);
                JSONObject obj = new JSONObject(auth);

                String encryptedAuth = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, obj.toString());

                //Sending request to server
                OkHttpClient client = PinnedHttpClient.getClient();
                FormBody formBody = new FormBody.Builder()
                        .add("auth_token", encryptedAuth)
                        .build();

                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/checkuser")
                        .post(formBody)
                        .build();

                Response response = null;

                response = client.newCall(request).execute();

                if (response != null) {
                    return response.body().string();
                }
            } catch (SSLHandshakeException e) {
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
                errorMessage = e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    boolean hasError = jsonResponse.getBoolean("error");
                    errorMessage = jsonResponse.getString("msg");
                    if (!hasError) {

                        User user = new User();
                        String userJSON = "";
                        JSONObject userObject = null;
                        String authToken = jsonResponse.getString("auth_token");


                        String decryptResult = AesCrypto.decrypt(AesCrypto.key, authToken);
                        JSONObject obj = new JSONObject(decryptResult);

                        userJSON = obj.getString("user");
                        userObject = new JSONObject(userJSON);
                        user.userId = userObject.getInt("user_id");
                        user.username = userObject.getString("username");
                        user.password = userObject.getString("password");
                        user.email = userObject.getString("email");
                        user.avatar = userObject.getString("avatar");
                        user.countryId = userObject.getInt("country_id");
                        user.stateId = userObject.getInt("state_id");
                        user.cityId = userObject.getInt("city_id");
                        user.occupationId = userObject.getInt("occupation_id");
                        user.occupationTitle = userObject.getString("occupationtitle");
                        user.uuid = userObject.getString("uuid");
                        user.isLocked = userObject.getInt("is_locked");
                        if (userObject.has("lock_reason")) {
                            user.lockReason = userObject.getString("lock_reason");
                        } else {
                            user.lockReason = "Not locked";
                        }
                        user.created = userObject.getString("created");
                        user.isTrialExpired = userObject.getInt("istrialexpired");
                        user.lastLogin = userObject.getString("lastlogin");


                        long idOfInsertedLine = DatabaseHelper.getInstance(context).insertUser(user);
                        if (idOfInsertedLine > 0) {
                            Log.e("clinicaltreatment", "User added");
                        } else {
                            Log.e("clinicaltreatment", "Unable to add user");
                        }
                        if (userObject.has("subscription")) {
                            String subscriptionJSON = userObject.getString("subscription");
                            JSONObject subscriptionObject = new JSONObject(subscriptionJSON);

                            Record subscription = new Record();
                            subscription.id = subscriptionObject.getInt("subscription_id");
                            subscription.description = subscriptionObject.getString("date_start");
                            subscription.note = subscriptionObject.getString("date_end");
                            subscription.sectionId = subscriptionObject.getInt("days");
                            subscription.title = subscriptionObject.getString("price");
                            subscription.position = subscriptionObject.getInt("is_expired");

                            if(subscription.position == 0){
                                AppUtils.isDateChecked = true;
                            }

                            if (subscriptionObject.has("user_email")) {
                                subscription.code = subscriptionObject.getString("user_email");
                            }
                            DatabaseHelper.getInstance(context).insertSubscription(subscription);

                        }

                        Intent intent = new Intent(context, FullscreenActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        int errorCode = jsonResponse.getInt("errorCode");
                        // 1001: user not registered yet, show the registration form
                        if (errorCode == 1001) {
                            // Both arrays are required in a 1001 reply. If either is missing, the
                            // catch shows an error and the retry button.
                            JSONArray occupationsArray = jsonResponse.getJSONArray("occupations");
                            JSONArray countriesArray = jsonResponse.getJSONArray("countries");

                            // A new list is built on every 1001 reply, so repeated retries do not
                            // add duplicate entries.
                            occupations = new ArrayList<>();
                            for(int i = 0; i < occupationsArray.length(); i ++){
                                JSONObject obj = occupationsArray.getJSONObject(i);
                                Category category = new Category();
                                category.id = obj.getInt("occupation_id");
                                category.name = obj.getString("name");

                                occupations.add(category);
                            }
                            GroupFilterAdapter occupationAdapter = new GroupFilterAdapter(context, R.layout.item_autocomplete_occupation, occupations);
                            occupationInput.setAdapter(occupationAdapter);
                            occupationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The selection comes from the adapter at the clicked
                                    // position, so it is correct even when the adapter is showing
                                    // a filtered subset rather than the full occupations list.
                                    selectedOccupation = (Category) parent.getItemAtPosition(position);
                                }
                            });

                            countries = new ArrayList<>();
                            for(int i = 0; i < countriesArray.length(); i ++){
                                JSONObject obj = countriesArray.getJSONObject(i);
                                // Each server country becomes a Procedure: id is the country id,
                                // name is the display name, description is iso2, unit is iso3 and
                                // code is phonecode.
                                Procedure country = new Procedure();
                                country.id = obj.getInt("id");
                                country.name = obj.getString("name");
                                country.description = obj.getString("iso2");
                                country.unit = obj.getString("iso3");
                                country.code = obj.getString("phonecode");

                                countries.add(country);
                            }

                            ItemFilterAdapter countryAdapter = new ItemFilterAdapter(context, R.layout.item_autocomplete_country, countries);

                            countryInput.setAdapter(countryAdapter);
                            countryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    selectedCountry = (Procedure)parent.getItemAtPosition(position);
                                }
                            });
                            // Replaces the login choices with the registration form. regEmailInput
                            // is filled with the Google email for display, but registerUser sends
                            // the email field and not this input.
                            registrationContainer.setVisibility(View.VISIBLE);

                            statusText.setText("Final Step");
                            defaultLoginContainer.setVisibility(View.GONE);
                            gmailLoginButton.setVisibility(View.GONE);
                            regEmailInput.setText(email);

                        } else {
                            DialogHelper.showErrorDialog(context, errorMessage);
                            retryButton.setVisibility(View.VISIBLE);
                            statusText.setText("Tap retry to check again");
                        }
                    }
                } catch (Exception e) {
                    Log.e("clinicaltreatment", "Post Execute" + e.toString());
                    errorMessage = e.toString();
                    // The dialog shows fixed text, while the exception text goes to the status
                    // line, and retry is offered.
                    DialogHelper.showErrorDialog(context, "An error occured while registrationr. Kindly try again");
                    retryButton.setVisibility(View.VISIBLE);
                    statusText.setText(errorMessage);
                }
            } else {
                // A null body means a network failure, so the message set in doInBackground is
                // shown and the user can retry.
                DialogHelper.showErrorDialog(context, errorMessage);
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }
            // Runs after every branch, so the spinner never stays visible once the check has
            // finished.
            progressBar.setVisibility(View.GONE);

        }

        /**
         * Hides retry while a check is in flight, so the button cannot start a second check at the
         * same time. Each failure path in onPostExecute shows it again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            retryButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText("Checking user details...");
        }

    }
}
