/*
 * Shows the stored user's profile and subscription. onCreate starts AccountTask, which reads the
 * user from DatabaseHelper off the main thread and fills the biodata views. If a user exists, it
 * looks for a locally stored subscription and either displays it or starts SubscriptionTask. That
 * task encrypts the user's email into an auth token, posts it through PinnedHttpClient, decrypts
 * the subscription from the reply, stores it locally and displays it, so later visits read it from
 * the database. displaySubscription also sets the static AppUtils.isDateChecked flag from the
 * expiry value.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.Models.Record;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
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

public class UseraccountActivity extends AppCompatActivity {
    LinearLayout biodataContainer, subscriptionContainer;
    TextView username, email, occupation, lastLogin, subscriptionResult;
    TextView dateStart, dateEnd, totalDays, subscriptionStatus;
    TextView price;
    Button changePasswordButton;
    ProgressBar progressMain, progressSubscription;
    Context context;
    /**
     * Assigned by AccountTask in the background.
     */
    User user;
    DatabaseHelper databaseHelper;

    public void initViews() {
        progressMain = (ProgressBar) findViewById(R.id.progress_main);
        progressSubscription = (ProgressBar) findViewById(R.id.progress_subscription);
        // Views For Biodata
        biodataContainer = (LinearLayout) findViewById(R.id.container_biodata);
        username = (TextView) findViewById(R.id.txt_username);
        email = (TextView) findViewById(R.id.txt_email);
        occupation = (TextView) findViewById(R.id.txt_occupation);
        lastLogin = (TextView) findViewById(R.id.txt_lastlogin);

        // Views For Subscription
        subscriptionContainer = (LinearLayout) findViewById(R.id.container_subscription);
        dateStart = (TextView) findViewById(R.id.txt_datestart);
        dateEnd = (TextView) findViewById(R.id.txt_dateend);
        totalDays = (TextView) findViewById(R.id.txt_totaldays);
        subscriptionResult = (TextView) findViewById(R.id.txt_subscription_result);
        subscriptionStatus = (TextView) findViewById(R.id.txt_subscription_status);
        price = (TextView) findViewById(R.id.txt_price);

        changePasswordButton = (Button) findViewById(R.id.btn_changepassword);

        // Open the change password screen
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangepasswordActivity.class);
                startActivity(intent);
                // This screen is finished, so returning from the change-password screen does not
                // come back here.
                finish();
            }
        });
    }

    /**
     * Reads a Record whose generic fields carry subscription data: description is the start date,
     * note the end date, sectionId the day count, title the price and position the expired flag.
     */
    public void displaySubscription(Record subscription) {
        dateStart.setText(subscription.description);
        dateEnd.setText(subscription.note);
        totalDays.setText(String.valueOf(subscription.sectionId));
        price.setText(subscription.title);
        String status;
        // A position of 1 shows a red "Expired" and clears AppUtils.isDateChecked; 0 or any other
        // value shows a green "Active" and sets it, which other code reading AppUtils sees.
        if (subscription.position == 1) {
            subscriptionStatus.setTextColor(Color.RED);
            AppUtils.isDateChecked = false;
            status = "Expired";
        } else {
            subscriptionStatus.setTextColor(Color.GREEN);
            AppUtils.isDateChecked = true;
            status = "Active";
        }
        subscriptionStatus.setText(status);
        subscriptionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraccount);
        // The action bar is checked for null before use, so a theme without one does not crash
        // here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Account Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        context = this;
        databaseHelper = DatabaseHelper.getInstance(this);
        // Views are looked up before the task starts, because its onPreExecute immediately changes
        // their visibility.
        initViews();
        new AccountTask().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();  // close this activity and return to preview activity (if there is any)
        return true;
    }

    public class AccountTask extends AsyncTask<Void, Void, User> {

        @Override
        protected User doInBackground(Void... params) {
            // The result is both kept in the user field and returned to onPostExecute.
            user = databaseHelper.getUser();

            return user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            biodataContainer.setVisibility(View.GONE);
            progressMain.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);

            // With no stored user, the biodata stays hidden, no subscription is fetched and only
            // the spinner is removed.
            if (user != null) {
                username.setText(user.username);
                email.setText(user.email);
                occupation.setText(user.occupationTitle);
                lastLogin.setText(user.lastLogin);
                biodataContainer.setVisibility(View.VISIBLE);

                // Check local database for active subscription
                // if available fetch from local database
                // else fetch from remote server
                Record subscription = databaseHelper.getSubscription();
                if (subscription == null) {
                    // fetch it from remote server
                    String[] params = {user.email};

                    // The email travels as params[0] into SubscriptionTask.doInBackground.
                    new SubscriptionTask().execute(params);
                } else
                    displaySubscription(subscription);
            }

            progressMain.setVisibility(View.GONE);
        }
    }


    public class SubscriptionTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and shown in onPostExecute; AsyncTask makes values written in the
         * background visible to the later UI callback.
         */
        String errorMessage = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("email", params[0]);
                JSONObject jsonObject = new JSONObject(map);
                String dataToEncrypt = jsonObject.toString();
                String authToken = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, dataToEncrypt);
                OkHttpClient client = PinnedHttpClient.getClient();
                FormBody formBody =
                        new FormBody.Builder()
                                .add("auth_token", authToken)
                                .build();
                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/subscription/getactivesubscription")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                if (response != null)
                    return response.body().string();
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
            // Returning null sends onPostExecute into its branch that displays errorMessage.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            subscriptionContainer.setVisibility(View.GONE);
            progressSubscription.setVisibility(View.VISIBLE);
            subscriptionResult.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The reply must hold error, msg and, when error is false, auth_token; when
                    // error is true no record is built and only the spinner is hidden.
                    boolean error = jsonObject.getBoolean("error");
                    String msg = jsonObject.getString("msg");
                    if (!error) {
                        String authToken = jsonObject.getString("auth_token");
                        // The decrypted token is JSON whose "subscription" value is itself a JSON
                        // string, hence the second parse below.
                        String subscription = AesCrypto.decrypt(AesCrypto.key, authToken);
                        JSONObject jsonSubscription = new JSONObject(subscription);
                        JSONObject object = new JSONObject(jsonSubscription.getString("subscription"));
                        // Fields are stored in the same Record slots that displaySubscription
                        // reads, with the subscription id in id and the email in code.
                        Record record = new Record();
                        record.id = object.getInt("subscription_id");
                        record.description = object.getString("date_start");
                        record.note = object.getString("date_end");
                        record.sectionId = object.getInt("days");
                        record.title = object.getString("price");
                        record.position = object.getInt("is_expired");
                        record.code = object.getString("user_email");
                        // insert record into local database
                        databaseHelper.insertSubscription(record);

                        displaySubscription(record);
                    }
                } catch (Exception ex) {
                    Log.e("clinicaltreatment", "Subscription: " + ex.toString());
                    errorMessage = ex.toString();
                    subscriptionResult.setVisibility(View.VISIBLE);
                    subscriptionResult.setText(errorMessage);
                }
            } else {
                Log.e("clinicaltreatment", "Subscription: " + errorMessage);
                subscriptionResult.setVisibility(View.VISIBLE);
                subscriptionResult.setText(errorMessage);
            }

            // The subscription spinner is hidden after every outcome, success or failure.
            progressSubscription.setVisibility(View.GONE);
        }
    }
}
