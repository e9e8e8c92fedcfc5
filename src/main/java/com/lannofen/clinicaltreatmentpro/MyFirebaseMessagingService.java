/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. onMessageReceived loads the
 * SQLCipher libraries, opens both database helpers and acts on the payload's code. "inbox" stores
 * the message in ContentDatabaseHelper and shows a notification, "subscriptionexpired" marks the
 * stored subscription expired, and "userlogout" deletes the stored subscriptions, users and app
 * details, then signs out of FirebaseAuth. onNewToken saves the new token in AppPreferences2 and,
 * when a user is stored locally, PushTokenTask posts it encrypted to the server.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lannofen.clinicaltreatmentpro.Models.PrescriptionItem;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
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

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    Context context;
    ContentDatabaseHelper inboxRepository;
    com.lannofen.clinicaltreatmentpro.database.AppPreferences2 userPrefs;
    com.lannofen.clinicaltreatmentpro.database.DatabaseHelper database;
    /**
     * Read from the local database in onNewToken; when it is null, the token is not uploaded.
     */
    User currentUser;
    /**
     * Called when a message is received.
     * Handles the data payload according to its "code".
     * @param remoteMessage a RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
         context = getApplicationContext();
         // The SQLCipher native libraries must be loaded before the encrypted database helpers are
         // used, and this service can run without any activity having started.
         SQLiteDatabase.loadLibs(context);
         database = com.lannofen.clinicaltreatmentpro.database.DatabaseHelper.getInstance(context);
         inboxRepository = ContentDatabaseHelper.getInstance(context);
         userPrefs = new com.lannofen.clinicaltreatmentpro.database.AppPreferences2(context);
        try {
            // The data map becomes JSON, so getString throws on a missing key. A message with no
            // code, or an inbox message missing its title, body or date, is only logged by the
            // catch below.
            JSONObject msgData = new JSONObject(remoteMessage.getData());
            // A code other than the three handled values is ignored.
            String code = msgData.getString("code");
            Log.e("clinicaltreatment","Code: " + code);
            if(code.equals("inbox")) {
                String title = msgData.getString("title");
                String body = msgData.getString("body");
                String date = msgData.getString("date");
                // weburl is optional and stored as null when it is absent.
                String webLink = msgData.has("weburl") ? msgData.getString("weburl") : null;
                PrescriptionItem inbox = new PrescriptionItem();

                inbox.title = title;
                inbox.body = body;
                inbox.webUrl = webLink;
                inbox.created = date;


                inboxRepository.addInboxMessage(inbox);
                NotificationHelper.getInstance(context).showNotification(title,body);
            }else if(code.equals("subscriptionexpired")){
                if(database != null){
                    database.setSubscriptionExpired();
                }

            }else if(code.equals("userlogout")){
                // Delete all the records when the user log out.
                database.deleteSubscriptions();
                database.deleteUsers();
                database.deleteAppDetails();
                // The local records are deleted first, and then the FirebaseAuth session is ended.
                FirebaseAuth.getInstance().signOut();


            }
        }catch (Exception e){

            Log.e("clinicaltreatment","Msg Received: " + e.toString());
        }
    }

    /**
     * Stores the new push token and sends it to the server for the signed-in user.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        context = getApplicationContext();
        userPrefs = new com.lannofen.clinicaltreatmentpro.database.AppPreferences2(context);
        // The token is stored before the user check, so LoginmainActivity can send it with the
        // next login even when nobody is signed in yet.
        userPrefs.setNotificationToken(token);
        Log.e("clinicaltreatment","Token updated");
        SQLiteDatabase.loadLibs(context);
        database = com.lannofen.clinicaltreatmentpro.database.DatabaseHelper.getInstance(context);
        currentUser = database.getUser();
        if(currentUser != null){
            // Arguments are positional: params[0] is the email and params[1] the token.
            new PushTokenTask().execute(currentUser.email,userPrefs.getNotificationToken());

        }
    }


    /**
     * Posts the refreshed push token; every outcome, success or failure, is only logged.
     */
    public class PushTokenTask extends AsyncTask<String, Void, String>{
        String errorMessage = "";

        @Override
        protected String doInBackground(String... params){
            String responseData = null;

            try{
                JSONObject obj;
                Map<String,String> dataMap = new HashMap<String, String>();
                dataMap.put("email",params[0]);
                dataMap.put("token",params[1]);
                obj = new JSONObject(dataMap);
                // Email and token travel as one AES-encrypted JSON string in the auth_token field,
                // the same wrapping the login request uses.
                String param = AesCrypto.encrypt(AesCrypto.key,AesCrypto.iv,obj.toString());
                OkHttpClient client = PinnedHttpClient.getClient();
                Response response = null;
                FormBody formBody = new FormBody.Builder()
                        .add("auth_token", param)
                        .build();
                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl +"/user/updatepushtoken")
                        .post(formBody)
                        .build();

                response = client.newCall(request).execute();
                if(response != null){
                    responseData = response.body().string();
                }
            }catch (SSLHandshakeException e){
                // The error texts match the login task, but here they only reach the log through
                // onPostExecute.
                Log.e("clinicaltreatment","Sending request" + e.toString());
                errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";

            }
            catch (UnknownHostException e){
                errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e("clinicaltreatment","Sending request" + e.toString());
            }
            catch (SocketTimeoutException e){
                Log.e("clinicaltreatment",e.toString());
                errorMessage = "Server does not responded with in the specific time. Kindly try again";
            }
            catch (Exception e){
                Log.e("clinicaltreatment",e.toString());
                errorMessage = e.toString();
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // A null result means the request failed and errorMessage says why. Only a reply with
            // error false logs its msg, and malformed JSON goes to the catch.
            if(result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    boolean error = response.getBoolean("error");
                    String msg = response.getString("msg");
                    if(!error){
                        Log.e("clinicaltreatment","UpdatePushNotification: " + msg);
                    }

                } catch (Exception e) {
                    Log.e("clinicaltreatment","UpdatePushNotification: " + e.toString());
                }

            }else{
                Log.e("clinicaltreatment","UpdatePushNotification: " + errorMessage);
            }
        }
    }
}
