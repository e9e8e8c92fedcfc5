/*
 * Each bind fills three text views from an Exam and attaches a click handler. A tap passes the
 * whole Exam to PakbrandDetailsActivity as the "pbm" extra, which compiles only because Exam is
 * Serializable or Parcelable. The list given to the constructor is held directly and read at each
 * bind and count.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.Models.Exam;
import com.lannofen.clinicaltreatmentpro.PakbrandDetailsActivity;
import com.lannofen.clinicaltreatmentpro.R;

import java.util.ArrayList;

/**
 * Lists Exam entries by title, dosage forms and company name. Tapping one opens its details screen.
 */
public class PakbrandAdapter
        extends RecyclerView.Adapter<PakbrandAdapter.PakbrandViewHolder>{

    /**
     * The empty list here is replaced by the constructor argument.
     */
    ArrayList<Exam> items = new ArrayList<>();
    Context context;

    public PakbrandAdapter(Context context,  ArrayList<Exam> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PakbrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_pakbrand, parent, false);
        return new PakbrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PakbrandViewHolder holder, int position) {

        // Final so the click handler created below can capture it; each bind creates a new
        // handler, so a recycled row never opens a previous row's Exam.
        final Exam exam = items.get(position);

        holder.nameView.setText(exam.title);
        // The dosage forms fill the forms view and the company name fills the company view.
        holder.formsView.setText(exam.dosageForms);
        holder.companyView.setText(exam.companyName);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PakbrandDetailsActivity.class);
                // The Exam object itself goes under the key "pbm".
                intent.putExtra("pbm",exam);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the container and the three text views once per inflated row.
     */
    static class PakbrandViewHolder extends RecyclerView.ViewHolder{
        MaterialRippleLayout container;
        TextView nameView;
        TextView formsView;
        TextView companyView;
        public PakbrandViewHolder(View itemView) {
            super(itemView);

            container = (MaterialRippleLayout) itemView.findViewById(R.id.container);
            nameView = (TextView) itemView.findViewById(R.id.txt_pakbrand_name);
            formsView = (TextView) itemView.findViewById(R.id.txt_pakbrand_forms);
            companyView = (TextView) itemView.findViewById(R.id.txt_pakbrand_company);
        }
    }
}
