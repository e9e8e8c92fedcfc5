/*
 * Lists bookmarked questions from the content database in a RecyclerView. Tapping a bookmark opens
 * the Treatment screen for the disease that question belongs to, passing the disease in the
 * "object" extra.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Question;
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.adapters.DiseaseAdapter;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

public class BookmarkActivity extends AppCompatActivity {

    ArrayList<Question> bookmarks;
    RecyclerView recyclerView;
    DiseaseAdapter adapter;
    ContentDatabaseHelper database;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Bookmarks");
        context = this;
        // The same database object serves both the bookmark query and the disease lookup done on
        // each tap.
        database = ContentDatabaseHelper.getInstance(BookmarkActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_bookmark);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // When the bookmark list is null or empty, no adapter is set and the RecyclerView stays
        // empty.
        bookmarks = database.listBookmarks();
        if (bookmarks!= null && bookmarks.size() > 0) {

            adapter = new DiseaseAdapter(context, bookmarks, new DiseaseAdapter.OnDiseaseClickListener() {
                @Override
                public void onDiseaseClick(Question item) {
                    // The lookup runs on every tap, using the disease id of the tapped question. A
                    // bookmark whose disease is not found does nothing when tapped.
                    Topic topic = database.getDiseaseById(item.getDiseaseId());
                    if (topic != null) {
                        Intent intent = new Intent(context, Treatment.class);
                        intent.putExtra("object", topic);
                        startActivity(intent);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the previous screen as a back press.
        onBackPressed();
        return true;
    }
}
