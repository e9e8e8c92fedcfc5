/*
 * Supplies Choice suggestions for a search field by querying
 * PakBrandDatabaseHelper.searchFoldersByTitle with the typed text on every filter pass, instead of
 * filtering a list held in memory. The query runs in performFiltering, off the main thread, and
 * publishResults then replaces items with the returned list. A null or empty query result leaves
 * items null, so getCount reports zero and the view is told its data is invalidated rather than
 * changed.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lannofen.clinicaltreatmentpro.Models.Choice;
import com.lannofen.clinicaltreatmentpro.database.PakBrandDatabaseHelper;

import java.util.ArrayList;

public class MedicineSearchAdapter<T> extends ArrayAdapter {

    public Context context;
    public MedicineFilter filter = new MedicineFilter();
    public ArrayList<Choice> items = new ArrayList<>();

    public MedicineSearchAdapter(Context context, int resource, int textViewResourceId, ArrayList<Choice> items) {
        super(context, resource, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    public Choice getItem(int position)
    {
        Choice t = null;
        try{
            t = items.get(position);
        }
        catch (Exception err){
            // When reading position throws, the previous entry is returned instead.
            t = items.get(position-1);
        }

        return t;
    }

    @Override
    public int getCount() {
        // Covers the null items set after a search with no results.
        if (items!=null && items.size() >0)
        {
            return items.size();
        }
        else
        {
            return 0 ;
        }
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    private class MedicineFilter extends Filter {


        PakBrandDatabaseHelper repository;

        @Override
        protected FilterResults performFiltering(CharSequence input) {
            FilterResults results = new FilterResults();

            // Fetched on each pass through getInstance rather than held from construction.
            repository = PakBrandDatabaseHelper.getInstance(context);
            // Items is replaced in publishResults, on the main thread.
            ArrayList<Choice> items = repository.searchFoldersByTitle(input.toString());

            if(items != null && items.size()>0)
            {
                results.values = items;
                results.count = items.size();
            }
            else
            {
                results.values = null;
                results.count = 0;
            }

            return  results;
        }

        // SHOW THE FILTER DATA
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if(results.values != null)
            {
                items = (ArrayList<Choice>) results.values;
            }
            else {

                items = null;
            }

            // A non-empty result redraws the rows; zero results call notifyDataSetInvalidated
            // instead.
            if(results.count >0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }

    }
}
