/*
 * Reads a system id and title from the launching intent, sets up the action bar and a vertical
 * list, then starts LoadSubsystemsTask on the thread pool. The task fetches that system's
 * subsystems on a worker thread and, back on the main thread, either shows them through a
 * BookmarkAdapter or writes a status message. The task reads context and systemId from the
 * activity, so both must be set before it starts, as onCreate does.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Subsystem;
import com.lannofen.clinicaltreatmentpro.adapters.BookmarkAdapter;
import com.lannofen.clinicaltreatmentpro.database.TreatmentDatabaseHelper;

import java.util.ArrayList;

/**
 * Lists the subsystems of the system in intent extra "id", with the action bar title from extra
 * "name".
 */
public class DdxsubsystemActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    TextView statusText;
    /**
     * Stays 0 when the intent carries no "id" extra, and that 0 is passed to the query unchanged.
     */
    int systemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddxsubsystem);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        systemId = getIntent().getIntExtra("id", 0);
        statusText = findViewById(R.id.txt_status);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Started last so systemId, statusText and recyclerView are all assigned before the task
        // reads them. The thread pool keeps it from queuing behind other AsyncTasks.
        new LoadSubsystemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Up acts as Back. Returning true marks the event as handled.
        return true;
    }

    public class LoadSubsystemsTask extends AsyncTask<Void, Void, ArrayList<Subsystem>> {

        @Override
        protected ArrayList<Subsystem> doInBackground(Void... voids) {
            return TreatmentDatabaseHelper.getInstance(context).getSubsystemsBySystem(systemId);
        }

        @Override
        protected void onPostExecute(ArrayList<Subsystem> subsystems) {
            super.onPostExecute(subsystems);
            // Only a null result shows "List empty". An empty list still gets an adapter, which
            // shows no rows and leaves the status text unchanged.
            if (subsystems != null) {
                recyclerView.setAdapter(new BookmarkAdapter(context, subsystems));
            } else {
                statusText.setText("List empty");
            }
        }
    }
}
