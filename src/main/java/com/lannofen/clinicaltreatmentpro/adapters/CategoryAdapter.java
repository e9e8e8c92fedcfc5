/*
 * Shows a list of Case items as RecyclerView rows with each item's name, sample values and lab
 * count, and passes the Case of a tapped row to a listener supplied by the caller.
 * onCreateViewHolder inflates the row layout with the stored context. The holder looks up its text
 * views once, and onBindViewHolder fills them from the list entry at the bound position. The
 * constructor stores the caller's list itself, so later changes to that list change what
 * getItemCount reports.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lannofen.clinicaltreatmentpro.Models.Case;
import com.lannofen.clinicaltreatmentpro.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    Context context;
    /**
     * The constructor replaces this initial empty list with its argument.
     */
    ArrayList<Case> categories = new ArrayList<>();
    OnCategoryClickListener listener;

    public CategoryAdapter(Context context, ArrayList<Case> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    /**
     * Looks up its views once when it is created, so each bind only has to set text and a
     * listener.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder{
        MaterialRippleLayout container;
        MaterialTextView titleText, sampleValuesText, totalText;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleText = itemView.findViewById(R.id.txt_lv_category);
            sampleValuesText = itemView.findViewById(R.id.txt_lv_samplevalues);
            totalText = itemView.findViewById(R.id.txt_lv_total);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.CategoryViewHolder viewHolder, int i) {

        Case category = categories.get(i);

        viewHolder.titleText.setText(category.name);
        viewHolder.sampleValuesText.setText(category.sampleValues);
        // The number is joined to " labs" before String.valueOf, so three lab values show "3 labs".
        // labValues must be non-null.
        viewHolder.totalText.setText(String.valueOf(category.labValues.size() + " labs"));


        // A new handler is set on every bind, so a recycled row reports the Case it shows now, not
        // the one it showed before.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCategoryClick(category);
            }
        });
    }

    @NonNull
    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_category, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Implemented by the caller to handle a tap; it receives the Case of the tapped row.
     */
    public interface OnCategoryClickListener{
        void onCategoryClick(Case category);
    }
}
