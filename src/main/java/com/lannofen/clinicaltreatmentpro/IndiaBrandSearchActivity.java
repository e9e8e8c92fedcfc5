/*
 * Searches brands in two modes chosen by a labeled switch. Typing a brand name runs a background
 * title search. Picking a drug from an autocomplete lists the brands that contain that ingredient,
 * either singly or as a combination depending on a second switch. Both paths fill the same
 * RecyclerView with an IndiaBrandAdapter and fall back to a no-results text. setupViews must run
 * after context and repository are set, since its listeners and adapters use both.
 */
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.lannofen.clinicaltreatmentpro.Models.NameOption;
import com.lannofen.clinicaltreatmentpro.Models.RecordData;
import com.lannofen.clinicaltreatmentpro.adapters.IndiaBrandAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.IndiaDrugFilterAdapter;
import com.lannofen.clinicaltreatmentpro.database.LibraryDatabaseHelper;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class IndiaBrandSearchActivity extends AppCompatActivity {
Context context;
LibraryDatabaseHelper repository;
LabeledSwitch drugOrBrandSwitch;
LabeledSwitch combinationSwitch;
EditText brandSearchInput;
AutoCompleteTextView drugSearchInput;
RecyclerView resultsRecycler;
TextView noResultsText;
CircularProgressBar progressBar;
IndiaBrandAdapter resultsAdapter;
/**
 * Holds the most recent title search, so a newer keystroke can cancel it before starting another.
 */
SearchTask searchTask;
ArrayList<RecordData> brandResults;
public void setupViews(){
drugOrBrandSwitch = findViewById(R.id.switch_drugorbrand);
combinationSwitch = findViewById(R.id.switch_combination);
brandSearchInput = findViewById(R.id.txt_searchbrand);
drugSearchInput = findViewById(R.id.autoctv_search_drug);
resultsRecycler = findViewById(R.id.recycler_view);
resultsRecycler.setLayoutManager(new LinearLayoutManager(context));
noResultsText = findViewById(R.id.txt_nobrands);
progressBar = findViewById(R.id.circularProgressBar);

// On means drug mode: the combination switch and the drug autocomplete appear and the brand box
// hides; off reverses this. Either way the adapter is cleared, so results from the previous mode
// disappear.
drugOrBrandSwitch.setOnToggledListener(new OnToggledListener() {
    @Override
    public void onSwitched(ToggleableView toggleableView, boolean b) {
        if(b){
            combinationSwitch.setVisibility(View.VISIBLE);
            brandSearchInput.setVisibility(View.GONE);
            drugSearchInput.setVisibility(View.VISIBLE);

        }else {
            combinationSwitch.setVisibility(View.GONE);
            brandSearchInput.setVisibility(View.VISIBLE);
            drugSearchInput.setVisibility(View.GONE);
        }
        //reset results
        resultsRecycler.setAdapter(null);

    }
});
brandSearchInput.addTextChangedListener(new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


      // Searches start only at three characters: typing "par" runs a query, "pa" does not. A
      // running task is cancelled first, and a cancelled AsyncTask skips onPostExecute, so a
      // superseded query does not update the list.
      if(charSequence.length() > 2){
          String brandName =charSequence.toString();
          // check for running tasks
          if(searchTask!=null){
              searchTask.cancel(true);

          }
          searchTask = new SearchTask();
             searchTask.execute(brandName);


      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
});

//init the drug search input
ArrayList<NameOption> drugs = new ArrayList<>();
IndiaDrugFilterAdapter drugAdapter = new IndiaDrugFilterAdapter(context, R.layout.item_autocomplete_pak,R.id.autoCompleteItemPak,drugs);
drugSearchInput.setAdapter(drugAdapter);
drugSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NameOption selectedItem = (NameOption) adapterView.getItemAtPosition(i);
        //search brand containing one selectedItem.code
        ArrayList<RecordData> resultItems = new ArrayList<>();
        // The selected NameOption's code is the lookup key. With the combination switch on it goes
        // to searchBrandsByIngredientList, otherwise to findBrandsByIngredient.
        if(combinationSwitch.isOn()){
          //combination search
            resultItems = repository.searchBrandsByIngredientList(selectedItem.code);

        }else {
           resultItems = repository.findBrandsByIngredient(selectedItem.code);

        }
        // Any non-null list, even an empty one, is shown through the adapter; only null switches
        // to the no-results text.
        if(resultItems!=null){
            //set result adapter
            noResultsText.setVisibility(View.GONE);
            resultsRecycler.setVisibility(View.VISIBLE);
            IndiaBrandAdapter adapter = new IndiaBrandAdapter(context,resultItems);
            resultsRecycler.setAdapter(adapter);
        }else {
            //show , no results text
            noResultsText.setVisibility(View.VISIBLE);
            resultsRecycler.setAdapter(null);
        }
    }
});

}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_india_brand_search);
        // SET toolbar
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Search");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        context = this;
        repository = LibraryDatabaseHelper.getInstance(this);
        setupViews();

    }

    /**
     * Runs searchBrandsByTitle off the UI thread with the typed text as its single argument. The
     * circular progress bar is shown from onPreExecute until onPostExecute.
     */
    public class SearchTask extends AsyncTask<String,Void, ArrayList<RecordData>> {

        @Override
        protected ArrayList<RecordData> doInBackground(String... strings) {
            // query database
            brandResults = repository.searchBrandsByTitle(strings[0]);
            return brandResults;
        }

        @Override
        protected void onPostExecute(ArrayList<RecordData> results) {
            super.onPostExecute(results);
            progressBar.setVisibility(View.GONE);
            // Reads the brandResults field that doInBackground assigned rather than the parameter.
            // A null or empty list hides the RecyclerView and shows the no-results text.
            if(brandResults!=null && brandResults.size() > 0){
                //process here and show resultsAdapter
                resultsRecycler.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.GONE);
                resultsAdapter = new IndiaBrandAdapter(context,brandResults);
                resultsRecycler.setAdapter(resultsAdapter);
            }else {
                //show no results text
                resultsRecycler.setVisibility(View.GONE);
                noResultsText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
