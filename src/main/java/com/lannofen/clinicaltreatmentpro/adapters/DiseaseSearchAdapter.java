/*
 * Shows search results as rows holding a Topic's name and the name of its chapter, inflated from
 * item_search_diseases. The holder reads the theme preference when it is created and applies dark
 * colours then; binding only fills text and sets the click handler. A tap passes the bound Topic
 * to the DiseaseClickListener supplied at construction.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;

import java.util.ArrayList;

public class DiseaseSearchAdapter extends RecyclerView.Adapter<DiseaseSearchAdapter.DiseaseViewHolder> {

    ArrayList<Topic> items = new ArrayList<>();
    Context context;
    DiseaseClickListener listener;

    /**
     * The given list is kept by reference, not copied, so the caller's changes to it appear after
     * the adapter is notified.
     */
    public DiseaseSearchAdapter(Context context,ArrayList<Topic> items,DiseaseClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(DiseaseViewHolder holder, int i) {

        final Topic topic = items.get(i);
        holder.nameView.setText(topic.getName());
        // Reads the chapter straight off the Topic, so every Topic shown needs its chapter set.
        holder.systemView.setText(topic.chapter.getName());

        // Replaced on every bind so a recycled row reports the Topic it currently shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDiseaseClick(topic);
            }
        });
    }

    @Override
    public DiseaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_diseases,parent,false);
        return new DiseaseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class DiseaseViewHolder extends RecyclerView.ViewHolder {
        AppPreferences2 preferences;

        MaterialRippleLayout container;
        TextView nameView;
        TextView systemView;

        public DiseaseViewHolder(View itemView) {
            super(itemView);
            preferences = new AppPreferences2(itemView.getContext());

            container = itemView.findViewById(R.id.rl_container);
            nameView = itemView.findViewById(R.id.txt_diseases_name);
            systemView = itemView.findViewById(R.id.txt_system_name);
            applyDarkTheme(itemView.getContext());
        }

        /**
         * Called from the constructor, so colours are fixed per holder when it is created. In
         * light theme the layout's own colours stay.
         */
        public void applyDarkTheme(Context context) {
            if (preferences.isDarkTheme()) {
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBackgroundPrimary));
                nameView.setTextColor(ContextCompat.getColor(context, R.color.darktextPrimary));
                systemView.setTextColor(ContextCompat.getColor(context, R.color.darktextSubPrimary));
            }
        }
    }


    public interface DiseaseClickListener {
        void onDiseaseClick(Topic disease);
    }
}
