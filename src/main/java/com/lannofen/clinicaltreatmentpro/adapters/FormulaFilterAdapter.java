package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

/**
 * Drop-down adapter whose rows come from a name search in ContentDatabaseHelper. Each filter pass
 * replaces the whole list instead of narrowing the current one.
 */
public class FormulaFilterAdapter<Formula> extends ArrayAdapter
{
    public Context context;
    public FormulaFilterAdapter<Formula>.FormulaFilter filter;
    public ArrayList<Formula> items;

    public FormulaFilterAdapter(Context context, int resource, int textViewResourceId, ArrayList<Formula> items)
    {
        super(context, resource, textViewResourceId, items);
        this.filter = new FormulaFilter();
        this.items = new ArrayList<>();
        // The caller's list is kept as is, the same one handed to the superclass. The empty list
        // created above is discarded.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // A null list counts as no rows, so the drop-down shows nothing instead of throwing.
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
    public Formula getItem(int position)
    {
        try
        {
            return this.items.get(position);
        } catch (Exception unused)
        {
            return this.items.get(position - 1);
        }
    }

    private class FormulaFilter extends Filter
    {
        ContentDatabaseHelper database;

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence)
        {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            database = ContentDatabaseHelper.getInstance(FormulaFilterAdapter.this.context);
            // The search text must be non-null, since toString is called on it. items is replaced
            // with whatever the search returns in publishResults, on the main thread.
            ArrayList<Formula> items = (ArrayList<Formula>) (ArrayList<?>) database.searchFormulasByName(charSequence.toString());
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
            // A null result (no match) leaves no rows.
            if (filterResults.values != null)
            {
                items = (ArrayList) filterResults.values;
            } else {
                items = null;
            }
            notifyDataSetChanged();
        }

    }
}
