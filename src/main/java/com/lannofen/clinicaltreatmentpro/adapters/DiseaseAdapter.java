/*
 * Shows each Question of the given list as one row with its name, inflated from the disease item
 * layout. Taps are not acted on here: each bind attaches a click handler that passes that row's
 * Question to the OnDiseaseClickListener supplied at construction, so the screen owning the
 * adapter decides what a tap does.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.Models.Question;
import com.lannofen.clinicaltreatmentpro.R;

import java.util.ArrayList;

public class DiseaseAdapter extends RecyclerView.Adapter<DiseaseAdapter.DiseaseViewHolder> {

    /**
     * The empty list set here is replaced by the constructor's list, which is held as given, not
     * copied.
     */
    ArrayList<Question> items = new ArrayList<>();
    Context context;
    OnDiseaseClickListener listener;


    public DiseaseAdapter(Context context, ArrayList<Question> items, OnDiseaseClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public DiseaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_diseases, parent, false);
        return new DiseaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DiseaseViewHolder holder, int position) {

        // Declared final so the click handler created below captures this row's Question.
        final Question question = items.get(position);

        holder.nameView.setText(question.getName());

        // Set again on every bind because holders are reused for other positions; a handler left
        // from an earlier bind would report the wrong Question.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDiseaseClick(question);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the name view and the container once per inflated row, so binding only sets text
     * and the handler.
     */
    static class DiseaseViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        TextView nameView;
        public DiseaseViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.txt_disease_name);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
        }
    }

    public interface OnDiseaseClickListener{
        void onDiseaseClick(Question question);
    }
}
