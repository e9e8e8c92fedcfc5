/*
 * Lists bookmarked Subsystem entries from TreatmentDatabaseHelper using BookmarkAdapter.
 * initViews, called from onCreateView, binds the views and starts a load. onResume starts another
 * load each time the fragment is resumed, so returning to it rereads the bookmarks.
 * progressContainer groups the spinner and the status text: a load shows it with "loading...", and
 * a non-null result replaces it with the list.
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

import com.lannofen.clinicaltreatmentpro.Models.Subsystem;
import com.lannofen.clinicaltreatmentpro.adapters.BookmarkAdapter;
import com.lannofen.clinicaltreatmentpro.database.TreatmentDatabaseHelper;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DdxBookmarkFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DdxBookmarkFragment extends Fragment {

    /**
     * progressContainer, progressBar and statusText are toggled together by LoadDdxBookmarkTask.
     * recyclerView is shown only after a non-null result.
     */
    View rootView; Context context; RecyclerView recyclerView; ProgressBar progressBar; LinearLayout progressContainer; TextView statusText;

    public DdxBookmarkFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, and onCreate reads nothing from it.
     */
    public static DdxBookmarkFragment newInstance() {
        DdxBookmarkFragment fragment = new DdxBookmarkFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(){
        progressContainer = rootView.findViewById(R.id.container_progress);
        progressBar = rootView.findViewById(R.id.progressbar);
        statusText = rootView.findViewById(R.id.txt_status);
        recyclerView = rootView.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        new LoadDdxBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ddxbookmark, container, false);
        context = rootView.getContext();

        initViews();

        return rootView;
    }

    /**
     * Loads bookmarked Subsystem items from TreatmentDatabaseHelper. Each run first resets the
     * screen to the "loading..." state.
     */
    public class LoadDdxBookmarkTask extends AsyncTask<Void, Void, ArrayList<Subsystem> > {

        @Override
        protected ArrayList<Subsystem> doInBackground(Void... voids) {
            ArrayList<Subsystem> subsystems = TreatmentDatabaseHelper.getInstance(context).getBookmarks();
            return subsystems;
        }
        @Override
        protected void onPostExecute(ArrayList<Subsystem> subsystems){
            super.onPostExecute(subsystems);
            // A non-null list, even an empty one, hides the whole progress container and shows the
            // list. The adapter is local and built anew on each load.
            if(subsystems != null){
                progressContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                BookmarkAdapter adapter = new BookmarkAdapter(context, subsystems);
                recyclerView.setAdapter(adapter);
            }else
                statusText.setText("List empty");

            // After a null result the container and status text stay visible showing "List empty",
            // and the list stays hidden. Only the spinner inside the container is removed here.
            progressBar.setVisibility(View.GONE);
        }
        /**
         * Runs on the main thread before every load, including the reloads from onResume, so a
         * list shown earlier is hidden again until the new result arrives.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            recyclerView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("loading...");
        }
    }

    /**
     * On first display this load runs alongside the one from initViews, and whichever finishes
     * last sets the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        new LoadDdxBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
