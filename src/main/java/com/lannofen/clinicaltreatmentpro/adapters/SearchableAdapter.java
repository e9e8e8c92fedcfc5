/*
 * Offers drug generic suggestions by running DrugInteractionDbHelper.searchDrugGenerics on the
 * typed text in each filter pass and showing what it returns. The helper is obtained once in the
 * constructor and reused by every pass. The query yields Subject objects, which are stored into
 * items through an unchecked cast, so reading items as T holds only when T is Subject or a
 * supertype.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lannofen.clinicaltreatmentpro.Models.Subject;
import com.lannofen.clinicaltreatmentpro.database.DrugInteractionDbHelper;

import java.util.ArrayList;

public class SearchableAdapter<T> extends ArrayAdapter {
    public Context context;
    public SearchFilter filter = new SearchFilter();
    public ArrayList<T> items = new ArrayList<T>();
    DrugInteractionDbHelper repository;

    public SearchableAdapter(Context context, int resource, ArrayList<T> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        repository = DrugInteractionDbHelper.getInstance(context);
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

    public T getItem(int position)
    {
        T t = null;
        try {
            t = this.items.get(position);
        }
        catch (Exception err){
            // If reading position throws, the entry before it is returned.
            t = this.items.get(position-1);
        }

        return t;
    }
    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence input) {
            FilterResults results = new FilterResults();


            ArrayList<Subject> choices = repository.searchDrugGenerics(input.toString());

            if(choices != null && choices.size()>0)
            {
                results.values = choices;
                results.count = choices.size();
            }

            // With no match, results keep their default null values and zero count.
            return  results;
        }

        // SHOW THE FILTER DATA
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if(results.values != null)
            {

                items = (ArrayList<T>) results.values;
            }
            else{
                // A null items list makes getCount return zero.
                items = null;
            }
            notifyDataSetChanged();
        }
    }
}
