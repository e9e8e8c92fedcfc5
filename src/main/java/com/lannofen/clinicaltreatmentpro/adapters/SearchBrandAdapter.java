/*
 * Shows brand search results as Station rows inflated from item_brand_search, with taps reported
 * through SearchBrandClickListener. Each bind upper-cases the name, fills the company text and
 * queries ContentDatabaseHelper for the brand's form types, so every bound row costs one database
 * call. Dark-theme colours are set once when the holder is created; in light theme the name colour
 * is set on every bind from the country id.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Reference;
import com.lannofen.clinicaltreatmentpro.Models.Station;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;

public class SearchBrandAdapter extends RecyclerView.Adapter<SearchBrandAdapter.SearchBrandViewHolder> {
    public Context context;
    public ArrayList<Station> items = new ArrayList<>();
    public SearchBrandClickListener listener;
    public ContentDatabaseHelper database;

    /**
     * Stores the caller's list by reference and fetches the database helper once for all binds.
     */
    public SearchBrandAdapter(Context context, ArrayList<Station> results, SearchBrandClickListener listener) {
        this.context = context;
        this.items = results;
        this.listener = listener;
        database = ContentDatabaseHelper.getInstance(context);
    }

    @Override
    public void onBindViewHolder(SearchBrandViewHolder holder, int position) {

        final Station brand = items.get(position);
        holder.brandName.setText(brand.name.toUpperCase());
        holder.companyName.setText(brand.company.text);
        // Joins each Reference url followed by a space. For example, "Inj" and "Tab" give "Inj Tab
        // ". A null or empty list leaves the forms text empty.
        ArrayList<Reference> forms = database.listFormTypes(brand.id);
        // Reset first so that a reused row which showed another brand's forms ends up blank when
        // this brand has none.
        holder.formsText.setText("");
        if (forms != null) {
            if (forms.size() > 0) {
                String listform = "";
                for (Reference ref : forms) {
                    listform += ref.url + " ";
                }
                holder.formsText.setText(listform);
            }
        }
        // Set again on every bind so the tap reports the Station now in this row, not one the view
        // held earlier.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchBrandClick(brand);
            }
        });
        // The theme is read from the item view's context. In dark theme the holder constructor
        // already coloured the name, so only the light theme picks a colour by country id: above
        // zero takes the first, otherwise the second.
        if (!new AppPreferences2(holder.itemView.getContext()).isDarkTheme()) {
            if (brand.countryId > 0) {
                holder.brandName.setTextColor(Color.parseColor("#136804"));
            } else {
                holder.brandName.setTextColor(Color.parseColor("#512da8"));
            }
        }

    }

    @Override
    public SearchBrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's params be resolved.
        View v = LayoutInflater.from(context).inflate(R.layout.item_brand_search, parent, false);
        return new SearchBrandViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up its views once and reads the theme preference at creation. Being static, it holds
     * no reference to the adapter.
     */
    static class SearchBrandViewHolder extends RecyclerView.ViewHolder {
        AppPreferences2 preferences;
        TextView brandName;
        TextView companyName;
        TextView formsText;
        MaterialRippleLayout container;

        public SearchBrandViewHolder(View itemView) {
            super(itemView);
            preferences = new AppPreferences2(itemView.getContext());
            brandName = itemView.findViewById(R.id.txt_brandname);
            companyName = itemView.findViewById(R.id.txt_companyname);
            formsText = itemView.findViewById(R.id.txt_forms);
            container = itemView.findViewById(R.id.container);
            applyDarkTheme(itemView.getContext());
        }

        /**
         * Only dark theme changes anything here: the background, name, company and forms colours.
         * The bind leaves the name colour alone while dark theme is on, so this one stays in
         * place.
         */
        public void applyDarkTheme(Context context) {
            if (preferences.isDarkTheme()) {
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBackgroundPrimary));
                brandName.setTextColor(ContextCompat.getColor(context, R.color.darktextPrimary));
                companyName.setTextColor(ContextCompat.getColor(context, R.color.darktextSubPrimary));
                formsText.setTextColor(ContextCompat.getColor(context, R.color.darkyellow));
            }
        }
    }

    public interface SearchBrandClickListener {
        void onSearchBrandClick(Station brand);
    }
}
