/*
 * Searches brands by typed text, limited by the user's saved country, and opens
 * BrandDetailsActivity for a tapped brand. onCreate sets context, the ContentDatabaseHelper from
 * getInstance and AppPreferences2 before setupViews attaches the TextWatcher, which runs
 * searchBrands for text of three or more characters. The banner ad and the result list take turns
 * on screen. A non-null result hides the ad and shows the list. Short text or a null result shows
 * the no-result text and reloads the banner when AppUtils.isDateChecked is false.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannofen.clinicaltreatmentpro.Models.Station;
import com.lannofen.clinicaltreatmentpro.adapters.SearchBrandAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;

import java.util.ArrayList;

public class SearchBrandActivity extends AppCompatActivity {

	//Views
	NestedScrollView scrollView;
	RecyclerView recyclerView;
	EditText searchText;
	TextView noResultText;
	AdView adView;
	//Variables
	Context  context;
	SearchBrandAdapter adapter;
	ArrayList<Station> results;
	Station selectedBrand;
	ContentDatabaseHelper database;
	InterstitialAdManager adManager;
	AppPreferences2 preferences;

	public void setupViews(){
		recyclerView = findViewById(R.id.recycler_view);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		//Search EditText
		searchText = findViewById(R.id.txt_search);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both checks require more than two characters, so searches start at the third
				// character and each further keystroke repeats the query.
				if(s.length() > 2){
					String keyword = s.toString();
					if(keyword.length() > 2){
						//get datalist of search results
						results = null;
						// The filter string holds 0 followed by the saved country id; for a
						// country id of 5 it is "0, 5".
						String countries = "0, "  + preferences.getCountryId();
						results = database.searchBrands(keyword, countries);
						if(results != null){
							// The banner is hidden whenever a non-null list comes back, even an
							// empty one.
							adView.setVisibility(View.GONE);

							//Setup Adapter
							adapter = new SearchBrandAdapter(context, results, new SearchBrandAdapter.SearchBrandClickListener() {
								@Override
								public void onSearchBrandClick(Station brand) {
									selectedBrand = brand;

									Bundle bundle = new Bundle();
									// The logged keyword is the text captured when this adapter
									// was built, not the field's text at tap time.
									bundle.putString("SearchKeyword", keyword);
									FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
									mFirebaseAnalytics.logEvent("SEARCHBRAND", bundle);

									Intent intent = new Intent(context, BrandDetailsActivity.class);
									// BrandDetailsActivity receives only the brand id under
									// "brandid", not the Station object.
									intent.putExtra("brandid", brand.id);
									startActivity(intent);
								}
							});
							recyclerView.setAdapter(adapter);
							scrollView.setVisibility(View.VISIBLE);
							noResultText.setVisibility(View.GONE);
						}
						else{
							noResultText.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							//load ad
							loadAds();
						}


					}
				}else{
					noResultText.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					//load ad
					loadAds();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	public void loadAdManager(){
		// adManager is only obtained when isDateChecked is false; otherwise it stays null.
		if(!AppUtils.isDateChecked){
			adManager = InterstitialAdManager.getInstance(context);
		}
	}

	public void loadAds(){
		if(!AppUtils.isDateChecked){
			adView = findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			//Load  banner ad
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_brand);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Search Brand");

		//Initiate database
		context = this;
		database = ContentDatabaseHelper.getInstance(this);
		// preferences must exist before the first text change, because the listener reads the
		// country id from it on every search.
		preferences = new AppPreferences2(context);

		//find views
		noResultText = findViewById(R.id.txt_noresult);
		adView = findViewById(R.id.adView);
		scrollView = findViewById(R.id.scrollView);
		//initialize results list
		results = new ArrayList<>();
		//Setup views for the list
		setupViews();
		//Load the interstitial ad manager
		loadAdManager();
		//Load banner ad
		loadAds();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Toolbar Up behaves as back navigation and is reported as handled.
		onBackPressed();
		return true;
	}
}
