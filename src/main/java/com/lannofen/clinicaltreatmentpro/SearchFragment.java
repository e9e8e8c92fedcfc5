/*
 * Runs a title search as the user types and shows the matching entries in a list. A TextWatcher on
 * the input keeps the latest text in query and cancels any running SearchTask. Once the text has
 * at least three characters it starts a new task. Each SearchTask asks the OsceGuideDatabaseHelper
 * singleton for matching titles on a pool thread, then switches between the spinner, the status
 * text and the list. onDestroyView cancels the last task.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Bookmark;
import com.lannofen.clinicaltreatmentpro.adapters.OsceTitleAdapter;
import com.lannofen.clinicaltreatmentpro.database.OsceGuideDatabaseHelper;

import java.util.ArrayList;

public class SearchFragment extends Fragment{

    RecyclerView recyclerView;
    Context context;
    View rootView;
    OsceTitleAdapter adapter;
    TextView statusText;
    TextView searchInput;
    ProgressBar progressBar;
    String query;
    SearchTask searchTask;

    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static SearchFragment newInstance(){
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the context field set first, as onCreateView does before calling it.
     */
    public void initViews(View rootView){
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressbar);
        statusText = (TextView)rootView.findViewById(R.id.txt_status);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        searchInput = (TextView)rootView.findViewById(R.id.txt_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept in a field because SearchTask reads it for its status messages.
                query = s.toString();
                // The earlier search is cancelled, so only the newest text decides what is shown.
                if(searchTask != null) searchTask.cancel(true);
                // Needs three or more characters: "asp" starts a search, but "as" only hides the
                // list and spinner and leaves the status text as it was.
                if(query.length()>2) {
                    searchTask = new SearchTask();
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_oscesearch,container,false);
        // Must be assigned before initViews, which hands it to the layout manager and, through the
        // task, to the database helper and adapter.
        context = rootView.getContext();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a pending search
        // does not update views of a destroyed layout.
        if(searchTask != null) searchTask.cancel(true);
    }

    public class SearchTask extends AsyncTask<String,Void, ArrayList<Bookmark>> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Searching..."+query);
        }

        @Override
        protected ArrayList<Bookmark> doInBackground(String... queries) {
            // Uses the query passed to executeOnExecutor rather than the field, which later
            // keystrokes overwrite.
            return OsceGuideDatabaseHelper.getInstance(context).searchTitles(queries[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Bookmark> items){
            super.onPostExecute(items);

            // Any newer keystroke cancels this task before its onPostExecute can run, so the query
            // field here still matches the searched text. An empty non-null result shows an empty
            // list.
            if(items != null){
                statusText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new OsceTitleAdapter(context, items);
                recyclerView.setAdapter(adapter);
            }else{
                // On null the list stays hidden and the status line names the query, for example
                // "no item found for: xyz".
                recyclerView.setVisibility(View.GONE);
                statusText.setText("no item found for: "+query);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

}
