/*
 * Lists Section rows, each showing its title and a bullet image loaded from a drawable named by
 * the section's icon field. Tapping a row starts OsctitlesActivity with the section's id and
 * title. Binding also plays a platform slide-in-left animation on the row. selectedPosition,
 * shared between onBindViewHolder and animateItem, records the last animated position, so an
 * immediate rebind of that same position is not animated again.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.Models.Section;
import com.lannofen.clinicaltreatmentpro.OsctitlesActivity;
import com.lannofen.clinicaltreatmentpro.R;

import java.util.ArrayList;

public class OsceSectionAdapter extends RecyclerView.Adapter<OsceSectionAdapter.OsceSectionViewHolder> {


    ArrayList<Section> sections;
    Context context;
    /**
     * -1 means no row is recorded; animateItem sets it, and onBindViewHolder resets it after
     * binding the first or the last row.
     */
    int selectedPosition = -1;

    public OsceSectionAdapter(Context context, ArrayList<Section> sections) {
        this.context = context;
        this.sections = sections;
    }

    @Override
    public OsceSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_osce_section, parent,false);
        return new OsceSectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OsceSectionViewHolder holder, final int position) {

        final Section section = sections.get(position);

        holder.sectionName.setText(section.title);

        // The bullet image is a drawable whose resource name is stored in section.icon.
        Uri path = Uri.parse("android.resource://"+context.getPackageName()+"/drawable/"+section.icon);
        holder.bullet.setImageURI(path);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The id goes under the extra "id" and the title under "name".
                Intent intent = new Intent(context, OsctitlesActivity.class);
                intent.putExtra("id", section.id);
                intent.putExtra("name", section.title);

                context.startActivity(intent);
            }
        });
        // Both branches animate, so only a position equal to selectedPosition is skipped. With
        // five sections bound in order 0 to 4, selectedPosition goes to 0 and back to -1, then to
        // 1, 2 and 3, then to 4 and back to -1, and every row animates.
        if(position > selectedPosition){
            animateItem(holder.container, position);
        }
        else if(position < selectedPosition){
            animateItem(holder.container, position);
        }
        if (selectedPosition == sections.size() - 1){
            selectedPosition = -1;
        }
        else if(position == 0) {
            selectedPosition = -1;
        }
    }

    /**
     * Runs the 500 ms slide and records position as the last animated one.
     */
    private void animateItem(View view, int position){
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(500);
        view.startAnimation(animation);
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public static class OsceSectionViewHolder extends RecyclerView.ViewHolder{

        MaterialRippleLayout container;
        TextView sectionName;
        ImageView bullet;

        public OsceSectionViewHolder(View itemView) {
            super(itemView);

            container = (MaterialRippleLayout) itemView.findViewById(R.id.container);
            sectionName = (TextView) itemView.findViewById(R.id.txt_osce_sec_name);
            bullet =(ImageView) itemView.findViewById(R.id.img_bullet);

        }
    }
}
