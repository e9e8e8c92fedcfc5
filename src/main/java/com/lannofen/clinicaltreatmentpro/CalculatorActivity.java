package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lannofen.clinicaltreatmentpro.adapters.TabPagerAdapter2;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper2;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Calculators with three tabs: categories, all and bookmarks. The first time it opens, it copies
 * the bundled calc_v4.db out of assets before building the tabs.
 */
public class CalculatorActivity extends AppCompatActivity {

    Context context;
    CircularProgressBar circularProgressBar;
    LinearLayout downloadContainer;
    TextView statusText;

    public void setupTabs() {
        TabPagerAdapter2 pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        pagerAdapter.addFragment(CalcCategoryFragment.newInstance(), "Category");
        pagerAdapter.addFragment(CalcAllFragment.newInstance(), "All");
        pagerAdapter.addFragment(CalcBookmarkFragment.newInstance(), "Bookmark");
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Calculators");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        circularProgressBar = findViewById(R.id.circularProgressBar);
        downloadContainer = findViewById(R.id.container_download);
        statusText = findViewById(R.id.txt_status);

        // copy the bundled calc_v4.db first if it is not available yet
        if (DatabaseHelper2.getInstance(context).getDbVersion() != null) {
            setupTabs();
        } else {
            new CopyDatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Copies the calc_v4.db asset into the app's database path and reports percent progress.
     */
    public class CopyDatabaseTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadContainer.setVisibility(View.VISIBLE);
            statusText.setText("Copying files...wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            File file = context.getDatabasePath("calc_v4.db");
            file.getParentFile().mkdirs();
            try (InputStream input = getAssets().open("calc_v4.db"); OutputStream output = new FileOutputStream(file)) {
                long fileSize = getAssets().openFd("calc_v4.db").getLength();
                byte[] buffer = new byte[1024];
                long total = 0;
                int length;
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                    total += length;
                    publishProgress((int) (100L * total / fileSize));
                }
                return "ok";
            } catch (IOException e) {
                Log.e("clinicaltreatment", e.toString());
                return "error";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            circularProgressBar.setProgressMax(100f);
            circularProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ("ok".equals(result)) {
                downloadContainer.setVisibility(View.GONE);
                setupTabs();
            }
        }
    }
}
