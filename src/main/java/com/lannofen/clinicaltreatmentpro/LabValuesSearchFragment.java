/*
 * Searches lab values as the user types and lets them bookmark a result by tapping it. Each change
 * of the search box to two or more characters starts a new search task with the current text;
 * shorter text hides the list. The task queries the lab values database helper and shows the
 * results in a document adapter. Its tap handler checks for an existing bookmark, inserts one if
 * absent, and pushes the reloaded bookmark list to the activity-scoped items view model.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.lannofen.clinicaltreatmentpro.Models.ChecklistItem;
import com.lannofen.clinicaltreatmentpro.Models.ItemsViewModel;
import com.lannofen.clinicaltreatmentpro.Models.Diagnosis;
import com.lannofen.clinicaltreatmentpro.adapters.DocumentAdapter;
import com.lannofen.clinicaltreatmentpro.database.LabValuesDatabaseHelper;

import java.util.ArrayList;

public class LabValuesSearchFragment extends Fragment {
    public static LabValuesSearchFragment newInstance() {
        Bundle args = new Bundle();
        LabValuesSearchFragment fragment = new LabValuesSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }
    View rootView;
    Context context;
    RecyclerView recyclerView;
    DocumentAdapter adapter;
    TextInputEditText searchInput;
    /**
     * Last text seen by the watcher; tasks query with the string passed to execute but build their
     * status text from this field.
     */
    String query;
    ProgressBar progressBar;
    LinearLayout progressContainer;
    TextView statusText;
    ItemsViewModel bookmarkViewModel;
    public void initViews()
    {
        progressContainer = rootView.findViewById(R.id.container_progress);
        progressBar = rootView.findViewById(R.id.progressbar);
        statusText = rootView.findViewById(R.id.txt_status);
        searchInput = rootView.findViewById(R.id.txt_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query=s.toString();
                // The threshold is two characters: "ab" starts a search, while "a" only hides the
                // list and leaves the status area as it was.
                if(query.length()>=2) {
                    // execute runs tasks on the serial executor, one after another in typing
                    // order, and none is cancelled; each task gets its own copy of the text.
                    new LabSearchTask().execute(query);
                }else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public LabValuesSearchFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_labvaluessearch, container, false);
        context = rootView.getContext();
        initViews();
        // Activity-scoped and shared with the bookmark list fragment; only the tap handler reads
        // it, and taps can happen only after results are shown.
        bookmarkViewModel = new ViewModelProvider(getActivity()).get(ItemsViewModel.class);
        return rootView;
    }
    public class LabSearchTask extends AsyncTask<String, Void, ArrayList<Diagnosis>> {
        @Override
        protected ArrayList<Diagnosis> doInBackground(final String... strings) {
            // Reads the query from its parameter, so the search matches the text as it was when
            // this task was started.
            String query = strings[0];
            return LabValuesDatabaseHelper.getInstance(context).searchLabValues(query);
        }

        @Override
        protected void onPostExecute(final ArrayList<Diagnosis> result) {
            super.onPostExecute(result);
            // A non-null list, even an empty one, is shown; null hides the list and shows e.g. "No
            // Labs found for: hb" with the spinner stopped.
            if(result!=null)
            {
                recyclerView.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                adapter = new DocumentAdapter(context, result, new DocumentAdapter.OnDocumentClickListener() {
                    @Override
                    public void onDocumentClick(Diagnosis item) {
                        ChecklistItem bm = new ChecklistItem();
                        bm.labValueId = item.id;
                        bm.title = item.name;
                        // Same flow as in the document fragment: duplicate check by id, insert,
                        // and on a positive result reload all bookmarks into the shared view
                        // model.
                        if(LabValuesDatabaseHelper.getInstance(context).getBookmark(item.id)!=null)
                        {
                            Toast.makeText(context, "Lab is already bookmarked", Toast.LENGTH_LONG).show();
                        }else {
                            long res = LabValuesDatabaseHelper.getInstance(context).insertBookmark(bm);
                            if (res > 0) {
                                ArrayList<Diagnosis> items = LabValuesDatabaseHelper.getInstance(context).getBookmarks();
                                if(items!=null)
                                    bookmarkViewModel.setItems(items);
                                Toast.makeText(context, "Lab bookmarked successfully", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            }else{
                recyclerView.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                statusText.setText("No Labs found for: "+query);

            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            // Status reads e.g. "Search for(hb)" while the query runs.
            statusText.setText("Search for("+query+")");
            recyclerView.setVisibility(View.GONE);
        }
    }
}
