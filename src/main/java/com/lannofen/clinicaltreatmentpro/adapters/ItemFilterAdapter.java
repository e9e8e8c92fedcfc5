/*
 * Backs a text-filtered list of Procedure entries, keeping allItems as the full source and items
 * as the subset currently shown. Each pass of ItemFilter scans allItems for names containing the
 * typed text regardless of case. publishResults, which the Filter framework calls on the main
 * thread, then replaces items and notifies the view. An input matching nothing falls back to the
 * full list, so filtering never leaves the view empty.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lannofen.clinicaltreatmentpro.Models.Procedure;

import java.util.ArrayList;

public class ItemFilterAdapter extends ArrayAdapter {

    public Context context;
    public ItemFilter filter = new ItemFilter();
    public ArrayList<Procedure> items;
    public ArrayList<Procedure> allItems;
    public ItemFilterAdapter(Context context, int resource, ArrayList<Procedure> items) {
        super(context, resource, items);
        this.items = items;
        // allItems keeps the constructor's list; items is later swapped for filtered lists.
        allItems = items;
        this.context = context;
    }

    public Procedure getItem(int position)
    {
        Procedure mitem = null;

        try{
            mitem = this.items.get(position);
        }
        catch (Exception err){
            // On an exception at position, the entry one earlier is returned; for example, index 4
            // of a four-entry list gives index 3.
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


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence input) {
            FilterResults results = new FilterResults();

            ArrayList<Procedure> filterList = new ArrayList<>();

            // Small case
            for(Procedure uiObj : allItems)
            {
                // Lowercasing both strings makes "sut" match a name "Suturing".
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
                items = (ArrayList<Procedure>) results.values;
            }
            notifyDataSetChanged();
        }

    }
}
