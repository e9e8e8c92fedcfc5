/*
 * Searches FDA products by drug name as the user types and lists the matches. A text change of
 * three or more characters cancels any running query and starts a new background task that asks
 * ContentDatabaseHelper for matches. Its result either fills the RecyclerView and hides the native
 * ad card, or shows the no-result text and requests the banner again. onCreate binds the no-result
 * text and the scroll view before setupSearch, because the text listener and the task callbacks
 * both use them.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lannofen.clinicaltreatmentpro.adapters.FdaProductAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;
import com.lannofen.clinicaltreatmentpro.Models.FdaProduct;

import java.util.ArrayList;

public class FdaBrandSearchActivity extends AppCompatActivity {

    Context context;
    RecyclerView resultsView;

    EditText searchInput;
    CardView nativeAdCard;
    ContentDatabaseHelper repository;
    AppPreferences2 localStore;
    FdaProductAdapter resultsAdapter;
    /**
     * Written on the background thread in doInBackground; the screen uses the list passed to
     * onPostExecute instead.
     */
    ArrayList<FdaProduct> results;
    ProgressBar progressBar;
    /**
     * Only the latest task is kept, and each qualifying text change replaces it.
     */
    SearchTask searchTask;
    InterstitialAdManager adHelper;
    TextView noResultText;
    NestedScrollView resultsScroll;

    public void setupSearch() {
        // This first task is never executed and stays pending; it only makes searchTask non-null
        // before any typing.
        searchTask = new SearchTask();
        resultsView = (RecyclerView) findViewById(R.id.recycler_view);
        resultsView.setLayoutManager(new LinearLayoutManager(context));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchInput = (EditText) findViewById(R.id.txt_search);

       nativeAdCard = (CardView) findViewById(R.id.card_nativead);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Queries start only at three or more characters. Shorter input cancels the running
                // query, shows the no-result text and requests the banner again.
                if (charSequence.length() > 2) {
                    String searchQuery = charSequence.toString();

                    // Only a running task is cancelled here. A cancelled AsyncTask does not call
                    // onPostExecute, so a stale query cannot overwrite the results of a newer one.
                    if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                        searchTask.cancel(true);
                    }
                    if (searchQuery.length() > 2) {
                        searchTask = new SearchTask();
                        searchTask.execute(searchQuery);
                    }
                }else{
                    // Cancelled whatever its status, so a query started for longer text cannot
                    // deliver results after the text was shortened.
                    if (searchTask != null) searchTask.cancel(true);
                    noResultText.setVisibility(View.VISIBLE);
                    resultsScroll.setVisibility(View.GONE);
                    loadAd();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Requests the banner once when the screen opens, before any search runs.
        loadAd();
    }
    public void loadAd(){
        if(!AppUtils.isDateChecked) {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fda_brand_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search FDA Brand");

        context = this;
        repository = ContentDatabaseHelper.getInstance(this);
        localStore = new AppPreferences2(context);
        adHelper = InterstitialAdManager.getInstance(context);
        noResultText=(TextView) findViewById(R.id.txt_noresult);
        resultsScroll=(NestedScrollView) findViewById(R.id.scrollView);
        setupSearch();
    }

    /**
     * An AsyncTask instance can be executed only once, so a fresh task is created for every
     * search.
     */
    public class SearchTask extends AsyncTask<String, Void, ArrayList<FdaProduct>> {

        @Override
        protected ArrayList<FdaProduct> doInBackground(String... strings) {
            results = null;
            results = repository.listFdaProductsByDrugName(strings[0]);
            if (results != null) {
                return results;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FdaProduct> fdaProducts) {
            super.onPostExecute(fdaProducts);

            // Any non-null list, even an empty one, is shown as results; only null leads to the
            // no-result text.
            if (fdaProducts != null) {
                nativeAdCard.setVisibility(View.GONE);
                resultsAdapter = new FdaProductAdapter(fdaProducts, context);
                resultsView.setAdapter(resultsAdapter);
                resultsScroll.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
            }else{
                noResultText.setVisibility(View.VISIBLE);
                resultsScroll.setVisibility(View.GONE);
                loadAd();
            }
            // Hidden in both branches. onPreExecute shows it on the main thread before the query
            // starts.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Up navigation goes through the normal back handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
