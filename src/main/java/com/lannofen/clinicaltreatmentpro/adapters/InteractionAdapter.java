/*
 * Shows drug-interaction Results as expandable rows. Each row has the title, a severity label and
 * icon, an onset label and a monograph text. onBindViewHolder turns the numeric severity and onset
 * into text with DrugInteractionDbHelper's helpers, and it picks an icon and tint from the
 * severity code. The adapter takes no click listener, so the only action on a row is expanding or
 * collapsing it.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.lannofen.clinicaltreatmentpro.Models.Result;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.database.DrugInteractionDbHelper;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class InteractionAdapter extends RecyclerView.Adapter<InteractionAdapter.InteractionViewHolder>{

    Context context;
    ArrayList<Result> interactions;

    public InteractionAdapter(Context context, ArrayList<Result> interactions) {
        this.context = context;
        this.interactions = interactions;
    }

    /**
     * Views are looked up once here. The row's LinearLayout container is the view that receives
     * taps.
     */
    public static class InteractionViewHolder extends RecyclerView.ViewHolder{
        LinearLayout container;
        MaterialTextView drugsText, monographText;
        TextView severityText, onsetText;
        ExpandableLayout expandableLayout;
        ImageView severityImage;

        public InteractionViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            drugsText = itemView.findViewById(R.id.txt_drugs);
            severityText = itemView.findViewById(R.id.txt_severity);
            onsetText = itemView.findViewById(R.id.txt_onset);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            monographText = itemView.findViewById(R.id.txt_monograph);
            severityImage = itemView.findViewById(R.id.img_severity);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull InteractionAdapter.InteractionViewHolder viewHolder, int position) {

        Result interaction = interactions.get(position);

        String drugs = interaction.title;

        viewHolder.drugsText.setText(drugs);
        viewHolder.severityText.setText(String.valueOf(interaction.severity));
        // score must be non-null, since both the monograph and the onset are read from it.
        viewHolder.monographText.setText(interaction.score.monograph);

        // The listener is set again on every bind, so a recycled holder always calls toggle() on
        // its own expandable layout.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.expandableLayout.toggle();
            }
        });

        // This call sets the text the row finally shows and replaces the plain number set above;
        // for example, severity 2 shows "Severity: " followed by severityToString(2).
        viewHolder.severityText.setText("Severity: "+DrugInteractionDbHelper.severityToString(interaction.severity));
        viewHolder.onsetText.setText("Onset: "+DrugInteractionDbHelper.onsetToString(interaction.score.onset));

        // Codes 1 to 4 each select a drawable and a colour resource. The colour is applied with
        // SRC_IN, so it replaces the icon's own colour and keeps its shape. Any other code leaves
        // the image and its filter as they were.
        switch (interaction.severity){
            case 1:
                viewHolder.severityImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_block_24));
                viewHolder.severityImage.setColorFilter(ContextCompat.getColor(context, R.color.colorContraindicated), PorterDuff.Mode.SRC_IN);
                break;

            case 2:
                viewHolder.severityImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_cancel_24));
                viewHolder.severityImage.setColorFilter(ContextCompat.getColor(context, R.color.colorMajor), PorterDuff.Mode.SRC_IN);
                break;

            case 3:
                viewHolder.severityImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_error_24));
                viewHolder.severityImage.setColorFilter(ContextCompat.getColor(context, R.color.colorModerate), PorterDuff.Mode.SRC_IN);
                break;

            case 4:
                viewHolder.severityImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_new_releases_24));
                viewHolder.severityImage.setColorFilter(ContextCompat.getColor(context, R.color.colorMinor), PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * The view is inflated without being attached to the parent, because RecyclerView adds it to
     * the parent itself.
     */
    @NonNull
    @Override
    public InteractionAdapter.InteractionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_interaction, viewGroup, false);
        return new InteractionAdapter.InteractionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return interactions.size();
    }


}
