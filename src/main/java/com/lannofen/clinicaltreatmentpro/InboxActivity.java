/*
 * Shows the inbox as a list of PrescriptionItem rows read through ContentDatabaseHelper.listInbox,
 * or an empty-state text when nothing comes back. onCreate sets context and repository before the
 * first loadMessages, which needs both. onResume reloads, so the list reflects changes made while
 * the screen was away; on first start it runs after onCreate's load too.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.PrescriptionItem;
import com.lannofen.clinicaltreatmentpro.adapters.InboxAdapter;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

public class InboxActivity extends AppCompatActivity {
Context context;
ArrayList<PrescriptionItem> messages;
InboxAdapter adapter;
RecyclerView recyclerView;
TextView emptyText;
ContentDatabaseHelper repository;
/**
 * Rebuilds the adapter from a fresh query on every call. A null or empty list hides the
 * RecyclerView and shows the empty text instead, so exactly one of the two is visible.
 */
public void loadMessages(){
    emptyText = findViewById(R.id.txt_inboxempty);
    messages = repository.listInbox();
    recyclerView = findViewById(R.id.recycler_inbox);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    if(messages !=null && messages.size() > 0){
        adapter = new InboxAdapter(context,messages);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }else {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }
}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Inbox");

        context = this;
        repository = ContentDatabaseHelper.getInstance(this);
        loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages();

    }
    /**
     * The up arrow behaves exactly like the back button.
     */
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
