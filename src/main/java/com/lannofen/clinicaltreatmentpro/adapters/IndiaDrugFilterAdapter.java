/*
 * Backs an auto-complete list with India drug names looked up through LibraryDatabaseHelper.
 * ItemFilter runs the search on the Filter framework's worker thread, and publishResults then
 * swaps the items field. getCount and getItem read that field rather than the list ArrayAdapter
 * was built with, so each query replaces all the rows.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lannofen.clinicaltreatmentpro.Models.NameOption;
import com.lannofen.clinicaltreatmentpro.database.LibraryDatabaseHelper;

import java.util.ArrayList;

public class IndiaDrugFilterAdapter<T> extends ArrayAdapter
{

    public Context context;
    public IndiaDrugFilterAdapter<T>.ItemFilter filter;
    /**
     * The current suggestions; after a search with no matches this is null, which getCount reports
     * as 0 rows.
     */
    public ArrayList<NameOption> items;

    public IndiaDrugFilterAdapter(Context context, int resource, int textViewResourceId, ArrayList<NameOption> items)
    {
        super(context, resource, textViewResourceId, items);
        this.filter = new ItemFilter();
        this.items = new ArrayList<>();
        this.items = items;
        this.context = context;
    }



    @Override
    public NameOption getItem(int position)
    {
        try
        {
            return this.items.get(position);
        } catch (Exception unused)
        {
            return this.items.get(position - 1);
        }
    }

    @Override
    public int getCount()
    {
        // Null and empty both give 0 rows.
        if (this.items == null || this.items.size() <= 0)
        {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Filter getFilter()
    {
        return this.filter;
    }

    private class ItemFilter extends Filter
    {
        LibraryDatabaseHelper database;

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence)
        {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // performFiltering runs on the Filter's worker thread, so the database call does not
            // block the UI.
            database = LibraryDatabaseHelper.getInstance(IndiaDrugFilterAdapter.this.context);
            // The text must be non-null, since toString is called on it. The result replaces items
            // in publishResults, on the main thread.
            ArrayList<NameOption> items = database.searchIndiaDrugsByName(charSequence.toString());
            if (items == null || items.size() <= 0)
            {
                filterResults.values = null;
                filterResults.count = 0;
            } else {
                filterResults.values = items;
                filterResults.count = items.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults)
        {
            if (filterResults.values != null)
            {
                items = (ArrayList) filterResults.values;
            } else {
                items = null;
            }
            // A non-empty result refreshes the rows, and an empty one invalidates the data set.
            // Example: 3 matches give count 3 and notifyDataSetChanged, while 0 matches leave
            // items null and call notifyDataSetInvalidated.
            if (filterResults.count > 0)
            {
                IndiaDrugFilterAdapter.this.notifyDataSetChanged();
            } else {
                IndiaDrugFilterAdapter.this.notifyDataSetInvalidated();
            }
        }

    }
}
