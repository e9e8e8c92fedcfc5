/*
 * Lists the OSCE titles of one section, whose id and name come from the intent's "id" and "name"
 * extras. onCreate sets up the RecyclerView and starts LoadTitlesTask. The task shows a loading
 * message, queries the titles on a pool thread and hands them to an OsceTitleAdapter, or shows a
 * status message if the query returns null.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Bookmark;
import com.lannofen.clinicaltreatmentpro.adapters.OsceTitleAdapter;
import com.lannofen.clinicaltreatmentpro.database.OsceGuideDatabaseHelper;

import java.util.ArrayList;

public class OsctitlesActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    OsceTitleAdapter adapter;
    ProgressBar progressBar;
    TextView statusText;
    Context context;
    int sectionId = 0;
    String title;

    /**
     * setup recycler view
     */
    public void setupRecyclerView(){
        progressBar = findViewById(R.id.progressbar);
        statusText = findViewById(R.id.txt_status);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The task starts only after the views are found, because its onPreExecute touches all
        // three of them.
        new LoadTitlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osctitles);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        // A missing id extra falls back to section 0.
        sectionId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("name");
        if (title != null)
            getSupportActionBar().setTitle(title);
        setupRecyclerView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class LoadTitlesTask extends AsyncTask<Void, Void, ArrayList<Bookmark>> {

        @Override
        protected ArrayList<Bookmark> doInBackground(Void... voids) {
            // The query runs off the main thread; its rows come back as the Bookmark model.
            return OsceGuideDatabaseHelper.getInstance(context).getTitlesBySection(sectionId);
        }

        @Override
        protected void onPostExecute(ArrayList<Bookmark> bookmarks) {
            super.onPostExecute(bookmarks);
            // Only a null result shows "List empty"; an empty non-null list still installs the
            // adapter and shows a blank list.
            if (bookmarks != null) {
                statusText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new OsceTitleAdapter(context, bookmarks);
                recyclerView.setAdapter(adapter);
            } else {
                statusText.setText("List empty");
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Loading...");
        }
    }
}
