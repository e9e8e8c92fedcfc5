/*
 * Shows the lab values of the category currently selected in the activity-scoped case view model,
 * and lets the user bookmark one by tapping it. Each time the selected case changes, the observer
 * stores it and reruns initViews, which rebuilds the adapter from that case's labValues. A tap
 * checks the lab values database helper for an existing bookmark and inserts one if absent. On
 * success it reloads all bookmarks into the shared items view model, which the bookmark fragment
 * observes.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.lannofen.clinicaltreatmentpro.Models.ChecklistItem;
import com.lannofen.clinicaltreatmentpro.Models.ItemsViewModel;
import com.lannofen.clinicaltreatmentpro.Models.Case;
import com.lannofen.clinicaltreatmentpro.Models.Diagnosis;
import com.lannofen.clinicaltreatmentpro.Models.SelectedCaseViewModel;
import com.lannofen.clinicaltreatmentpro.adapters.DocumentAdapter;
import com.lannofen.clinicaltreatmentpro.database.LabValuesDatabaseHelper;

import java.util.ArrayList;

public class LabValuesDocumentFragment extends Fragment {
    public static LabValuesDocumentFragment newInstance() {
        Bundle args = new Bundle();
        LabValuesDocumentFragment fragment = new LabValuesDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;
    Context context;
    /**
     * Set only by the case observer, which calls initViews right after, so initViews always sees
     * the newly selected case.
     */
    Case category;
    MaterialTextView categoryText;
    RecyclerView recyclerView;
    DocumentAdapter adapter;
    SelectedCaseViewModel categoryViewModel;
    ItemsViewModel bookmarkViewModel;
    public void initViews()
    {
        categoryText = rootView.findViewById(R.id.txt_category);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A case whose name is null gets a prompt instead of a list, and setAdapter is not called,
        // so any earlier adapter stays attached.
        if(category.name!=null) {
            adapter = new DocumentAdapter(context, category.labValues, new DocumentAdapter.OnDocumentClickListener() {
                @Override
                public void onDocumentClick(Diagnosis item) {
                    ChecklistItem bm = new ChecklistItem();
                    bm.labValueId = item.id;
                    bm.title = item.name;
                    // Duplicate check by lab value id before inserting: tapping the same lab twice
                    // shows "Lab is already bookmarked" the second time.
                    if(LabValuesDatabaseHelper.getInstance(context).getBookmark(item.id)!=null)
                    {
                        Toast.makeText(context, "Lab is already bookmarked", Toast.LENGTH_LONG).show();
                    }else {
                        long res = LabValuesDatabaseHelper.getInstance(context).insertBookmark(bm);
                        // Only a result greater than zero counts as success; otherwise the view
                        // model is left as is and no message is shown.
                        if (res > 0) {
                            // Reloads the full bookmark list rather than appending one item, so
                            // the shared view model holds exactly what the database returns.
                            ArrayList<Diagnosis> items = LabValuesDatabaseHelper.getInstance(context).getBookmarks();
                            if(items!=null)
                            bookmarkViewModel.setItems(items);
                            Toast.makeText(context, "Lab bookmarked successfully", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            categoryText.setText(category.name);
        }else {
            categoryText.setText("Kindly select a category");
        }
    }

    public LabValuesDocumentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_labvaluesdocument, container, false);
        context = rootView.getContext();
        categoryViewModel = new ViewModelProvider(getActivity()).get(SelectedCaseViewModel.class);
        categoryViewModel.getCase().observe(getViewLifecycleOwner(), new Observer<Case>() {
            @Override
            public void onChanged(Case c) {
                category = c;
                initViews();
            }
        });
        // Same activity-scoped ItemsViewModel that the bookmark fragment observes; only the tap
        // handler uses it.
        bookmarkViewModel = new ViewModelProvider(getActivity()).get(ItemsViewModel.class);
        return rootView;
    }
}
