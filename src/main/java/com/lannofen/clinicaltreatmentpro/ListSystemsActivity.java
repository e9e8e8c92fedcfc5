/*
 * onCreate fetches the ContentDatabaseHelper and preferences first, because the background query
 * in loadSystems reads both. It then starts that query and, while AppUtils.isDateChecked is false,
 * a banner ad. The query runs on a worker thread, and its result becomes a SystemAdapter on the
 * main thread. A null result opens ClearDataActivity instead. onResume reloads the ad or hides the
 * banner each time the screen returns, so a change to the date flag shows up without recreating
 * the activity.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lannofen.clinicaltreatmentpro.Models.Chapter;
import com.lannofen.clinicaltreatmentpro.adapters.SystemAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

import transition.animation.screen.util.ScreenTransition;

/**
 * Top-level list of systems. Which query runs depends on preferences.isPediatric(), and tapping a
 * system opens ListDiseaseActivity.
 */
public class ListSystemsActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    SystemAdapter systemAdapter;
    ArrayList<Chapter> systems;
    ProgressBar progressBar;
    ContentDatabaseHelper database;
    AppPreferences2 preferences;

    // Firebase
    FirebaseUser currentUser;

    // Ads
    AdView adView;
    LinearLayout adContainer;

    public void loadSystems() {
        // Views are looked up here, so loadSystems must run after setContentView. onResume relies
        // on adView being set by this call.
        adContainer = findViewById(R.id.ll_adview);
        adView = findViewById(R.id.adView);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        progressBar = findViewById(R.id.progress_loading);

        // An anonymous AsyncTask on THREAD_POOL_EXECUTOR, so it runs without waiting for other
        // tasks on the serial executor.
        new AsyncTask<Void, Void, ArrayList<Chapter>>() {
            @Override
            protected ArrayList<Chapter> doInBackground(Void... params) {
                // When isPediatric() is true the full listSystems() result is shown; otherwise
                // listAdultSystems() is used.
                if(preferences.isPediatric()) {
                    systems = database.listSystems();
                } else {
                    systems = database.listAdultSystems();
                }

                // The check returns the same value either way. An empty list still reaches
                // onPostExecute and gives an empty adapter, while null leads to ClearDataActivity.
                if (systems != null) {
                    return systems;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Chapter> list) {
                super.onPostExecute(list);
                // Hidden before branching, so the spinner goes away for both outcomes.
                progressBar.setVisibility(View.GONE);
                if(list == null) {
                    // A null result sends the user to ClearDataActivity, and this screen stays on
                    // the back stack.
                    Intent clearDataIntent = new Intent(context, ClearDataActivity.class);
                    context.startActivity(clearDataIntent);
                } else {
                    systemAdapter = new SystemAdapter(context, list, new SystemAdapter.SystemClickListener() {
                        @Override
                        public void onSystemClick(Chapter system) {
                            // The tapped system's pediatric flag goes into the process-wide static
                            // AppUtils.pediatric before navigating.
                            AppUtils.pediatric = system.getPediatric();
                            Intent i = new Intent(context, ListDiseaseActivity.class);
                            // ListDiseaseActivity reads this as its "id" extra to choose which
                            // system's diseases to load.
                            i.putExtra("id", system.getId());
                            startActivity(i);
                            // Applied after startActivity, so the forward animation covers the
                            // switch to the disease list.
                            ScreenTransition.animateForward(context);
                        }
                    });
                }
                recyclerView.setAdapter(systemAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void loadAd() {
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_systems);

        getSupportActionBar().setTitle("Systems");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ScreenTransition.animateEnter(this);

        context =  this;
        database = ContentDatabaseHelper.getInstance(this);
        preferences = new AppPreferences2(context);

        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        loadSystems();

        // Load Ads
        if(!AppUtils.isDateChecked) {
            loadAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Load Ads
        if(!AppUtils.isDateChecked) {
            // Each resume, including the first one right after onCreate, issues a new AdRequest
            // while the flag is false.
            loadAd();
        } else if(AppUtils.isDateChecked) {
            // Hides the banner once the flag is true. adView was set in loadSystems during
            // onCreate, so it is not null here.
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed finishes the screen, and animateBack then applies the back transition.
        ScreenTransition.animateBack(context);
        return true;
    }
}
