/*
 * Loads the list of sections from the OsceGuideDatabaseHelper singleton and shows it through an
 * OsceSectionAdapter. onCreateView inflates the layout and saves its context. initViews then wires
 * the views and starts one LoadSectionsTask. The task reads on a pool thread, then on the main
 * thread switches from the spinner and status text to the list.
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

import com.lannofen.clinicaltreatmentpro.Models.Section;
import com.lannofen.clinicaltreatmentpro.adapters.OsceSectionAdapter;
import com.lannofen.clinicaltreatmentpro.database.OsceGuideDatabaseHelper;

import java.util.ArrayList;

public class SectionsFragment extends Fragment {

    RecyclerView recyclerView;
    Context context;
    View rootView;
    OsceSectionAdapter adapter;
    ProgressBar progressBar;
    TextView statusText;

    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static SectionsFragment newInstance(){
        SectionsFragment fragment = new SectionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a load each time the view is created; nothing here reloads on resume.
     */
    public void initViews(View rootView){
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressbar);
        statusText = (TextView)rootView.findViewById(R.id.txt_status);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        new LoadSectionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_oscesections,container,false);
        // Must be assigned before initViews, which hands it to the layout manager and, through the
        // task, to the database helper and adapter.
        context = rootView.getContext();
        initViews(rootView);
        return rootView;
    }

    public class LoadSectionsTask extends AsyncTask<Void,Void, ArrayList<Section>> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Loading...");
        }

        @Override
        protected ArrayList<Section> doInBackground(Void... voids) {
            // Runs on a pool thread, so the database read stays off the main thread.
            OsceGuideDatabaseHelper database = OsceGuideDatabaseHelper.getInstance(context);
            return database.getSections();
        }

        @Override
        protected void onPostExecute(ArrayList<Section> items){
            super.onPostExecute(items);

            // A non-null empty list also takes this branch and shows the list view with no rows.
            if(items != null) {
                statusText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new OsceSectionAdapter(context, items);
                recyclerView.setAdapter(adapter);
            }else {
                // The list has stayed hidden since onPreExecute, so this message is all that shows
                // once the spinner is hidden below.
                statusText.setText("List empty");
            }

            progressBar.setVisibility(View.GONE);
        }
    }

}
