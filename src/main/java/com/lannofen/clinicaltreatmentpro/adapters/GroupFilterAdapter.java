/*
 * Backs a text-filtered list of Category entries: items is what the adapter shows and allItems is
 * the full list that each filtering pass searches. A pass keeps the entries whose name contains
 * the typed text, ignoring case. publishResults then swaps that list in as items before notifying
 * the view. When nothing matches, the whole list is shown again rather than an empty one.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lannofen.clinicaltreatmentpro.Models.Category;

import java.util.ArrayList;

public class GroupFilterAdapter extends ArrayAdapter {

    public Context context;
    public GroupFilter filter = new GroupFilter();
    public ArrayList<Category> items;
    public ArrayList<Category> allItems;
    public GroupFilterAdapter(Context context, int resource, ArrayList<Category> items) {
        super(context, resource, items);
        this.items = items;
        // Both fields refer to the same list at first; filtering assigns a new list to items and
        // leaves allItems as the source.
        allItems = items;
        this.context = context;
    }

    public Category getItem(int position)
    {
        Category mitem = null;

        try{
            mitem = this.items.get(position);
        }
        catch (Exception err){
            // If the lookup at position throws, the entry before it is returned; a request for
            // index 3 of a three-entry list yields index 2.
            mitem = this.items.get(position-1);
        }

        return  mitem;
    }

    @Override
    public int getCount() {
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


    private class GroupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence input) {
            FilterResults results = new FilterResults();

            ArrayList<Category> filterList = new ArrayList<>();

            // Small case
            for(Category uiObj : allItems)
            {
                // Both sides are lowercased, so "ANTI" matches a name "Antibiotics".
                if(uiObj.name.toLowerCase().contains(input.toString().toLowerCase()))
                {

                    filterList.add(uiObj);
                }
            }

            if(filterList.size() > 0) {
                results.values = filterList;
                results.count = filterList.size();
            }
            else
            {

                results.values = allItems;
                results.count = allItems.size();
            }

            return results;
        }

        // SHOW THE FILTER DATA
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if(results.values != null)
            {
                items = (ArrayList<Category>) results.values;
            }
            notifyDataSetChanged();
        }

    }
}
