/*
 * Checks interactions among drugs the user picks, using a drug-interaction database copied from
 * the app's assets when the helper has none. onCreate wires the autocomplete and calls setupViews
 * directly if DrugInteractionDbHelper already returns a database. Otherwise DatabaseCopyTask
 * copies the file with a progress display and calls setupViews only on success. The selected drugs
 * live in the helper, not in the views: picking, removing and clearing all write there, and
 * refreshChips redraws the chips from it. InteractionCheckTask then reads interactions from the
 * helper in the background and sorts them for display.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lannofen.clinicaltreatmentpro.Models.Label;
import com.lannofen.clinicaltreatmentpro.Models.Result;
import com.lannofen.clinicaltreatmentpro.Models.Subject;
import com.lannofen.clinicaltreatmentpro.adapters.InteractionAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.SearchableAdapter;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DrugInteractionDbHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class InteractioncheckerActivity extends AppCompatActivity {
//init views
AutoCompleteTextView drugInput;
TextInputLayout drugInputLayout;
ChipGroup chipGroup;
MaterialButton clearButton;
MaterialButton checkButton;
MaterialButton reportButton;
ProgressBar progressBar;
Context context;
MaterialTextView messageText;
LinearLayout downloadContainer;
CircularProgressBar downloadProgress;
TextView statusText;
SearchableAdapter drugAdapter;
LinearLayout buttonContainer;
LinearLayout notFoundContainer;
RecyclerView interactionsRecycler;
InteractionAdapter interactionsAdapter;
//ads
InterstitialAd interstitialAd;
    /**
     * ACTION_SENDTO with a mailto URI carries the recipient list and subject. When no app can
     * handle it, resolveActivity returns null and nothing happens.
     */
    public void sendEmail(String[] email,String subject){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }
    /**
     * Runs once the database is available. It relies on drugInput and drugInputLayout having been
     * found in onCreate. It empties the stored selection first, so each opening of the screen
     * starts with no drugs chosen.
     */
    public void setupViews(){
    //setup
        chipGroup = findViewById(R.id.chipgroup);
      drugInputLayout.setVisibility(View.VISIBLE);
        //clear previously selected drugs
        DrugInteractionDbHelper.getInstance(context).clearSelectedDrugs();
        drugInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              Subject subject =  (Subject) adapterView.getItemAtPosition(i);
                //check if already exist
                 Label label = new Label();
                 // Only the subject's id and name are kept. The lookup by id stops a drug from
                 // being stored twice; picking it again just redraws the chips and clears the
                 // input.
                 label.id  =subject.id;
                 label.text = subject.name;
                if (DrugInteractionDbHelper.getInstance(context).getSelectedDrug(label.id) == null){
                    DrugInteractionDbHelper.getInstance(context).insertSelectedDrug(label);
                }
                refreshChips();
                drugInput.setText("");

            }
        });
       buttonContainer = findViewById(R.id.container_buttons);
      clearButton = findViewById(R.id.btn_clear);
      // Clears the stored selection as well as the chips and hides the old results. refreshChips
      // then hides the button row because the list is now empty.
      clearButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              DrugInteractionDbHelper.getInstance(context).clearSelectedDrugs();
              interactionsRecycler.setVisibility(View.GONE);
              refreshChips();

          }
      });
      checkButton = findViewById(R.id.btn_check);
      checkButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              InputMethodManager imm;
              // Hiding the keyboard needs a focused view. If getCurrentFocus returns null, the
              // exception is logged and the check still starts.
              try {
                   imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

              }catch (Exception e){
                  Log.e("clinicaltreatment",e.toString());
              }
              // Each click creates a new task on the thread pool, so repeated clicks can run
              // checks in parallel.
              InteractionCheckTask interactionCheckTask = new InteractionCheckTask();
              interactionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

          }
      });
        progressBar = findViewById(R.id.progressbar);
        messageText = findViewById(R.id.txt_msg);
     notFoundContainer = findViewById(R.id.container_notfound);
     reportButton = findViewById(R.id.btn_reportinteraction);
    // Opens an email draft with a fixed recipient and subject. The button is shown only after a
    // check returns no results.
    reportButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String[] receiver = {"feedback@example.com"};
            sendEmail(
                    receiver,
                    "About new drug interaction research"
            );
        }
    });

      interactionsRecycler = findViewById(R.id.recyclerview_interactions);
      interactionsRecycler.setLayoutManager(new LinearLayoutManager(context));


        //ad
        loadInterstitialAd();
}

    /**
     * The interstitial is loaded whatever AppUtils.isDateChecked holds; the flag is consulted only
     * when showing it in onBackPressed. interstitialAd is set only on a successful load and stays
     * null after a failure.
     */
    public void loadInterstitialAd(){
        //load interstitial ad
        InterstitialAd.load(this,InterstitialAdManager.adUnitId, new AdRequest.Builder().build(),  new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }
                });

    }

    /**
     * Rebuilds every chip from the stored selection instead of patching the group, so the chips
     * always match what the helper holds. With no selection, the clear and check buttons are
     * hidden.
     */
    public void refreshChips(){
        chipGroup.removeAllViews();
        //fetch selected drugs
        ArrayList<Label> itemList = DrugInteractionDbHelper.getInstance(context).getSelectedDrugs();
        if(itemList!=null && itemList.size() > 0){
        //show buttons
        buttonContainer.setVisibility(View.VISIBLE);
        for (Label label : itemList) {
            // Inflate a new Chip
            View view = LayoutInflater.from(context).inflate(R.layout.item_chip,null);
            Chip chip = view.findViewById(R.id.chip);
                // Set the text and tag (value) for the Chip
                chip.setText(label.text);
                chip.setTag(label);
                // Set up the onCloseIconClickListener to remove the Chip
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      // Closing a chip deletes that drug by id and then redraws the whole group.
                      DrugInteractionDbHelper.getInstance(context).deleteSelectedDrug(label.id);
                      refreshChips();
                    }
                });
                // Add the Chip to the ChipGroup
                chipGroup.addView(chip);
            }

        }else {
            //hide buttons
            buttonContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactionchecker);

        //toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Interaction Checker");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

       context = this;

        // init views first
        downloadContainer = findViewById(R.id.container_download);
        downloadProgress = findViewById(R.id.circularProgressBar);
       statusText = findViewById(R.id.txt_status);
       drugInput = findViewById(R.id.autoctv_di_generic);
       drugInputLayout = findViewById(R.id.container_di_generic);
       ArrayList<Subject> drugList = new ArrayList<>();
       drugAdapter = new SearchableAdapter(context,R.layout.item_autocomplete_drug,drugList);
        drugInput.setAdapter(drugAdapter);

        // A non-null database lets setup run now. Otherwise DatabaseCopyTask must finish first,
        // because setupViews immediately reads and clears the stored selection.
        if(DrugInteractionDbHelper.getInstance(context).getDatabase() !=null){
            setupViews();
            AnalyticsHelper.logFirebaseEvent(this,null,"DrugInteraction");


        }else {
            // copy the bundled database from assets first
            DatabaseCopyTask databaseCopyTask = new DatabaseCopyTask();
            databaseCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Copies druginteraction.db from assets into the app's database directory. It reports percent
     * progress to the circular bar and returns "ok" or "error" to onPostExecute.
     */
    public class DatabaseCopyTask extends AsyncTask<Void, Integer, String> {

        /*
        Prior to the execution of the background calculations the method onPreExecute() is invoked on the UI-Thread before the background computation starts.
        */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show gui
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Copying files...wait...");

        }

        /*
       On completion of the background calculation the method onPostExecute() is invoked on the UI-thread. The calculation result is passed to this method as parameter.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Update the UI
            if(result!=null && result.equals("ok")){
              // Only "ok" continues. On "error" the status line says the copy failed and
              // setupViews never runs.
              downloadProgress.setVisibility(View.GONE);
              statusText.setText("wait...");
              downloadContainer.setVisibility(View.GONE);
              // opens the copied file
              DrugInteractionDbHelper.getInstance(context).getDatabase();
              setupViews();
          } else {
              downloadProgress.setVisibility(View.GONE);
              statusText.setText("Copying files failed.");
          }
        }

        @Override
        protected void onProgressUpdate(Integer... i) {
            super.onProgressUpdate(i);

            // The bar's maximum is 100, so each percentage from doInBackground maps onto it
            // directly.
            downloadProgress.setProgressMax(100f);
            downloadProgress.setProgress(i[0]);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String path = context.getDatabasePath("druginteraction.db").toString();

            //make dir
            File dbfile = new File(getApplicationContext().getDatabasePath("druginteraction.db").getParentFile().toString());
            // The parent directory of the database path is created if it is missing, because
            // FileOutputStream does not create directories.
            if(!dbfile.exists()){
                dbfile.mkdir();
            }

            File outFile = new File(path);

            InputStream is = null;
            OutputStream myOutput = null;
            try {
                // The asset's length is read once through its file descriptor and later turns
                // bytes copied into a percentage. If opening it fails, the catch returns "error".
                AssetFileDescriptor afd = getAssets().openFd("druginteraction.db");
                long length = afd.getLength();
                afd.close();
                is = context.getAssets().open("druginteraction.db");
                myOutput = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int bytesRead;
                long total = 0;
                while ((bytesRead = is.read(buffer)) > 0) {
                    total += bytesRead;
                    // The percentage is total*100/length after each chunk of up to 1024 bytes: for
                    // a 4096-byte asset the first read reports 25 and the last reports 100.
                    // Multiplying in long before dividing keeps integer division from rounding
                    // every step down to 0.
                    publishProgress((int) ((total * 100)/length));
                    myOutput.write(buffer, 0, bytesRead);
                }

                //Close the streams
                myOutput.flush();
                myOutput.close();
                is.close();
                return "ok";
            } catch (IOException e) {
                Log.e("clinicaltreatment",e.toString());
                return "error";
            } finally {
                // Also closes the streams after a failed read or write; closing twice does nothing.
                try {
                    if (myOutput != null) myOutput.close();
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
            }

        }
    }

    /**
     * Shows the spinner and the "Analyzing..." text, fetches every interaction the helper returns
     * on a background thread, then sorts and lists them.
     */
    public class InteractionCheckTask extends AsyncTask<Void,Void, ArrayList<Result>> {

        /*
        Prior to the execution of the background calculations the method onPreExecute() is invoked on the UI-Thread before the background computation starts.
        */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show gui
            reportButton.setVisibility(View.GONE);
            interactionsRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("Analyzing...");
        }

        /*
       On completion of the background calculation the method onPostExecute() is invoked on the UI-thread. The calculation result is passed to this method as parameter.
         */
        @Override
        protected void onPostExecute(ArrayList<Result> results) {
            super.onPostExecute(results);

                if(results!=null){
                    // Results are sorted by Result's own natural order. A non-null empty list
                    // produces an empty list view; only null brings up the not-found message and
                    // the report button.
                    Collections.sort(results);
                    //set adapter
                    interactionsAdapter = new InteractionAdapter(context,results);
                    interactionsRecycler.setAdapter(interactionsAdapter);
                    interactionsRecycler.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);

                }else {
                    //not found
                    interactionsRecycler.setVisibility(View.GONE);

                    messageText.setText(R.string.interactionnotfound);
                    reportButton.setVisibility(View.VISIBLE);
                }

            // The spinner is hidden on both paths.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected ArrayList<Result> doInBackground(Void... voids) {
           ArrayList<Result> results = DrugInteractionDbHelper.getInstance(context).getAllInteractions();
            return results;
        }
    }


    /**
     * The ad appears after back navigation starts, and only when AppUtils.isDateChecked is false
     * and an interstitial has loaded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(!AppUtils.isDateChecked){
        //ad
        if(interstitialAd!=null){
            // show interstitial ad
            interstitialAd.show(this);

        }

        }

    }
}
