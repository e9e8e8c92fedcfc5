/*
 * Shows one subsystem's body text and toggles its bookmark. Bookmark state is whatever
 * getBookmark(subsystemId) returns: non-null means bookmarked. showBookmarkState relabels the
 * button from that lookup and runs at start and after every click, so the label follows the
 * database rather than a local flag. The body loads in LoadBodyTask and is rendered as HTML.
 * subsystemId must be assigned before the first label check and before the task starts, which
 * onCreate ensures.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannofen.clinicaltreatmentpro.Models.Subtopic;
import com.lannofen.clinicaltreatmentpro.database.TreatmentDatabaseHelper;

/**
 * Shows the body of the subsystem in intent extra "id" (titled by extra "name") and adds or
 * removes its bookmark.
 */
public class DdxbodyviewActivity extends AppCompatActivity {

    Context context;
    TextView bodyText;
    Button bookmarkButton;
    /**
     * Stays 0 when the intent carries no "id" extra, and 0 is then used for every lookup.
     */
    int subsystemId = 0;

    public void showBookmarkState() {
        // The query runs on the main thread. When a bookmark row exists, the button offers
        // removal.
        boolean bookmarked = TreatmentDatabaseHelper.getInstance(context).getBookmark(subsystemId) != null;
        bookmarkButton.setText(bookmarked ? R.string.remove_bookmark : R.string.bookmark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddxbodyview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        subsystemId = getIntent().getIntExtra("id", 0);
        bodyText = findViewById(R.id.txt_body);
        bookmarkButton = findViewById(R.id.btn_bookmark);
        bookmarkButton.setOnClickListener(v -> {
            TreatmentDatabaseHelper database = TreatmentDatabaseHelper.getInstance(context);
            // The state is re-read at click time instead of being taken from the button label, so
            // each tap toggles whatever is currently stored.
            if (database.getBookmark(subsystemId) != null) {
                database.deleteBookmark(subsystemId);
                Toast.makeText(context, "Bookmark removed", Toast.LENGTH_LONG).show();
            } else {
                // the subsystem row carries the system id the bookmark keeps
                database.insertBookmark(database.getSubsystem(subsystemId));
                Toast.makeText(context, "Bookmark added successfully", Toast.LENGTH_LONG).show();
            }
            // Re-queries rather than flipping the label, so the button shows the stored state even
            // if the insert or delete had no effect.
            showBookmarkState();
        });
        // Sets the label before any click, which needs context and subsystemId assigned above.
        showBookmarkState();
        new LoadBodyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class LoadBodyTask extends AsyncTask<Void, Void, Subtopic> {

        @Override
        protected Subtopic doInBackground(Void... voids) {
            return TreatmentDatabaseHelper.getInstance(context).getBodyBySubsystem(subsystemId);
        }

        @Override
        protected void onPostExecute(Subtopic body) {
            super.onPostExecute(body);
            if (body != null) {
                // The body is treated as HTML, so its tags are rendered rather than shown as text.
                bodyText.setText(Html.fromHtml(body.getBody()));
            } else {
                bodyText.setText("No content");
            }
        }
    }
}
