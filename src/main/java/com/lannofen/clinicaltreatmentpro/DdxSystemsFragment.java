/*
 * Loads the list of systems from the treatment database helper and shows it in a list. initViews
 * is called from onCreateView once the layout is inflated. It looks up the views and at once
 * starts a background task. The task shows a loading message first, then either swaps the message
 * for a list backed by a new system adapter or shows an empty-list message. The load runs once per
 * view creation.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.adapters.DdxSystemAdapter;
import com.lannofen.clinicaltreatmentpro.Models.Detail;
import com.lannofen.clinicaltreatmentpro.database.TreatmentDatabaseHelper;

import java.util.ArrayList;

public class DdxSystemsFragment extends Fragment {
    /**
     * Returns a new instance with an empty argument bundle.
     */
    public static DdxSystemsFragment newInstance() {
        Bundle args = new Bundle();
        DdxSystemsFragment fragment = new DdxSystemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;
    Context context;
    RecyclerView recyclerView;
    LinearLayout progressContainer;
    TextView statusText;
    ProgressBar progressBar;
    public void initViews()
    {
        progressContainer = rootView.findViewById(R.id.container_progress);
        progressBar = rootView.findViewById(R.id.progressbar);
        statusText = rootView.findViewById(R.id.txt_status);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Started only after every view the task uses has been found, because onPreExecute runs
        // immediately on the calling thread and touches those views.
        new DdxSystemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public DdxSystemsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_ddxsystems, container, false);
        context=rootView.getContext();
        initViews();
        return rootView;
    }
    public class DdxSystemsTask extends AsyncTask<Void, Void, ArrayList<Detail>> {
        @Override
        protected ArrayList<Detail> doInBackground(final Void... param) {
            ArrayList<Detail> items = TreatmentDatabaseHelper.getInstance(context).getSystems();
            return items;
        }

        @Override
        protected void onPostExecute(final ArrayList<Detail> result) {
            super.onPostExecute(result);
            // On null, the progress container and status line stay visible and the status reads
            // "List empty"; the spinner is hidden after either branch.
            if(result!=null)
            {
                statusText.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                DdxSystemAdapter adapter = new DdxSystemAdapter(context, result);
                recyclerView.setAdapter(adapter);
            }else {
                statusText.setText("List empty");
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets visibility for a fresh load: progress and "loading..." shown, list hidden
            // until results arrive.
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            statusText.setText("loading...");
        }
    }

}
