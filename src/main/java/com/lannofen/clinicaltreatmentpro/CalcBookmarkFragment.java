/*
 * Lists bookmarked calculator entries from CalculatorDatabaseHelper. onCreateView inflates the
 * layout, and initViews binds the views and starts LoadBookmarkTask. onResume starts another task
 * each time the fragment returns to the foreground, so the list is read fresh from the database.
 * Each task first shows the spinner and hides the status text, then shows either the loaded list
 * or the empty message.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Answer;
import com.lannofen.clinicaltreatmentpro.adapters.CalcNameAdapter;
import com.lannofen.clinicaltreatmentpro.database.CalculatorDatabaseHelper;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CalcBookmarkFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CalcBookmarkFragment extends Fragment {

    private String firstArg; private String secondArg;
    View rootView; Context context; RecyclerView recyclerView; ProgressBar progressBar; TextView statusText;
    CalcNameAdapter adapter;

    public CalcBookmarkFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are attached empty, so onCreate finds no param1 or param2 and both fields stay
     * null.
     */
    public static CalcBookmarkFragment newInstance() {
        CalcBookmarkFragment fragment = new CalcBookmarkFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(){
        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        statusText = rootView.findViewById(R.id.txt_status);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        new LoadBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        rootView = inflater.inflate(R.layout.fragment_calc_bookmark, container, false);
        context = rootView.getContext();

        initViews();

        return rootView;
    }

    /**
     * On first display onCreateView and onResume both run, so two loads start. Each one replaces
     * the adapter with its own result when it finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        new LoadBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadBookmarkTask extends AsyncTask<Void, Void, ArrayList<Answer> > {

        @Override
        protected ArrayList<Answer> doInBackground(Void... voids) {
            // getBookmarks runs on a pool thread, and nothing in this method touches views.
            ArrayList<Answer> answers = CalculatorDatabaseHelper.getInstance(context).getBookmarks();
            return answers;
        }
        @Override
        protected void onPostExecute(ArrayList<Answer> answers){
            super.onPostExecute(answers);
            // Only null counts as empty. A list is shown again after an empty load hid it; the
            // status text stays hidden.
            if(answers != null){
                // A fresh adapter is built for each load rather than updating the old one, so the
                // list matches exactly what the query returned.
                adapter = new CalcNameAdapter(context, answers);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                statusText.setText("Bookmark list empty");
                statusText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        }
        /**
         * Runs on the main thread before the query. Hiding statusText here clears an earlier empty
         * message before the new result arrives.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        }
    }
}
