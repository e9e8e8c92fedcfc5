/*
 * Shows the OSCE guide as three tabs: sections, search and bookmarks. The tabs appear once a local
 * copy of the bundled osceguide.db exists and reports version 1 or higher. onCreate checks the
 * version through OsceGuideDatabaseHelper. When the version is missing or below 1,
 * LoadDatabaseTask streams the asset into the app database folder on a pool thread, reporting
 * percent progress to a circular bar, and builds the tabs in onPostExecute only after a successful
 * copy. Otherwise onCreate logs a content-view event to both analytics services and builds the
 * tabs at once.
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

import com.google.android.material.tabs.TabLayout;
import com.lannofen.clinicaltreatmentpro.adapters.TabPagerAdapter;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
import com.lannofen.clinicaltreatmentpro.database.OsceGuideDatabaseHelper;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OscesectionsActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    ProgressBar progressBar;
    LinearLayout downloadContainer;
    TextView statusText;
    /**
     * Set to the activity in onCreate before the task starts; the inner task uses it for the
     * database path and asset access.
     */
    Context context;
    CircularProgressBar circularProgressBar;

    /**
     * set up view pager with tabs
     */
    public void setupViewPager(){
        // Must run on the main thread after setContentView. It is called either straight from
        // onCreate or from LoadDatabaseTask.onPostExecute once the copy has finished, so the
        // fragments never open the database before it is in place.
        progressBar = findViewById(R.id.progressbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // Tabs appear in the order the fragments are added, and setupWithViewPager takes each
        // tab's label from the title passed here.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.addFragment(SectionsFragment.newInstance(), "Sections");
        tabPagerAdapter.addFragment(SearchFragment.newInstance(), "Search");
        tabPagerAdapter.addFragment(BookmarksFragment.newInstance(), "Bookmark");
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oscesections);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Osce Guide");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        circularProgressBar = findViewById(R.id.circularProgressBar);
        downloadContainer = findViewById(R.id.container_download);
        statusText = findViewById(R.id.txt_status);

        // copy the bundled database when it is missing or outdated
        if(OsceGuideDatabaseHelper.getInstance(context).getDbVersion() != null) {
            if(OsceGuideDatabaseHelper.getInstance(context).getDbVersion().version < 1) {
                new LoadDatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            } else {
                AnalyticsHelper.logFirebaseEvent(context, null, "OSCEGuide");
                AnalyticsHelper.logFacebookEvent(context, "fb_mobile_content_view");
                setupViewPager();
                return;
            }
        }
        new LoadDatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class LoadDatabaseTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String databasePath = context.getDatabasePath("osceguide.db").toString();
            // The parent folder of the database path is created if it is missing, because
            // FileOutputStream cannot create the file inside a folder that does not exist.
            File dir = new File(getApplicationContext().getDatabasePath("osceguide.db").getParentFile().toString());
            if(!dir.exists())
                dir.mkdir();

            File destFile = new File(databasePath);
            InputStream sourceDatabase_ = null;
            OutputStream destinationDatabase_ = null;
            try {
                // The descriptor is opened only to read the asset's byte length for the
                // percentage, then closed before the asset is opened again as a stream.
                AssetFileDescriptor afd = getAssets().openFd("osceguide.db");
                long fileSize = afd.getLength();
                afd.close();
                sourceDatabase_ = context.getAssets().open("osceguide.db");
                destinationDatabase_ = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int length;
                long total = 0;
                while ((length = sourceDatabase_.read(buffer)) > 0) {
                    total += length;
                    // Percent is computed in long arithmetic before the int cast. For a 4096-byte
                    // asset, after two 1024-byte reads total is 2048, and 2048*100/4096 gives 50.
                    int result = (int) ((total * 100) / fileSize);
                    publishProgress(result);
                    destinationDatabase_.write(buffer, 0, length);
                }
                destinationDatabase_.flush();
                destinationDatabase_.close();
                sourceDatabase_.close();
                return "ok";
            } catch (IOException e) {
                Log.e("clinicaltreatment", e.toString());
            } finally {
                // Also closes the streams after a failed read or write; closing twice does nothing.
                try {
                    if (destinationDatabase_ != null) destinationDatabase_.close();
                    if (sourceDatabase_ != null) sourceDatabase_.close();
                } catch (IOException ignored) {
                }
            }
            // With "error", onPostExecute says the copy failed and never builds the tabs.
            return "error";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the exact string "ok" builds the tabs. On any other result the download
            // container stays visible with the failure message.
            if(s != null){
                if(s.equals("ok")){
                    circularProgressBar.setVisibility(View.GONE);
                    statusText.setText("wait...");
                    downloadContainer.setVisibility(View.GONE);
                    setupViewPager();
                } else {
                    circularProgressBar.setVisibility(View.GONE);
                    statusText.setText("Copying files failed.");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The maximum is set to 100 to match the 0 to 100 percent values published by
            // doInBackground.
            circularProgressBar.setProgressMax(100);
            circularProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the copy starts so the progress bar and status line are visible while
            // the background copy runs.
            downloadContainer.setVisibility(View.VISIBLE);
            circularProgressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Copying files...wait...");
        }
    }
}
