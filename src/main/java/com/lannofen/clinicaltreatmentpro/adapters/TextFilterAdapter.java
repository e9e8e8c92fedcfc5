/*
 * Backs an auto-complete list with active ingredient names from
 * ContentDatabaseHelper.listActiveIngredients. TextFilter queries on a worker thread, and
 * publishResults reassigns items on the main thread. getCount and getItem read items instead of
 * ArrayAdapter's own list, so each query replaces the suggestions rather than narrowing them.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

public class TextFilterAdapter<T> extends ArrayAdapter
{
    public Context context;
    public TextFilterAdapter<T>.TextFilter filter;
    /**
     * Null once a query matches nothing; getCount then reports 0.
     */
    public ArrayList<T> items;

    public TextFilterAdapter(Context context, int resource, int textViewResourceId, ArrayList<T> items)
    {
        super(context, resource, textViewResourceId, items);
        this.filter = new TextFilter();
        this.items = new ArrayList<>();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount()
    {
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

    @Override
    public T getItem(int position)
    {
        try
        {
            return this.items.get(position);
        } catch (Exception unused)
        {
            return this.items.get(position - 1);
        }
    }

    private class TextFilter extends Filter
    {

        ContentDatabaseHelper database;

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence)
        {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            this.database = ContentDatabaseHelper.getInstance(TextFilterAdapter.this.context);
            // The result is cast unchecked to ArrayList<T>, so T must match the element type
            // listActiveIngredients returns; otherwise a caller that uses an element from getItem
            // as T fails with ClassCastException.
            ArrayList<T> items = (ArrayList<T>) (ArrayList<?>) this.database.listActiveIngredients(charSequence.toString());
            // Null and empty results both become values null and count 0, which publishResults
            // reads.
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
        protected void publishResults(CharSequence charSequence, FilterResults filterResults)
        {
            if (filterResults.values != null)
            {
                TextFilterAdapter.this.items = (ArrayList<T>) filterResults.values;
            } else {
                TextFilterAdapter.this.items = null;
            }
            // A count above 0 refreshes the rows; 0 invalidates the data set, matching the null
            // items that getCount turns into 0 rows.
            if (filterResults.count > 0)
            {
                TextFilterAdapter.this.notifyDataSetChanged();
            } else {
                TextFilterAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
