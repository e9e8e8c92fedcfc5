/*
 * Searches diseases by typed text and opens Treatment for a tapped topic. It chooses a pediatric
 * or non-pediatric query from the saved AppPreferences2 setting. onCreate sets up preferences, the
 * ContentDatabaseHelper from getInstance, the views and the user from DatabaseHelper. setupViews
 * then attaches a TextWatcher that queries on text of three or more characters and rebuilds the
 * adapter. Results hide the banner ad; short text or a null result shows the no-result text and
 * reloads the banner when AppUtils.isDateChecked is false.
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
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.adapters.DiseaseSearchAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;

import java.util.ArrayList;

public class SearchDiseasesActivity extends AppCompatActivity {

	//Views
	NestedScrollView scrollView;
	RecyclerView recyclerView;
	EditText searchText;
	TextView noResultText;
	AdView adView;
	//Variables
	Context  context;
	DiseaseSearchAdapter adapter;
	ArrayList<Topic> results;
	User  user;
	AppPreferences2 preferences;
	ContentDatabaseHelper database;
	InterstitialAdManager adManager;

	//Sets up view and its variables
	public void setupViews(){
		recyclerView = findViewById(R.id.recycler_view);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
		// Relies on context having been set in onCreate before this method runs.
		recyclerView.setLayoutManager(layoutManager);
		//Search EditText
		searchText = findViewById(R.id.txt_search);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For "ab" the list is hidden and the banner reloaded; for "abc" the query runs,
				// and it runs again on each later change.
				if(s.length() > 2){
					String keyword = s.toString();
					if(keyword.length() > 2){
						//get datalist of search results
						results = null;
						// preferences.isPediatric() picks the query: true uses searchDiseases,
						// false uses searchNonPedDiseases.
						if(preferences.isPediatric()){
							results = database.searchDiseases(keyword);
						}
						else{
							results = database.searchNonPedDiseases(keyword);
						}

						// Only null counts as no result; a non-null empty list still hides the
						// banner and shows an empty scroll view.
						if(results != null){
							adView.setVisibility(View.GONE);

							//Setup Adapter
							adapter = new DiseaseSearchAdapter(context, results, new DiseaseSearchAdapter.DiseaseClickListener() {
								@Override
								public void onDiseaseClick(Topic disease) {
									//start Treatment Activity
									Intent intent = new Intent(context, Treatment.class);
									// The tapped Topic is passed whole under the extra key
									// "object", which Treatment receives as its extra.
									intent.putExtra("object", disease);
									startActivity(intent);
								}
							});
							recyclerView.setAdapter(adapter);
							scrollView.setVisibility(View.VISIBLE);
							noResultText.setVisibility(View.GONE);
						}else{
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
		// Obtains the manager regardless of AppUtils.isDateChecked.
		adManager = InterstitialAdManager.getInstance(context);
	}

	public void loadAds(){
		if(!AppUtils.isDateChecked){
			adView = findViewById(R.id.adView);
			// Makes the banner visible and requests a new ad on each call, so repeated short or
			// null searches reload it.
			adView.setVisibility(View.VISIBLE);
			//Load  banner ad
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchdiseases);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Search Diseases");

		context = this;
		// preferences is created before setupViews because the text listener reads isPediatric on
		// every search.
		preferences = new AppPreferences2(context);
		//Initialize database
		database = ContentDatabaseHelper.getInstance(context);
		//Find Views
		noResultText = findViewById(R.id.txt_noresult);
		adView = findViewById(R.id.adView);
		scrollView = findViewById(R.id.scrollView);
		//initialize user
		user = DatabaseHelper.getInstance(context).getUser();
		//initialize results list
		results = new ArrayList<>();
		//Setup views for the list
		setupViews();
		//Setup Ad
		loadAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
		// The ad manager is fetched here rather than in onCreate, so it is first set after
		// onCreate finishes and is fetched again each time the screen resumes.
		loadAdManager();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Toolbar Up acts as back navigation.
		onBackPressed();
		return true;
	}
}
