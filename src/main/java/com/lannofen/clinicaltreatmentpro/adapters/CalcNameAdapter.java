/*
 * Lists calculators from Answer items in the same item_calcname row layout used for categories.
 * Tapping a row starts CalcViewActivity directly from the adapter's context, passing the
 * calculator's id and its text as extras.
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
import com.lannofen.clinicaltreatmentpro.CalcViewActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Answer;

import java.util.ArrayList;

public class CalcNameAdapter extends RecyclerView.Adapter<CalcNameAdapter.CalcNameViewHolder> {
    Context context;
    ArrayList<Answer> items;

    public CalcNameAdapter(Context context, ArrayList<Answer> results) {
        this.context = context;
        this.items = results;
    }

    @Override
    public void onBindViewHolder(CalcNameViewHolder holder, int position) {
        final Answer calculator = items.get(position);
        holder.titleView.setText(calculator.text);
        // Set on each bind so a reused row launches the calculator it now displays. The extra keys
        // here are "id" and "title", unlike "id" and "name" in the category adapter.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CalcViewActivity.class);
                intent.putExtra("id", calculator.id);
                intent.putExtra("title", calculator.text);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public CalcNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_calcname, parent, false);
        return new CalcNameViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the ripple container that takes taps and the title text view from the inflated row.
     */
    public class CalcNameViewHolder extends RecyclerView.ViewHolder {
        MaterialRippleLayout container;
        MaterialTextView titleView;

        public CalcNameViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleView = itemView.findViewById(R.id.txt_calcname);
        }
    }
}
