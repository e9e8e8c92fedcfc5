/*
 * Builds an Answer from the intent's id and title, and uses it both as the record the bookmark
 * button saves and as the key for loading fields. The button checks isBookmarked before calling
 * addBookmark, so a repeated tap reports the existing bookmark. LoadFieldsTask loads the fields on
 * the thread pool and joins them into one HTML string for the content view.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.Models.Answer;
import com.lannofen.clinicaltreatmentpro.Models.Guideline;
import com.lannofen.clinicaltreatmentpro.database.CalculatorDatabaseHelper;

import java.util.ArrayList;

/**
 * Shows the fields of the calculator in intent extra "id" (titled by extra "title") and bookmarks
 * it.
 */
public class CalcViewActivity extends AppCompatActivity {

    Context context;
    TextView contentText;
    /**
     * Created with the activity so that onCreate can fill in id and text before the click handler
     * or the task reads them.
     */
    Answer calculator = new Answer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_view);
        // A missing "id" extra gives 0, and a missing "title" extra leaves text null.
        calculator.id = getIntent().getIntExtra("id", 0);
        calculator.text = getIntent().getStringExtra("title");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(calculator.text);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        contentText = findViewById(R.id.txt_content);
        findViewById(R.id.btn_bookmark).setOnClickListener(v -> {
            if (CalculatorDatabaseHelper.getInstance(context).isBookmarked(calculator)) {
                Toast.makeText(context, "Bookmark already added", Toast.LENGTH_LONG).show();
            } else if (CalculatorDatabaseHelper.getInstance(context).addBookmark(calculator) > 0) {
                Toast.makeText(context, "Bookmark added successfully", Toast.LENGTH_LONG).show();
            }
        });
        // Started after calculator.id is set, because doInBackground reads that id.
        new LoadFieldsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Each field shows its label over its content.
     */
    public class LoadFieldsTask extends AsyncTask<Void, Void, ArrayList<Guideline>> {

        @Override
        protected ArrayList<Guideline> doInBackground(Void... voids) {
            return CalculatorDatabaseHelper.getInstance(context).getFieldsByDocument(calculator.id);
        }

        @Override
        protected void onPostExecute(ArrayList<Guideline> fields) {
            super.onPostExecute(fields);
            if (fields != null) {
                StringBuilder html = new StringBuilder();
                for (Guideline field : fields) {
                    // Label and content go into the markup unescaped, so any tags inside them are
                    // rendered. For example, label "Dose" with content "5 mg" becomes
                    // "<b>Dose</b><br>5 mg<br><br>". A null label or content is appended as the
                    // text "null".
                    html.append("<b>").append(field.label).append("</b><br>").append(field.content).append("<br><br>");
                }
                contentText.setText(Html.fromHtml(html.toString()));
            } else {
                // Only a null result shows "No content". An empty list builds an empty string and
                // leaves the view blank.
                contentText.setText("No content");
            }
        }
    }
}
