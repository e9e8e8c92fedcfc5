/*
 * Shows a list of Station records as tappable rows. onCreateViewHolder inflates item_brand, and
 * the holder's constructor applies dark-theme colours once. onBindViewHolder then fills the
 * upper-cased name, the company text and a line of form types fetched from ContentDatabaseHelper
 * for each row. Taps go to the BrandClickListener given at construction, which receives the bound
 * Station. The name colour is set on two paths: the holder sets it in dark theme, and each bind
 * sets it in light theme from the country id.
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

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {
    public Context context;
    public ArrayList<Station> items = new ArrayList<>();
    public BrandClickListener listener;
    public ContentDatabaseHelper database;

    /**
     * Keeps the caller's list by reference rather than a copy, so changes the caller makes to it
     * show up once the adapter is notified. The database helper is fetched once here and queried
     * on every bind.
     */
    public BrandAdapter(Context context, ArrayList<Station> results, BrandClickListener listener) {
        this.context = context;
        this.items = results;
        this.listener = listener;
        database = ContentDatabaseHelper.getInstance(context);
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {

        final Station brand = items.get(position);
        holder.brandName.setText(brand.name.toUpperCase());
        holder.companyName.setText(brand.company.text);
        // The urls of the form types are joined into one line, each followed by a space. For
        // example, "Tab" and "Syp" give "Tab Syp ". A null or empty result leaves the forms text
        // empty.
        ArrayList<Reference> forms = database.listFormTypes(brand.id);
        // Cleared first because a recycled row would otherwise keep the previous brand's forms
        // when this brand has none.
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
        // A new listener is set on every bind, replacing the one from the row's earlier item, so a
        // tap reports the Station this row was last bound to.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBrandClick(brand);
            }
        });
        // In dark theme the holder constructor has already set the name colour, so only the light
        // theme sets it here. A country id above zero takes the first colour. Zero or below takes
        // the second.
        if (!new AppPreferences2(context).isDarkTheme()) {
            if (brand.countryId > 0) {
                holder.brandName.setTextColor(Color.parseColor("#136804"));
            } else {
                holder.brandName.setTextColor(Color.parseColor("#512da8"));
            }
        }
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the view to the parent
        // itself; the parent is still passed so the layout params from item_brand apply.
        View v = LayoutInflater.from(context).inflate(R.layout.item_brand, parent, false);
        return new BrandViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    static class BrandViewHolder extends RecyclerView.ViewHolder {
        AppPreferences2 preferences;

        TextView brandName;
        TextView companyName;
        TextView formsText;
        MaterialRippleLayout container;

        public BrandViewHolder(View itemView) {
            super(itemView);
            preferences = new AppPreferences2(itemView.getContext());
            brandName = itemView.findViewById(R.id.txt_brandname);
            companyName = itemView.findViewById(R.id.txt_companyname);
            formsText = itemView.findViewById(R.id.txt_forms);
            container = itemView.findViewById(R.id.container);
            applyDarkTheme(itemView.getContext());
        }

        /**
         * Runs from the constructor, so colours are fixed when the holder is created. In light
         * theme it changes nothing and the layout's own colours stay.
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

    public interface BrandClickListener {
        void onBrandClick(Station brand);
    }
}
