/*
 * Shows the stored bookmarks in a list and lets the user clear them all. onCreateView inflates the
 * layout and saves its context. initViews then wires the views and the clear-all dialog and starts
 * a LoadBookmarksTask, and onResume starts another load. Each task reads the bookmarks from the
 * OsceGuideDatabaseHelper singleton on a pool thread. Back on the main thread it switches between
 * the progress area with its status text and the list with its count line. The view fields are
 * shared by the fragment and its inner task, so they must be assigned before any task runs.
 */
package com.lannofen.clinicaltreatmentpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Bookmark;
import com.lannofen.clinicaltreatmentpro.adapters.OsceTitleAdapter;
import com.lannofen.clinicaltreatmentpro.database.OsceGuideDatabaseHelper;

import java.util.ArrayList;

public class BookmarksFragment extends Fragment{

    RecyclerView recyclerView;
    Context context;
    View rootView;
    OsceTitleAdapter adapter;
    LoadBookmarksTask loadTask;
    ProgressBar progressBar;
    TextView statusText;
    TextView detailsText;
    RelativeLayout detailsContainer;
    LinearLayout progressContainer;
    ImageView clearAllButton;

    /**
     * Creates the fragment with an empty argument Bundle; nothing here reads anything back from
     * it.
     */
    public static BookmarksFragment newInstance(){
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects the context field to be set already, since the layout manager, the dialog builder
     * and the tasks all use it.
     */
    public void initViews(View rootView){
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressbar);
        statusText = (TextView)rootView.findViewById(R.id.txt_status);
        detailsText = (TextView)rootView.findViewById(R.id.txt_details);
        detailsContainer = (RelativeLayout)rootView.findViewById(R.id.container_details);
        progressContainer = (LinearLayout)rootView.findViewById(R.id.container_progress);
        clearAllButton = (ImageView)rootView.findViewById(R.id.img_clearall);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alert");
                builder.setMessage("Do you want to clear all bookmarks?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the bookmarks on the main thread, then starts a new load so the
                        // list and the count line show the cleared state.
                        OsceGuideDatabaseHelper.getInstance(context).clearBookmarks();
                        loadTask = new LoadBookmarksTask();
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        loadTask = new LoadBookmarksTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_oscebookmarks,container,false);
        // Must be assigned before initViews, which reads this field.
        context = rootView.getContext();

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list follows changes made while the fragment was not
        // showing.
        loadTask = new LoadBookmarksTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadBookmarksTask extends AsyncTask<Void,Void, ArrayList<Bookmark>> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // Puts the screen into its loading state: spinner and status text shown, list and
            // count line hidden.
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Loading...");
            detailsContainer.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Bookmark> doInBackground(Void... voids) {
            // Runs on a pool thread, so the database read stays off the main thread.
            OsceGuideDatabaseHelper database = OsceGuideDatabaseHelper.getInstance(context);
            return database.getBookmarks();
        }

        @Override
        protected void onPostExecute(ArrayList<Bookmark> items){
            super.onPostExecute(items);

            // An empty but non-null list also takes this branch and shows an empty list under
            // "Total 0 bookmarks listed"; with 3 items the line reads "Total 3 bookmarks listed".
            if(items != null){
                statusText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new OsceTitleAdapter(context, items);
                recyclerView.setAdapter(adapter);
                detailsContainer.setVisibility(View.VISIBLE);
                detailsText.setText("Total " + items.size() + " bookmarks listed");
                progressContainer.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.GONE);
                statusText.setText("No bookmarks found");
                detailsContainer.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

}
