/*
 * Startup screen that loads configuration from a native library into shared static fields. It then
 * sends the user to an intro screen, or runs a chain of background tasks that ends at the home
 * screen. Each task starts the next one from onPostExecute, in this order: fetch app details, save
 * them, copy the bundled database, load data. Tasks jump into this chain at different points,
 * depending on whether app details are already stored and what content database version is
 * recorded. Later tasks read state left by earlier ones: appContext, preferences, rootBeerChecker
 * and the appDetails field. bindViews must run before any task's UI callbacks touch the views.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lannofen.clinicaltreatmentpro.Models.AppDetails;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.DialogHelper;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.scottyab.rootbeer.RootBeer;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.FormBody;
import okhttp3.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class FullscreenActivity extends AppCompatActivity {
    LinearLayout downloadContainer;
    LinearLayout mainContainer;
    TextView messageText;
    ProgressBar progressBar;
    CircularProgressBar progressCircle;
    Button retryButton;
    /**
     * Holds this activity, set in onCreate; the tasks and static helpers use it as their Context.
     */
    static Context appContext;
    /**
     * Filled only by FetchAppDetailsTask and read by SaveAppDetailsTask; InitConfigTask declares a
     * local of the same name, so this field is not set on that path.
     */
    AppDetails appDetails;
    RootBeer rootBeerChecker;

    AppPreferences2 preferences;

    /**
     * These native methods resolve only after System.loadLibrary in InitConfigTask; calling one
     * earlier throws UnsatisfiedLinkError.
     */
    public native String getDbPassPostFix();

    public native String getBaseUrl();

    public native String getApiVersion();

    public native String getHostName();

    public native String getReqAes();

    public native String getBase64PublicKey();

    /**
     * Must run on the UI thread after setContentView. The retry button always restarts the chain
     * from fetching app details, whichever task failed.
     */
    public void bindViews(){

        //main status
        downloadContainer=(LinearLayout)findViewById(R.id.container_download);
        progressCircle=(CircularProgressBar)findViewById(R.id.circularProgressBar);

        mainContainer=(LinearLayout)findViewById(R.id.container);
        messageText=(TextView) findViewById(R.id.txt_msg);
        progressBar=(ProgressBar) findViewById(R.id.progress_main);


        //buttons
        retryButton=(Button)findViewById(R.id.btn_httprequest_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FetchAppDetailsTask().execute();
            }
        });
    }

    /**
     * Exchanges the first and last characters, e.g. "abcd" gives "dbca"; a one-character string
     * comes back unchanged, and an empty string throws StringIndexOutOfBoundsException at
     * charAt(0).
     */
    public String swapEdgeChars(String str){
        StringBuilder strB=new StringBuilder(str);
        char bgn=strB.charAt(0);
        char end=strB.charAt(strB.length()-1);
        strB.setCharAt(0,end);
        strB.setCharAt(strB.length()-1,bgn);

        return  strB.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        // Stores the activity before the task starts, because doInBackground builds its helpers
        // from appContext.
        appContext=this;

        // onCreate returns at once; views are bound later, in the task's onPostExecute.
        new InitConfigTask().execute();

    }

    public class InitConfigTask extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... voids) {
            rootBeerChecker=new RootBeer(appContext);
            preferences=new AppPreferences2(appContext);
            // Loads the native library on the background thread; this must come before every
            // native call below.
            System.loadLibrary("hello-jni");
            // The native value is reversed character by character, e.g. "abc" becomes "cba",
            // before being stored as the default key.
            String reversedAes=new StringBuilder(getDbPassPostFix()).reverse().toString();
            AppUtils.defaultKey=reversedAes;
            // HowToBuyActivity passes this value to its purchase signature check.
            AppUtils.lastValue=getBase64PublicKey();
            AppUtils.baseUrl=getBaseUrl();
            PinnedHttpClient.primaryUrl=getBaseUrl();
            PinnedHttpClient.secondaryUrl=getApiVersion();
            PinnedHttpClient.host=getHostName();



            // The request key is the reversed native string followed by the literal, with the
            // literal's first and last characters exchanged; FetchAppDetailsTask decrypts the auth
            // token with it.
            AesCrypto.key=new StringBuilder(getReqAes()).reverse().toString()+swapEdgeChars("KEY_PART");
            AesCrypto.iv="YOUR_AES_IV_HERE";
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Views are bound here on the UI thread, so the onPreExecute of every later task finds
            // them set.
            bindViews();

            // Finishing after starting the intro keeps this screen out of the back stack.
            if(!preferences.isIntroShown()){

                Intent intent=new Intent(appContext,IntroActivity.class);
                startActivity(intent);
                finish();

            }else{

                DatabaseHelper dbHelper=DatabaseHelper.getInstance(appContext);
                AppDetails appDetails=dbHelper.getAppDetails();


                // No stored details: fetch them from the server, which then also saves them and
                // copies the database.
                if(appDetails==null){
                    new FetchAppDetailsTask().execute();
                }else{
                    ContentDatabaseHelper contentDbHelper=ContentDatabaseHelper.getInstance(appContext);
                    int dbVersion=contentDbHelper.readDatabaseVersion();

                    // A recorded version below 1 makes the chain copy the bundled database asset
                    // before loading data.
                    if(dbVersion<1){
                        new CopyDatabaseTask().execute();
                    }else{
                        new LoadDataTask().execute();
                    }
                }
            }
        }
    }

    /**
     * errorMessage is written on the background thread and read in onPostExecute; a null result
     * means it holds the reason for the failure.
     */
    public class FetchAppDetailsTask extends AsyncTask<Void,Void,String>{
        String errorMessage="";
        @Override
        protected String doInBackground(Void... voids) {
            // The VPN check and then the root check run before any network request; either one
            // sets the message and skips the request.
            if(AppUtils.isVpnActive()){
                errorMessage="Kindly close any VPN/Proxy service and try again";
            }else{
                boolean isDeviceRooted=rootBeerChecker.isRooted();

                if(isDeviceRooted){
                    errorMessage="Rooted devices are not supported";
                }else{
                    try{

                        OkHttpClient client = PinnedHttpClient.getClient();


                        // The POST carries an empty form body.
                        FormBody requestBody = new FormBody.Builder()
                                .build();

                        // The URL joins the two native-provided parts with the endpoint path.
                        Request request = new Request.Builder()
                                .url(PinnedHttpClient.primaryUrl+PinnedHttpClient.secondaryUrl+"/user/getappdetails")
                                .post(requestBody)
                                .build();

                        Response response = client.newCall(request).execute();


                        // The body is returned whatever the HTTP status; onPostExecute decides
                        // from its "error" field.
                        if (response != null) {

                            String body = response.body().string();
                            return body;
                        }


                    }

                    catch (SSLHandshakeException ex){
                        // A TLS handshake failure is shown to the user as a device clock problem.
                        // The specific catches come before the generic one, which shows the raw
                        // exception text.
                        Log.e("clinicaltreatment","Sending request"+ex.toString());
                        errorMessage="Incorrect date and time of your device. Kindly update it in settings";
                    }
                    catch(UnknownHostException ex){


                        errorMessage="Unable to proceed due to server down or poor internet connection. Kindly try again";
                        Log.e("clinicaltreatment","Sending request"+ex.toString());

                    }catch(SocketTimeoutException ex){

                        Log.e("clinicaltreatment",ex.toString());
                        errorMessage="Unable to proceed due to server down or poor internet connection. Kindly try again";
                    }
                    catch (Exception ex){

                        Log.e("clinicaltreatment",ex.toString());
                        errorMessage=ex.toString();
                    }

                }
            }

            // Reached after any check or request failure.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            String response=null;
            if(s!=null){

                try{

                    JSONObject jObj=new JSONObject(s);

                    // Both keys are required; a missing one throws and lands in the catch below,
                    // which shows the exception text.
                    boolean isError=jObj.getBoolean("error");
                    errorMessage=jObj.getString("msg");

                    if(!isError){

                        messageText.setText("Configuring app...kindly wait for a moment");

                        String encryptedAuthToken=jObj.getString("auth_token");

                        // The token is decrypted with the key built in InitConfigTask; the
                        // plaintext is JSON whose "data" string is itself JSON, hence the two
                        // parses.
                        String decryptedToken=AesCrypto.decrypt(AesCrypto.key,encryptedAuthToken);


                        JSONObject jObjToken=new JSONObject(decryptedToken);

                        response=jObjToken.getString("data");

                        JSONObject jObjData=new JSONObject(response);


                        String appKey=jObjData.getString("app_key");
                        String appSalt=jObjData.getString("app_salt");
                        String appCipher=jObjData.getString("app_cifer");


                        // Fixed suffixes are appended before storing, so these preference values
                        // differ from the raw values kept in appDetails below. SaveAppDetailsTask
                        // reads the passphrase back from preferences.
                        preferences.setEncryptedString(AppPreferences2.encKey,appKey+"90L");
                        preferences.setEncryptedString(AppPreferences2.encIv,appSalt+"90jgY");
                        preferences.setEncryptedString(AppPreferences2.dbPassphraseKey,appCipher+"@123"+AppUtils.defaultKey);

                        appDetails=new AppDetails();

                        appDetails.id=jObjData.getInt("appdetails_id");
                        appDetails.bannerText=jObjData.getString("bannertext");
                        appDetails.versionApp=jObjData.getInt("version_app");
                        appDetails.versionDb=jObjData.getInt("version_db");
                        appDetails.paidCountries=jObjData.getString("paidcountries");
                        appDetails.trialDays=jObjData.getInt("trialdays");
                        appDetails.whatsapp=jObjData.getString("whatsapp");
                        appDetails.bankDetails=jObjData.getString("bankdetails");

                        appDetails.appKey=appKey;
                        appDetails.appSalt=appSalt;
                        appDetails.appCipher=appCipher;

                        // The update time is stored as epoch milliseconds in string form.
                        long timestamp = System.currentTimeMillis();
                        appDetails.updated=String.valueOf(timestamp);



                        // Writes the details gathered above; it reads the appDetails field, not a
                        // parameter.
                        new SaveAppDetailsTask().execute();

                    }else{

                        // The server reported an error; its "msg" text is shown and retry is
                        // offered.
                        Log.e("clinicaltreatment","error: "+errorMessage);
                        DialogHelper.showErrorDialog(appContext,errorMessage);
                        messageText.setText("");
                        retryButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                    }


                }catch(Exception ex){
                    // Also catches decryption failures and the JSON errors raised by the parses
                    // above.
                    errorMessage=ex.toString();


                    DialogHelper.showErrorDialog(appContext,errorMessage);
                    messageText.setText("");
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }


            }
            else{

                Log.e("clinicaltreatment","Null Response");
                // errorMessage was set by whichever check or catch ended doInBackground.
                Log.e("clinicaltreatment",errorMessage);
                messageText.setText("");

                DialogHelper.showErrorDialog(appContext,errorMessage);

                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the status view and hides retry while the request runs.
            downloadContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("Getting app details...");
            retryButton.setVisibility(View.GONE);

        }
    }

    //save
    public class SaveAppDetailsTask extends AsyncTask<Void,Void,String> {
        /**
         * Kept as a field so onPostExecute can close the database on failure.
         */
        DatabaseHelper dataStore;

        @Override
        protected String doInBackground(Void... voids) {

            dataStore = DatabaseHelper.getInstance(appContext);

            // With no fetched details nothing is written, and the null result takes the error
            // path.
            if(appDetails!=null){

                dataStore.resetDatabase(appContext,
                        preferences.getEncryptedString(AppPreferences2.dbPassphraseKey), appDetails);
            }else{
                return null;
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only "ok" continues to the asset copy; the database is closed on the failure path
            // only.
            if (s != null && s.equals("ok")) {
                new CopyDatabaseTask().execute();
            } else {
                DialogHelper.showErrorDialog(appContext, "Unable to save app datails. Kindly try again.");
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                dataStore.closeDatabase();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            messageText.setText("Saving app details...");
            retryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the bundled database asset into the app's database directory, publishing progress as
     * a percentage.
     */
    public class CopyDatabaseTask extends AsyncTask<Void,Integer,String>{

        @Override
        protected String doInBackground(Void... voids) {
            String outFile="";

            // The destination path matches the name LoadDataTask later checks with databaseExists.
            outFile = appContext.getDatabasePath("ct_v5.db").toString();

            InputStream input = null;
            OutputStream output = null;
            try {
                File f = new File(outFile);

                // The descriptor is used only to learn the asset's length for the percentage.
                // openFd throws for assets stored compressed in the package, which sends the copy
                // down the IOException branch.
                AssetFileDescriptor assetFileDescriptor= getAssets().openFd("ct_v5.db");
                long total = assetFileDescriptor.getLength();
                assetFileDescriptor.close();

                long copied=0;

                input = appContext.getAssets().open("ct_v5.db");
                output = new FileOutputStream(f);

                byte[] buffer = new byte[1024];
                int length;

                // The loop ends when read returns -1 at end of stream. An empty asset never enters
                // it, so the division below cannot hit a zero total.
                while((length=input.read(buffer))>0){
                    copied+=length;
                    // The multiplication is done in long. For example, with a total of 4096 bytes,
                    // after three 1024-byte reads copied is 3072, so 3072*100/4096 gives 75.
                    int percent =(int) (copied * 100 / total);
                    publishProgress(percent);
                    output.write(buffer,0,length);
                }

                output.flush();
                output.close();
                input.close();

                return "ok";
            } catch (IOException e) {
                Log.e("clinicaltreatment",e.toString());
                return "error";
            } finally {
                // Also closes the streams after a failed read or write; closing twice does nothing.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null && s.equals("ok")){

                //load data
                new LoadDataTask().execute();

            }else{
                // onPreExecute hid the main container, so it is shown again before the error and
                // retry button appear.
                downloadContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                DialogHelper.showErrorDialog(appContext,"Unable to copy the database. Kindly try again.");
                messageText.setText("");
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The maximum of 100 matches the 0 to 100 percentage from doInBackground.
            progressCircle.setProgressMax(100);
            progressCircle.setProgress(values[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mainContainer.setVisibility(View.GONE);
            downloadContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts ads, records whether a subscription is stored, then repeats the device checks and
     * opens the home screen.
     */
    class LoadDataTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // The completion listener is empty, so the task does not wait for ads initialization
            // to finish.
            MobileAds.initialize(appContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(appContext);
            // A stored subscription sets the same AppUtils flag that a completed purchase sets in
            // HowToBuyActivity.
            if (dbHelper.getSubscription() != null) {
                AppUtils.isDateChecked=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // These checks are repeated because this task also runs when stored details skipped
            // FetchAppDetailsTask and its checks. A failure here only shows a dialog.
            if (AppUtils.isVpnActive()) {
                //vpn found
                DialogHelper.showErrorDialog(appContext, "Kindly close any VPN/Proxy service and try again");
            } else {

                boolean isDeviceRooted = rootBeerChecker.isRooted();

                if (isDeviceRooted) {

                    DialogHelper.showErrorDialog(appContext, "Unable to open the app due to a rooted device");

                } else {
                    // Looks for the file name that CopyDatabaseTask writes; finishing keeps this
                    // screen out of the back stack.
                    if (AppUtils.databaseExists(appContext, "ct_v5.db")) {

                        Intent intent = new Intent(appContext, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        DialogHelper.showErrorDialog(appContext, "Unable to start application due to database inexistance. Kindly report the problem to the auther");
                    }
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mainContainer.setVisibility(View.VISIBLE);
            downloadContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            messageText.setText("Loading data...");
            retryButton.setVisibility(View.GONE);
        }


    }
}
