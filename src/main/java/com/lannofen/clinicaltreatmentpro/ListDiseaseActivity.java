/*
 * Lists the diseases of one system, chosen by the "id" int extra, and opens Treatment for a tapped
 * disease. onCreate must call setupViews before starting LoadDiseasesTask, because the task's
 * onPreExecute and onPostExecute use the progress bar and recycler view that setupViews finds. The
 * task reads the topics on a worker thread and builds the adapter back on the main thread. A
 * banner ad is loaded only while AppUtils.isDateChecked is false.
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
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.adapters.SystemDiseaseAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

import transition.animation.screen.util.ScreenTransition;

public class ListDiseaseActivity extends AppCompatActivity {

    Context context;

    RecyclerView recyclerView;
    SystemDiseaseAdapter diseaseAdapter;

    ProgressBar progressBar;

    ArrayList<Topic> diseases;
    User user;
    /**
     * Defaults to 0 when the starting intent carries no "id" extra.
     */
    int systemId;
    DatabaseHelper repository;
    ContentDatabaseHelper database;
    AppPreferences2 preferences;

    // Ads
    AdView adView;
    LinearLayout adContainer;

    public void setupViews() {
        progressBar = findViewById(R.id.progress_list_disease);
        adView = findViewById(R.id.adView);
        adContainer = findViewById(R.id.ll_adview);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void loadAd() {
        // adView is looked up again here, so loadAd does not depend on setupViews having stored
        // it.
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_disease);
        getSupportActionBar().setTitle("Disease");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        preferences = new AppPreferences2(context);
        systemId =  getIntent().getIntExtra("id",0);
        setupViews();

        // Plays this screen's enter animation. onSupportNavigateUp pairs it with animateBack.
        ScreenTransition.animateEnter(this);

        // Load Ads
        if(!AppUtils.isDateChecked) {
            loadAd();
        }
        new LoadDiseasesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Both database helpers are fetched and queried on a background thread. The results are also
     * kept in the diseases and user fields.
     */
    public class LoadDiseasesTask extends AsyncTask<Void, Void, ArrayList<Topic>> {

        @Override
        protected ArrayList<Topic> doInBackground(Void... params) {
            repository = DatabaseHelper.getInstance(context);
            database = ContentDatabaseHelper.getInstance(context);
            user = repository.getUser();
            diseases = database.listDiseasesBySystem(systemId);
            // A null list and an empty list both become null. In that case onPostExecute sets no
            // adapter and only hides the progress bar.
            if(diseases != null && diseases.size() > 0) {
                return diseases;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Topic> list) {
            super.onPostExecute(list);
            if(list != null) {
                diseaseAdapter = new SystemDiseaseAdapter(context, list, new SystemDiseaseAdapter.OnDiseaseClickListener() {
                    @Override
                    public void onDiseaseClick(Topic diseaseTopic) {
                        Intent intent = new Intent(context,Treatment.class);
                        // The whole Topic goes into the intent under "object", so Topic must be
                        // Serializable or Parcelable for putExtra to accept it.
                        intent.putExtra("object", diseaseTopic);
                        // Started through context, which is this activity, so no new-task flag is
                        // needed.
                        context.startActivity(intent);
                    }
                });
                recyclerView.setAdapter(diseaseAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Hidden whether or not a list came back, so the spinner goes away after every
            // completed load.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Back runs before the back animation is applied, so the transition plays as this screen
        // closes.
        ScreenTransition.animateBack(context);
        return true;
    }
}
