package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.lannofen.clinicaltreatmentpro.Models.Choice;
import com.lannofen.clinicaltreatmentpro.Models.Exam;
import com.lannofen.clinicaltreatmentpro.adapters.MedicineSearchAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.PakbrandAdapter;
import com.lannofen.clinicaltreatmentpro.database.PakBrandDatabaseHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Searches pharmabook.db in one of two modes: by typed brand name, or by a drug picked from the
 * autocomplete list, either as a single ingredient or as a combination.
 */
public class SearchPakBrandActivity extends AppCompatActivity {

	Context context;
	PakBrandDatabaseHelper pakDatabase;
	DrugSearchTask drugSearchTask;
	BrandSearchTask brandSearchTask;
	PakbrandAdapter brandAdapter;
	MedicineSearchAdapter drugAdapter;
	//list of results
	ArrayList<Exam> pakBrands;
	//file to check if database exists or not
	File databaseFile;
	//custom type of search
	public final String combinationCode = "C"; //code for multi drug/combination search
	public final String singleCode = "S"; //code for individual drug search
	public String searchType = "";
	//completion text view
	AutoCompleteTextView drugSearchView;
	//recycler view
	RecyclerView resultsView;
	//progressbar
	ProgressBar progressBar;
	//toggle switch
	LabeledSwitch drugOrBrandSwitch;
	//combination switch
	LabeledSwitch combinationSwitch;
	//search brand edittext
	EditText brandSearchText;
	//search type, either brand or drug search
	boolean drugMode = false;
	//flag to check if single or combinary search is active
	boolean combinationMode = false;
	//no brand textview
	TextView noBrandsText;
	//Pharmaceutical Drug
	Choice selectedPakDrug =  null;

	/**
	 * pakBrands stays null until a task's doInBackground assigns it. Both task types write this
	 * same field; each shows the list it returned.
	 */
	public SearchPakBrandActivity() {
		pakBrands = null;
	}

	public void setupViews(){
		//initialize views
		drugOrBrandSwitch = findViewById(R.id.switch_drugorbrand);
		combinationSwitch = findViewById(R.id.switch_combination);
		brandSearchText = findViewById(R.id.txt_searchbrand);
		drugSearchView = findViewById(R.id.autoctv_search_drug);
		noBrandsText = findViewById(R.id.txt_nobrands);
		progressBar = findViewById(R.id.progress);
		resultsView = findViewById(R.id.recycler_view);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
		resultsView.setLayoutManager(layoutManager);

		//get toggle switch button state
		drugMode = drugOrBrandSwitch.isOn();
		//get combination mode
		combinationMode = combinationSwitch.isOn();

		ArrayList<Choice> choiceArrayList = new ArrayList<>();
		// The autocomplete adapter starts with an empty list.
		drugAdapter = new MedicineSearchAdapter(context, R.layout.item_autocomplete_pak, R.id.autoCompleteItemPak, choiceArrayList);
		drugSearchView.setAdapter(drugAdapter);

		if(drugMode){
			//show drug search
			brandSearchText.setVisibility(View.GONE);
			drugSearchView.setVisibility(View.VISIBLE);
		}else{
			//show brand search
			brandSearchText.setVisibility(View.VISIBLE);
			drugSearchView.setVisibility(View.GONE);
		}
		// The combinationSwitch visibility is left to the layout here. Only the drugOrBrandSwitch
		// listener changes it.
		combinationSwitch.setOnToggledListener(new OnToggledListener() {
			@Override
			public void onSwitched(ToggleableView toggleableView, boolean b) {
				combinationMode = b;
				//if selected drug is not empty then perform search
				if(selectedPakDrug != null){
					if(b){
						searchType = combinationCode;
					}else{
						searchType = singleCode;
					}
					// The parameter order matters: [0] is the drug id and [1] is the search type
					// code.
					String[] params = {selectedPakDrug.id, searchType};
					//search for the brands when used has selected a drug
					drugSearchTask = new DrugSearchTask();
					drugSearchTask.execute(params);
				}
			}
		});
		//Detect when the drug is selected from autocomplete textview
		drugSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The input is cleared after a pick. The chosen drug lives on in selectedPakDrug,
				// so the combination toggle can search again.
				drugSearchView.setText("");
				selectedPakDrug = (Choice) parent.getItemAtPosition(position);
				//check combination mode
				if(combinationMode){
					searchType = combinationCode;
				}else{
					searchType = singleCode;
				}
				String[] params = {selectedPakDrug.id, searchType};
				//search for the brands when used has selected a drug
				drugSearchTask = new DrugSearchTask();
				drugSearchTask.execute(params);
			}
		});
		//Detect brand or drug search type
		drugOrBrandSwitch.setOnToggledListener(new OnToggledListener() {
			@Override
			public void onSwitched(ToggleableView toggleableView, boolean b) {
				if(b){
					//show drug search
					brandSearchText.setVisibility(View.GONE);
					drugSearchView.setVisibility(View.VISIBLE);
					combinationSwitch.setVisibility(View.VISIBLE);
				}else{
					//show brand search
					brandSearchText.setVisibility(View.VISIBLE);
					drugSearchView.setVisibility(View.GONE);
					combinationSwitch.setVisibility(View.GONE);
				}
			}
		});
		//Detect User entering data inside brand search textview
		brandSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke from the third character starts its own BrandSearchTask, and
				// none is cancelled. Text of two characters or fewer leaves the current results on
				// screen.
				if(s.length() > 2){
					//search brands in pak drug db
					brandSearchTask = new BrandSearchTask();
					String[] params = {s.toString()};
					brandSearchTask.execute(params);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_pak_brand);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The action bar is only configured when it exists.
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle("Pak Drug Index");
		}
		//initialize context and database
		context = this;
		// PakBrandDatabaseHelper is only obtained if pharmabook.db already exists in the app's database
		// directory. Otherwise pakDatabase stays null and every search finds no brands.
		databaseFile = new File(getApplication().getDatabasePath("pharmabook.db").getAbsolutePath());
		if(databaseFile.exists()){
			pakDatabase = PakBrandDatabaseHelper.getInstance(context);
		}
		setupViews();
	}

	/**
	 * Lists brands for a drug id. params[0] is the id and params[1] is combinationCode or
	 * singleCode.
	 */
	public class DrugSearchTask extends AsyncTask<String, Void, ArrayList<Exam>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar shows while the list and the no-brands message are hidden, until
			// onPostExecute runs.
			progressBar.setVisibility(View.VISIBLE);
			resultsView.setVisibility(View.GONE);
			noBrandsText.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<Exam> doInBackground(String... params) {
			String keyword = params[0];
			if (pakDatabase == null) return null;
			if (params[1].equals(combinationCode)){
				pakBrands = pakDatabase.listMultiIngredientBrands(keyword);
			}else{
				pakBrands = pakDatabase.listSingleIngredientBrands(keyword);
			}
			// An empty list is turned into null, so onPostExecute only has to treat null as "no
			// brands".
			if (pakBrands != null){
				if (pakBrands.size() > 0){
					return pakBrands;
				}else{
					return null;
				}
			}else{
				return null;
			}

		}

		@Override
		protected void onPostExecute(ArrayList<Exam> brands) {
			super.onPostExecute(brands);
			if ( brands != null){
				if ( brands.size() > 0){
					resultsView.setVisibility(View.VISIBLE);
					noBrandsText.setVisibility(View.GONE);
					//assign adapter to recycler view
					brandAdapter = new PakbrandAdapter(context, brands);
					resultsView.setAdapter(brandAdapter);
				}else{
					resultsView.setVisibility(View.GONE);
					noBrandsText.setVisibility(View.VISIBLE);
				}
			}else{
				resultsView.setVisibility(View.GONE);
				noBrandsText.setVisibility(View.VISIBLE);
			}
			// The progress bar is hidden on every path.
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists brands whose names match the typed text passed in params[0].
	 */
	public class BrandSearchTask extends AsyncTask<String, Void, ArrayList<Exam>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			resultsView.setVisibility(View.GONE);
			noBrandsText.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<Exam> doInBackground(String... params) {
			String keyword = params[0];

			// This writes the same pakBrands field as DrugSearchTask.
			if (pakDatabase == null) return null;
			pakBrands = pakDatabase.searchBrandsByName(keyword);
			if (pakBrands != null){
				if (pakBrands.size() > 0){
					return pakBrands;
				}else{
					return null;
				}
			}else{
				return null;
			}

		}

		@Override
		protected void onPostExecute(ArrayList<Exam> brands) {
			super.onPostExecute(brands);
			if ( brands != null){
				if ( brands.size() > 0){
					resultsView.setVisibility(View.VISIBLE);
					noBrandsText.setVisibility(View.GONE);
					//assign adapter to recycler view
					brandAdapter = new PakbrandAdapter(context, brands);
					resultsView.setAdapter(brandAdapter);
				}else{
					resultsView.setVisibility(View.GONE);
					noBrandsText.setVisibility(View.VISIBLE);
				}
			}else{
				resultsView.setVisibility(View.GONE);
				noBrandsText.setVisibility(View.VISIBLE);
			}
			// The progress bar is hidden on every path.
			progressBar.setVisibility(View.GONE);
		}
	}


	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
