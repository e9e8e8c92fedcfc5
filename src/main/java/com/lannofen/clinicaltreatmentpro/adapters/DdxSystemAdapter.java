/*
 * Lists body systems, each with a name and a drawable icon, and opens DdxsubsystemActivity with
 * the tapped system's id and name. Rows slide in from the left as they are bound. lastPosition
 * tracks the last animated row, so an immediate rebind of that same row is not animated again.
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
import com.lannofen.clinicaltreatmentpro.DdxsubsystemActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Detail;

import java.util.ArrayList;

public class DdxSystemAdapter extends RecyclerView.Adapter<DdxSystemAdapter.SystemViewHolder>
{
    Context context;
    /**
     * Index of the last animated row; -1 means none, so any position counts as new.
     */
    int lastPosition = -1;
    ArrayList<Detail> systems;

    public static class SystemViewHolder extends RecyclerView.ViewHolder
    {
        MaterialRippleLayout container;
        ImageView iconView;
        TextView titleView;

        public SystemViewHolder(View view)
        {
            super(view);
            this.container = (MaterialRippleLayout) view.findViewById(R.id.container);
            this.titleView = (TextView) view.findViewById(R.id.txt_ddx_system_name);
            this.iconView = (ImageView) view.findViewById(R.id.img_icon);
        }
    }

    public DdxSystemAdapter(Context context, ArrayList<Detail> systems)
    {
        this.context = context;
        this.systems = systems;
    }

    /**
     * Plays the platform slide_in_left animation over 500 ms and records position as the latest
     * animated row.
     */
    private void animateItem(View view, int position)
    {
        Animation animation = AnimationUtils.loadAnimation(this.context, android.R.anim.slide_in_left);
        animation.setDuration(500);
        view.startAnimation(animation);
        this.lastPosition = position;
    }

    @Override
    public void onBindViewHolder(SystemViewHolder systemViewHolder, final int position)
    {

        final Detail detail = this.systems.get(position);
        systemViewHolder.titleView.setText(detail.getName());
        // getIcon must name a drawable in this package, because the URI resolves to the
        // drawable of that name.
        systemViewHolder.iconView.setImageURI(Uri.parse("android.resource://" + this.context.getPackageName() + "/drawable/" + detail.getIcon()));
        systemViewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The extras use the keys "id" and "name".
                Intent intent = new Intent(DdxSystemAdapter.this.context, DdxsubsystemActivity.class);
                intent.putExtra("id", detail.getId());
                intent.putExtra("name", detail.getName());
                DdxSystemAdapter.this.context.startActivity(intent);
            }

        });
        // Both branches animate, so only a position equal to lastPosition is skipped. Example with
        // 5 rows, starting at -1: binding 2 animates and sets lastPosition to 2, and binding 2
        // again right after does not animate.
        if (position > this.lastPosition)
        {
            animateItem(systemViewHolder.container, position);
        } else if (position < this.lastPosition)
        {
            animateItem(systemViewHolder.container, position);
        }
        // lastPosition returns to -1 after the last row (index size - 1) or the first row (index
        // 0) is bound, so the next bind of any row animates. Example with 5 rows: binding 4 sets
        // lastPosition to 4, which equals 5 - 1, so it resets to -1.
        if (this.lastPosition == this.systems.size() - 1)
        {
            this.lastPosition = -1;
        } else if (position == 0)
        {
            this.lastPosition = -1;
        }
    }

    @Override
    public SystemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new SystemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ddxsystem, viewGroup, false));
    }

    @Override
    public int getItemCount()
    {
        return this.systems.size();
    }
}
