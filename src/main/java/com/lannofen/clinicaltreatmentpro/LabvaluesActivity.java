/*
 * Shows lab values in four tabs, after first making sure the labvalues database exists on the
 * device. onCreate asks LabValuesDatabaseHelper for its version. If there is one, setupTabs runs
 * at once. Otherwise CopyDatabaseTask copies the bundled asset into the app's database folder off
 * the main thread, reports percent progress to a circular bar, and calls setupTabs when the copy
 * returns "ok". setupTabs also starts loading an interstitial ad, which onBackPressed shows only
 * while AppUtils.isDateChecked is false.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.lannofen.clinicaltreatmentpro.adapters.LabValuesPagerAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.LabValuesDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LabvaluesActivity extends AppCompatActivity {

    Context context;
    ProgressBar progressBar;
    CircularProgressBar circularProgressBar;
    LinearLayout downloadContainer;
    TextView statusText;
    LabValuesPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Stays null until the load callback delivers an ad. A failed load leaves it null, so Back
     * shows nothing.
     */
    InterstitialAd interstitialAd;


    public void setupTabs() {
        // Tab positions follow the addFragment order: System, Labs, Find, Bookmark.
        pagerAdapter = new LabValuesPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(LabValuesListFragment.newInstance(),"System");
        pagerAdapter.addFragment(LabValuesDocumentFragment.newInstance(),"Labs");
        pagerAdapter.addFragment(LabValuesSearchFragment.newInstance(),"Find");
        pagerAdapter.addFragment(LabValuesBookmarkFragment.newInstance(),"Bookmark");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Loading starts only once the tabs exist, so on a first run the ad is requested after the
        // copy finishes.
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        InterstitialAd.load(this, InterstitialAdManager.adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first, so the activity is already finishing when the ad is
        // shown over it.
        super.onBackPressed();
        if (!AppUtils.isDateChecked) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labvalues);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Lab Values");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        progressBar = findViewById(R.id.progressbar);
        circularProgressBar = findViewById(R.id.circularProgressBar);
        downloadContainer = findViewById(R.id.container_download);
        statusText = findViewById(R.id.txt_status);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        // Copy the bundled labvalues.db first if it is not available yet
        LabValuesDatabaseHelper database = LabValuesDatabaseHelper.getInstance(context);
        // A non-null version means the database is already in place. Null sends control to the
        // copy task.
        if(database.getDbVersion() != null) {
            setupTabs();
        } else {
            // THREAD_POOL_EXECUTOR lets the copy run alongside other AsyncTasks instead of queuing
            // behind them on the serial executor.
            new CopyDatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class CopyDatabaseTask extends AsyncTask<Void,Integer, String> {

        @Override
        protected String doInBackground(Void... params) {

            String outFileName = context.getDatabasePath("labvalues.db").toString();
            File f = new File(getApplicationContext().getDatabasePath("labvalues.db").getParentFile().toString());
            if (!f.exists()) {
                // mkdir creates only the last folder level, so the parent of the database
                // directory must already exist.
                f.mkdir();
            }
            File file = new File(outFileName);
            InputStream myInput = null;
            OutputStream myOutput = null;
            try {
                long fileSize = 0;
                // openFd gives the asset's byte length, which is used as the denominator for the
                // percent. The descriptor is closed before the asset is opened again as a stream.
                AssetFileDescriptor afd = getAssets().openFd("labvalues.db");
                fileSize =  afd.getLength();
                afd.close();

                myInput = context.getAssets().open("labvalues.db");

                myOutput = new FileOutputStream(file);

                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                long currentSize  = 0;

                // read returns -1 at the end of the stream, which ends the loop. Each chunk is at
                // most 1024 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    currentSize += length;
                    // 100L keeps the multiplication in long arithmetic before the cast. For a
                    // 10,240-byte asset, the first 1024-byte chunk gives 100 * 1024 / 10240 = 10,
                    // and the last chunk gives 100.
                    int progress = (int) (100L * currentSize / fileSize);
                    // publishProgress hands the value to onProgressUpdate on the main thread. It
                    // is sent before the chunk is written.
                    publishProgress(progress);
                    myOutput.write(buffer, 0, length);
                }

                //Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();

            } catch (IOException e) {
                Log.e("clinicaltreatment", e.toString());
                // Any IOException while opening, reading or writing ends the task with "error".
                return "error";
            } finally {
                // Also closes the streams after a failed read or write; closing twice does nothing.
                try {
                    if (myOutput != null) myOutput.close();
                    if (myInput != null) myInput.close();
                } catch (IOException ignored) {
                }
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The tabs are built only for "ok". For "error" the progress goes and the status line
            // says the copy failed.
            if(result != null) {
                if(result.equals("ok")) {
                    circularProgressBar.setVisibility(View.GONE);
                    statusText.setText("wait...");
                    downloadContainer.setVisibility(View.GONE);
                    setupTabs();
                } else {
                    circularProgressBar.setVisibility(View.GONE);
                    statusText.setText("Copying files failed.");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The maximum is set to 100 on every update, so the percent values map onto a full
            // circle.
            circularProgressBar.setProgressMax(100f);
            circularProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress UI is visible from
            // the first published value.
            downloadContainer.setVisibility(View.VISIBLE);
            circularProgressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Copying files...wait...");
        }
    }

}
