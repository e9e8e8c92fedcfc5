/*
 * Lets the user search diseases by typed text and opens the Treatment screen for a tapped result.
 * onCreate finds the views and gets the ContentDatabaseHelper from getInstance, then calls
 * setupViews. The TextWatcher that setupViews attaches runs searchDiseases on each text change of
 * three or more characters and rebuilds the list adapter from the returned topics. Tapping a topic
 * logs a search analytics event and starts Treatment with that topic. A banner ad is requested
 * once at start when AppUtils.isDateChecked is false.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.adapters.DiseaseNameAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

	Context  context;
	DiseaseNameAdapter adapter;
	RecyclerView recyclerView;
	EditText searchText;
	NestedScrollView scrollView;
	ArrayList<Topic> results;
	TextView noResultText;
	Topic selectedDisease;
	ContentDatabaseHelper database;
	AdView adView;

	public void setupViews(){
		recyclerView = findViewById(R.id.recycler_view);
		// context must already be set by onCreate, because the layout manager is built from it
		// here.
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
				// Searches start at the third character: typing "ab" shows the no-result text,
				// while "abc" queries the database, and each later keystroke queries again and
				// replaces the adapter.
				if(s.length() > 2){
					String keyword = s.toString();
					if(keyword.length() > 0){
						results = null;
						//get datalist of search results
						results = database.searchDiseases(keyword);
						// Only a null list counts as no result; an empty but non-null list still
						// shows the scroll view, just with no rows.
						if(results != null){
							Log.e("ect", "list size: " + results.size());
							//Setup Adapter
							adapter = new DiseaseNameAdapter(context, results, new DiseaseNameAdapter.DiseaseClickListener() {
								@Override
								public void onDiseaseClick(Topic disease) {
									selectedDisease = disease;

									Bundle bundle = new Bundle();
									// keyword is the text that produced this list when the adapter
									// was built, not what the field holds at tap time.
									bundle.putString("SearchKeyword", keyword);
									FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
									mFirebaseAnalytics.logEvent("SEARCHDISEASES", bundle);

									// Either value of AppUtils.isDateChecked opens Treatment with
									// the tapped Topic under the extra key "object".
									if(AppUtils.isDateChecked){
										//start Treatment Activity
										Intent intent = new Intent(context, Treatment.class);
										intent.putExtra("object", disease);
										startActivity(intent);
									}else {
										//start Treatment Activity
										Intent intent = new Intent(context, Treatment.class);
										intent.putExtra("object", disease);
										startActivity(intent);
									}
								}
							});
							recyclerView.setAdapter(adapter);
							scrollView.setVisibility(View.VISIBLE);
							noResultText.setVisibility(View.GONE);
						}
						else{
							noResultText.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
						}

					}
				}else{
					noResultText.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void loadAds(){
		// The banner is made visible and loaded only when isDateChecked is false; otherwise the ad
		// view keeps its layout visibility.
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
		setContentView(R.layout.activity_search);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Search");
		// context is assigned before setupViews, which needs it for the layout manager and
		// adapters; noResultText and scrollView are also found first so the text listener can
		// toggle them.
		context = this;
		database = ContentDatabaseHelper.getInstance(this);
		//Find views
		noResultText = findViewById(R.id.txt_noresult);
		adView = findViewById(R.id.adView);
		scrollView = findViewById(R.id.scrollView);
		//initialize arraylist
		results = new ArrayList<>();
		setupViews();
		//load ads
		loadAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up in the toolbar acts like the back button, and the event is reported as handled.
		onBackPressed();
		return true;
	}
}
