/*
 * Lets the user type a search term and shows the matching subsystem records in a list. Each
 * qualifying text change starts a background task that queries the shared treatment database
 * helper with the fragment's query field. The task's pre-execute step hides the list and shows the
 * progress area. Its post-execute step then either fills the list with a fresh adapter or writes a
 * no-data message. The task callbacks touch the views directly, so initViews (called from
 * onCreateView after inflation) must have looked them up before any task runs.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.lannofen.clinicaltreatmentpro.adapters.BookmarkAdapter;
import com.lannofen.clinicaltreatmentpro.Models.Subsystem;
import com.lannofen.clinicaltreatmentpro.database.TreatmentDatabaseHelper;

import java.util.ArrayList;

public class DdxSearchFragment extends Fragment {
    /**
     * Builds an instance with an empty argument bundle; no arguments are read anywhere in this
     * class.
     */
    public static DdxSearchFragment newInstance() {
        Bundle args = new Bundle();
        DdxSearchFragment fragment = new DdxSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;
    Context context;
    RecyclerView recyclerView;
    BookmarkAdapter adapter;
    TextInputEditText searchInput;
    DdxSearchTask searchTask;
    /**
     * Latest text of the search box, written on every change and read by the running task both for
     * the database query and for its status messages.
     */
    String query;
    ArrayList<Subsystem> results;
    LinearLayout progressContainer;
    TextView statusText;
    ProgressBar progressBar;
    /**
     * Looks up views from rootView, so onCreateView must set rootView first; also attaches the
     * text watcher that drives every search.
     */
    public void initViews()
    {
        progressContainer = rootView.findViewById(R.id.container_progress);
        progressBar = rootView.findViewById(R.id.progressbar);
        statusText = rootView.findViewById(R.id.txt_status);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        searchInput = rootView.findViewById(R.id.txt_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query=s.toString();
                // Needs at least three characters: "abc" starts a search, "ab" does nothing. Every
                // qualifying change cancels the earlier task and starts another on the thread pool.
                if(query.length()>2) {
                    if(searchTask != null) searchTask.cancel(true);
                    searchTask = new DdxSearchTask();
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    public DdxSearchFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_ddxsearch, container, false);
        context=rootView.getContext();
        initViews();
        return rootView;
    }
    /**
     * Inner, non-static task so it can read query, context and the view fields of its fragment;
     * onPreExecute and onPostExecute run on the main thread, doInBackground on a pool thread.
     */
    public class DdxSearchTask extends AsyncTask<Void, Void, ArrayList<Subsystem>> {
        @Override
        protected ArrayList<Subsystem> doInBackground(final Void... param) {
            // The result is also kept in the fragment field; onPostExecute shows its own result.
            results = TreatmentDatabaseHelper.getInstance(context).searchSubsystems(query);
            return results;
        }

        @Override
        protected void onPostExecute(final ArrayList<Subsystem> result) {
            super.onPostExecute(result);
            // A null result leaves the progress area visible from onPreExecute, stops the spinner
            // and replaces the status text, e.g. "No data found for: cough".
            if(result!=null)
            {
                // A new layout manager and adapter are made for each result set instead of
                // updating the existing adapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                adapter = new BookmarkAdapter(context, result);
                recyclerView.setAdapter(adapter);
                progressContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else{
                statusText.setText("No data found for: "+query);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list and shows the status line with the query, e.g. "Search for: cough",
            // until onPostExecute runs.
            recyclerView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Search for: "+query);
        }
    }
}
