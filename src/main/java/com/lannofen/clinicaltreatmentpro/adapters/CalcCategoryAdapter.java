/*
 * Lists calculator categories as rows of labels taken from Option items, using the item_calcname
 * layout. A tap on a row opens CalcCategorizedActivity for that category with no listener in
 * between: the adapter starts the activity itself from the context it was given.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lannofen.clinicaltreatmentpro.CalcCategorizedActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Option;

import java.util.ArrayList;

public class CalcCategoryAdapter extends RecyclerView.Adapter<CalcCategoryAdapter.CalcCategoryViewHolder> {
    Context context;
    ArrayList<Option> items;

    public CalcCategoryAdapter(Context context, ArrayList<Option> results) {
        this.context = context;
        this.items = results;
    }

    @Override
    public void onBindViewHolder(CalcCategoryViewHolder holder, int position) {
        final Option category = items.get(position);
        holder.nameView.setText(category.label);
        // The click handler captures the bound Option, so a recycled row opens the category it
        // currently shows. The extras carry the Option's id under "id" and its label under "name";
        // renaming either key changes what the started activity receives.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CalcCategorizedActivity.class);
                intent.putExtra("id", category.id);
                intent.putExtra("name", category.label);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public CalcCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_calcname, parent, false);
        return new CalcCategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the row's ripple container, which takes the click, and its text view, both looked up
     * once per inflated view.
     */
    public class CalcCategoryViewHolder extends RecyclerView.ViewHolder {

        MaterialRippleLayout container;
        MaterialTextView nameView;

        public CalcCategoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            nameView = itemView.findViewById(R.id.txt_calcname);
        }
    }
}
