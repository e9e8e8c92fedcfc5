/*
 * Shows the calculator categories, read as Option items by CalculatorDatabaseHelper.getIndexItems,
 * in a RecyclerView with CalcCategoryAdapter. onCreateView inflates the layout and calls
 * initViews, which binds the spinner and list and starts LoadCategoryTask once. Unlike the
 * bookmark screens, there is no reload on resume. The task hides the list while loading and shows
 * it with a new adapter when the query returns.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Option;
import com.lannofen.clinicaltreatmentpro.adapters.CalcCategoryAdapter;
import com.lannofen.clinicaltreatmentpro.database.CalculatorDatabaseHelper;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CalcCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CalcCategoryFragment extends Fragment {

    private String firstArg; private String secondArg;
    View rootView; Context context; RecyclerView recyclerView; ProgressBar progressBar;
    CalcCategoryAdapter adapter;

    public CalcCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle stays empty, so the param1 and param2 reads in onCreate yield null.
     */
    public static CalcCategoryFragment newInstance() {
        CalcCategoryFragment fragment = new CalcCategoryFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(){
        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerView = rootView.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Loading starts from initViews, so it follows every inflation of the view.
        new LoadCategoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        rootView = inflater.inflate(R.layout.fragment_calc_category, container, false);
        context = rootView.getContext();

        initViews();

        return rootView;
    }


    /**
     * The query runs on a pool thread. View changes happen in onPreExecute and onPostExecute on
     * the main thread.
     */
    public class LoadCategoryTask extends AsyncTask<Void, Void, ArrayList<Option> > {

        @Override
        protected ArrayList<Option> doInBackground(Void... voids) {
            ArrayList<Option> categories = CalculatorDatabaseHelper.getInstance(context).getIndexItems();
            return categories;
        }
        @Override
        protected void onPostExecute(ArrayList<Option> categories){
            super.onPostExecute(categories);
            // On a null result the list stays hidden from onPreExecute, and only the spinner goes
            // away, leaving an empty area.
            if(categories != null){
                adapter = new CalcCategoryAdapter(context, categories);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
