/*
 * Reads a category id and title from the launching intent, sets up the action bar and a vertical
 * list, then starts LoadCalculatorsTask on the thread pool. The task queries the calculator
 * database on a worker thread and hands the result back on the main thread, either to fill the
 * RecyclerView or to show a status message. The task reads context and categoryId from the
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

import com.lannofen.clinicaltreatmentpro.Models.Answer;
import com.lannofen.clinicaltreatmentpro.adapters.CalcNameAdapter;
import com.lannofen.clinicaltreatmentpro.database.CalculatorDatabaseHelper;

import java.util.ArrayList;

/**
 * Lists the calculators of the category in intent extra "id", with the action bar title from
 * extra "name".
 */
public class CalcCategorizedActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    TextView statusText;
    /**
     * Stays 0 when the intent carries no "id" extra, and that 0 is passed to the query unchanged.
     */
    int categoryId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_categorized);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        categoryId = getIntent().getIntExtra("id", 0);
        statusText = findViewById(R.id.txt_status);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Started last so categoryId, statusText and recyclerView are all assigned before the task
        // reads them. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new LoadCalculatorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back and returns to whatever screen opened this one. Returning
        // true marks the event as handled.
        onBackPressed();
        return true;
    }

    public class LoadCalculatorsTask extends AsyncTask<Void, Void, ArrayList<Answer>> {

        @Override
        protected ArrayList<Answer> doInBackground(Void... voids) {
            return CalculatorDatabaseHelper.getInstance(context).getDocumentsByIndexItem(categoryId);
        }

        @Override
        protected void onPostExecute(ArrayList<Answer> answers) {
            super.onPostExecute(answers);
            // Only a null result shows "List empty". An empty but non-null list still gets an
            // adapter, which shows no rows and leaves the status text unchanged.
            if (answers != null) {
                recyclerView.setAdapter(new CalcNameAdapter(context, answers));
            } else {
                statusText.setText("List empty");
            }
        }
    }
}
