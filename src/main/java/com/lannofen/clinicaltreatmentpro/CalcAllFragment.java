/*
 * Shows every calculator entry from CalculatorDatabaseHelper in a RecyclerView and narrows it with
 * a text search. onCreateView inflates the layout, keeps its Context and calls initViews.
 * initViews binds the views, attaches the search watcher and starts LoadAllTask on the shared
 * thread pool. The task reads the documents off the main thread, stores them in allItems, shows
 * them and reveals the search box. Every search or reset builds a fresh CalcNameAdapter from
 * allItems or its filtered subset and swaps it into the list.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lannofen.clinicaltreatmentpro.Models.Answer;
import com.lannofen.clinicaltreatmentpro.adapters.CalcNameAdapter;
import com.lannofen.clinicaltreatmentpro.database.CalculatorDatabaseHelper;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CalcAllFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CalcAllFragment extends Fragment {

    private String firstArg; private String secondArg;
    View rootView; Context context; RecyclerView recyclerView; ProgressBar progressBar;
    CalcNameAdapter adapter;
    /**
     * allItems holds the whole loaded list and is the source for every filter. filteredItems is
     * the current subset, and it is set to null when the query drops under three characters.
     */
    ArrayList<Answer> allItems, filteredItems;
    TextInputLayout searchLayout;
    TextInputEditText searchInput;


    public CalcAllFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is attached empty, so the reads of param1 and param2 in onCreate return
     * null.
     */
    public static CalcAllFragment newInstance() {
        CalcAllFragment fragment = new CalcAllFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(){
        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        searchLayout = rootView.findViewById(R.id.calc_search);
        searchInput = rootView.findViewById(R.id.calc_txt_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Three characters or more filter the list; fewer show the full list.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            // Runs on every edit, so each keystroke builds a new adapter. For example, typing
            // "car" filters the list, and deleting back to "ca" restores allItems.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 2) {
                    filterItems(s.toString());
                }else{
                    filteredItems = null;
                    adapter =  new CalcNameAdapter(context,allItems);
                    recyclerView.setAdapter(adapter);
                }
            }
        });

        new  LoadAllTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps, in their original order, the items whose text contains searchWord ignoring case.
     * "CARD" matches "Cardiac output" because both sides are lower-cased before indexOf. When no
     * item matches, the full allItems list is shown instead of an empty one.
     */
    public void filterItems(String searchWord){
        this.filteredItems = new ArrayList<Answer>();
        for(Answer item: allItems){
            int loc = item.text.toLowerCase().indexOf(searchWord.toLowerCase());
            if(loc != -1){
                filteredItems.add(item);
            }
        }

        if(filteredItems != null && filteredItems.size() > 0){
            adapter = new CalcNameAdapter(context,filteredItems);
            recyclerView.setAdapter(adapter);
        }else {
            adapter = new CalcNameAdapter(context, allItems);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_calc_all, container, false);
        // The inflated view's Context is what initViews and the background task use for the layout
        // manager, the adapters and the database helper.
        context = rootView.getContext();

        initViews();

        return rootView;
    }

    /**
     * doInBackground runs on a pool thread and only queries the database. onPreExecute and
     * onPostExecute run on the main thread and touch the views. A null result leaves allItems and
     * the adapter as they were, but still reveals the search box and hides the spinner.
     */
    public class LoadAllTask extends AsyncTask<Void, Void, ArrayList<Answer> > {

        @Override
        protected ArrayList<Answer> doInBackground(Void... voids) {

            ArrayList<Answer> answers = CalculatorDatabaseHelper.getInstance(context).getDocuments();


            return answers;
        }
        @Override
        protected void onPostExecute(ArrayList<Answer> answers){
            super.onPostExecute(answers);
            if(answers != null){
                allItems = answers;
                adapter = new CalcNameAdapter(context, allItems);
                recyclerView.setAdapter(adapter);
            }

            searchLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
