/*
 * Shows disease topics by name and hands the tapped Topic to a listener supplied by the caller,
 * which decides what a tap does.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Topic;

import java.util.ArrayList;

public class DiseaseNameAdapter extends RecyclerView.Adapter<DiseaseNameAdapter.DiseaseViewHolder>
{
    Context context;
    /**
     * Replaced by the constructor's list, which is used as is; its size sets the row count.
     */
    ArrayList<Topic> diseases = new ArrayList<>();
    DiseaseClickListener listener;

    /**
     * Callback for row taps; the adapter calls it with the Topic bound to the tapped row.
     */
    public interface DiseaseClickListener
    {
        void onDiseaseClick(Topic topic);
    }

    static class DiseaseViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout container;
        TextView nameView;

        public DiseaseViewHolder(View view)
        {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.txt_disease_name);
            this.container = (RelativeLayout) view.findViewById(R.id.container);
        }
    }

    public DiseaseNameAdapter(Context context, ArrayList<Topic> diseases, DiseaseClickListener listener)
    {
        this.context = context;
        this.diseases = diseases;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(DiseaseViewHolder diseaseViewHolder, int i)
    {
        final Topic topic = this.diseases.get(i);
        diseaseViewHolder.nameView.setText(topic.getName());
        // The listener field is read when the tap happens, not at bind time, so it must be
        // non-null by then. Each bind attaches a new handler that captures the current topic, so a
        // reused row does not report a topic it showed earlier.
        diseaseViewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DiseaseNameAdapter.this.listener.onDiseaseClick(topic);
            }
        });
    }

    @Override
    public DiseaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new DiseaseViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_diseases, viewGroup, false));
    }

    @Override
    public int getItemCount()
    {
        return this.diseases.size();
    }
}
