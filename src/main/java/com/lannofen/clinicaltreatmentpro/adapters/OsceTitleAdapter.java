/*
 * Lists Bookmark entries by title, with a section label under a row only when the bookmark names a
 * section. Tapping a row starts OsceviewActivity with the bookmark's id and title as extras. The
 * list given to the constructor is held directly, so getItemCount and binding read it as it stands
 * at each call.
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
import com.lannofen.clinicaltreatmentpro.Models.Bookmark;
import com.lannofen.clinicaltreatmentpro.OsceviewActivity;
import com.lannofen.clinicaltreatmentpro.R;

import java.util.ArrayList;

public class OsceTitleAdapter extends RecyclerView.Adapter<OsceTitleAdapter.OsceTitleViewHolder> {
    ArrayList<Bookmark> items;
    Context context;

    public OsceTitleAdapter(Context context, ArrayList<Bookmark> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public OsceTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_osc_title, parent,false);
        return new OsceTitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OsceTitleViewHolder holder, int position) {

        // Final so the anonymous click handler can capture this row's bookmark.
        final Bookmark bookmark = items.get(position);

        holder.titleName.setText(bookmark.title);

        // Attached on each bind because a recycled holder would otherwise keep the handler, and so
        // the bookmark, of an earlier row.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, OsceviewActivity.class);
                // Extras use the keys "id" and "title".
                intent.putExtra("id", bookmark.id);
                intent.putExtra("title",bookmark.title);
                context.startActivity(intent);
            }
        });

        // The section label is made visible only for bookmarks that carry a section name.
        if (bookmark.sectionName !=  null){
            holder.sectionLabel.setText(bookmark.sectionName);
            holder.sectionLabel.setVisibility(View.VISIBLE);
        } else {
            // Hiding is needed because a recycled holder may still show an earlier bookmark's
            // label; GONE also frees the space the label took.
            holder.sectionLabel.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OsceTitleViewHolder extends RecyclerView.ViewHolder{

        MaterialRippleLayout container;
        TextView titleName;
        TextView sectionLabel;

        public OsceTitleViewHolder(View itemView) {
            super(itemView);

            container = (MaterialRippleLayout) itemView.findViewById(R.id.container);
            titleName = (TextView) itemView.findViewById(R.id.txt_osce_title_name);
            sectionLabel = (TextView) itemView.findViewById(R.id.txt_osce_section);

        }
    }
}
