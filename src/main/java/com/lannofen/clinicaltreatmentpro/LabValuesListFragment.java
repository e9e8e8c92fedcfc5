/*
 * Lists the lab value categories and publishes the chosen one to the activity-scoped case view
 * model, which the document fragment observes. initViews finds the activity's view pager and this
 * fragment's views, then starts a background load of categories from the lab values database
 * helper. When the list arrives, a tap sets the selected case and turns the pager to index 1. The
 * first category is also published once as a default, so the document page has something to show.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannofen.clinicaltreatmentpro.Models.Case;
import com.lannofen.clinicaltreatmentpro.Models.SelectedCaseViewModel;
import com.lannofen.clinicaltreatmentpro.adapters.CategoryAdapter;
import com.lannofen.clinicaltreatmentpro.database.LabValuesDatabaseHelper;

import java.util.ArrayList;

public class LabValuesListFragment extends Fragment {
    public static LabValuesListFragment newInstance() {
        Bundle args = new Bundle();
        LabValuesListFragment fragment = new LabValuesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;
    Context context;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    CategoryAdapter adapter;
    SelectedCaseViewModel categoryViewModel;
    ViewPager viewPager;
    /**
     * Stays true for the life of this fragment instance, so a reload after the view is recreated
     * does not overwrite the case already chosen.
     */
    public boolean categorySelected = false;
    public void initViews()
    {
        // Looked up in the host activity's layout, not in rootView.
        viewPager = getActivity().findViewById(R.id.viewpager);
        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerView = rootView.findViewById(R.id.recyclerview_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public LabValuesListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_labvalueslist, container, false);
        context = rootView.getContext();
        categoryViewModel = new ViewModelProvider(getActivity()).get(SelectedCaseViewModel.class);
        initViews();
        return rootView;
    }
    public class CategoryLoadTask extends AsyncTask<Void, Void, ArrayList<Case>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        @Override
        protected ArrayList<Case> doInBackground(final Void... voids) {
            ArrayList<Case> result = LabValuesDatabaseHelper.getInstance(context).getCategories();
            return result;

        }

        @Override
        protected void onPostExecute(final ArrayList<Case> result) {
            super.onPostExecute(result);
            if(result!=null)
            {
                adapter = new CategoryAdapter(context, result, new CategoryAdapter.OnCategoryClickListener() {
                    @Override
                    public void onCategoryClick(Case category) {
                        categoryViewModel.setCase(category);
                        // Publishes the case first, then switches the pager to the page at index
                        // 1.
                        viewPager.setCurrentItem(1);
                    }
                });
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                if(!categorySelected) {
                    // Example: on the first load with categories [A, B, C], A is published without
                    // a tap and the pager is not moved.
                    categoryViewModel.setCase(result.get(0));
                    categorySelected = true;
                }
            }
            progressBar.setVisibility(View.GONE);

        }
    }
}
