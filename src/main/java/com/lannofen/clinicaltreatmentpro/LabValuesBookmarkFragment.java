/*
 * Shows the user's bookmarked lab values. On view creation it subscribes to the activity-scoped
 * items view model, so a list pushed there by another fragment replaces the adapter. It then
 * starts a background task that reads the bookmarks from the lab values database helper and fills
 * the same list. Both paths build a new document adapter with no click listener. The observer is
 * registered before initViews runs, and initViews is where recyclerView is found, all within the
 * same onCreateView call.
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.ItemsViewModel;
import com.lannofen.clinicaltreatmentpro.Models.Diagnosis;
import com.lannofen.clinicaltreatmentpro.adapters.DocumentAdapter;
import com.lannofen.clinicaltreatmentpro.database.LabValuesDatabaseHelper;

import java.util.ArrayList;

public class LabValuesBookmarkFragment extends Fragment {
    public static LabValuesBookmarkFragment newInstance() {
        Bundle args = new Bundle();
        LabValuesBookmarkFragment fragment = new LabValuesBookmarkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;
    Context context;
    RecyclerView recyclerView;
    DocumentAdapter adapter;
    ProgressBar progressBar;
    /**
     * Fetched through ViewModelProvider on getActivity(), so it is the same instance other
     * fragments of this activity post new bookmark lists to.
     */
    ItemsViewModel viewModel;


    public void initViews()
    {
        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        new BookmarkLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public LabValuesBookmarkFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.fragment_labvaluesbm, container, false);
        context=rootView.getContext();
        viewModel = new ViewModelProvider(getActivity()).get(ItemsViewModel.class);
        // Bound to the view lifecycle owner, so the observer is dropped when this fragment's view
        // is destroyed and added again on the next onCreateView.
        viewModel.getItems().observe(getViewLifecycleOwner(), new Observer<ArrayList<Diagnosis>>() {
            @Override
            public void onChanged(ArrayList<Diagnosis> items) {
                // Passes no click listener, unlike the document and search fragments, which pass
                // one that inserts bookmarks.
                adapter = new DocumentAdapter(context, items, null);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        initViews();
        return rootView;
    }
    public class BookmarkLoadTask extends AsyncTask<Void, Void, ArrayList<Diagnosis>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Diagnosis> doInBackground(final Void... voids) {
            ArrayList<Diagnosis> result = LabValuesDatabaseHelper.getInstance(context).getBookmarks();
            return result;
        }

        @Override
        protected void onPostExecute(final ArrayList<Diagnosis> result) {
            super.onPostExecute(result);
            // On null, the list stays hidden from onPreExecute and only the spinner is cleared.
            if(result!=null)
            {
                adapter = new DocumentAdapter(context, result, null);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);

        }
    }
}
