/*
 * Binds Chapter items to rows with a name, an icon loaded by resource name and a coloured icon
 * background, and forwards taps to SystemClickListener. Binding also drives a slide-in animation
 * tracked by lastAnimatedPosition, which onBindViewHolder both reads and resets, so the order in
 * which rows are bound decides which of them animate. Dark-theme colours are applied once per
 * holder when it is created.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Chapter;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;

import java.util.ArrayList;

/**
 * Lists chapters, each with a drawable chosen by name and a colour by age group. Rows slide in
 * as they are bound.
 */
public class SystemAdapter extends RecyclerView.Adapter<SystemAdapter.SystemViewHolder> {
    ArrayList<Chapter> items;
    Context context;
    SystemClickListener listener;
    /**
     * Position of the most recently animated row, or -1 after a reset. A value of -1 lets any
     * position animate on the next bind.
     */
    int lastAnimatedPosition = -1;

    public SystemAdapter(Context context, ArrayList<Chapter> systems, SystemClickListener listener) {
        this.items = systems;
        this.context = context;
        this.listener = listener;

    }

    /**
     * Loads the platform slide_in_left animation, stretches it to 500 ms and records index as the
     * last animated position.
     */
    private void animateItem(View container, int index) {

        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(500);
        container.startAnimation(animation);
        lastAnimatedPosition = index;
    }

    @Override
    public void onBindViewHolder(SystemViewHolder holder, int position) {
        final Chapter chapter = items.get(position);
        holder.nameView.setText(chapter.getName());
        Uri iconUri = Uri.parse("android.resource://" + context.getPackageName() + "/drawable/" +
                chapter.getIcon());
        holder.bulletView.setImageURI(iconUri);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSystemClick(chapter);
            }
        });

        // A pediatric flag of 1 uses the peds colour. Any other value uses the primary colour.
        if (chapter.getPediatric() == 1) {
            holder.imageContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorpeds));
        } else {
            holder.imageContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Together these two tests animate every bind whose position differs from the last
        // animated one and skip only a repeat of it. With three items bound in the order 0, 1, 1:
        // row 0 animates, row 1 animates, and the second bind of row 1 does not.
        if (position > lastAnimatedPosition) {
            animateItem(holder.container, position);
        } else if (position < lastAnimatedPosition) {
            animateItem(holder.container, position);
        }

        // Resets the marker after the last row or row 0 so that the next bind animates whatever
        // its position. With three items, binding row 2 sets the marker to 2, and this puts it
        // straight back to -1.
        if (lastAnimatedPosition == (items.size() - 1))
            lastAnimatedPosition = -1;
        else if (position == 0)
            lastAnimatedPosition = -1;
    }

    @Override
    public SystemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_main_systems, parent, false);
        return new SystemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's views and applies dark colours from the constructor. In light theme the
     * layout's own colours stay, and each bind sets the icon background instead.
     */
    static class SystemViewHolder extends RecyclerView.ViewHolder {
        public AppPreferences2 preferences;

        MaterialRippleLayout container;
        TextView nameView;
        ImageView bulletView;
        ImageView arrowView;
        LinearLayout backgroundLayout;
        FrameLayout imageContainer;

        public SystemViewHolder(View itemView) {
            super(itemView);
            preferences = new AppPreferences2(itemView.getContext());

            container = itemView.findViewById(R.id.container);
            nameView = itemView.findViewById(R.id.txt_systemname);
            bulletView = itemView.findViewById(R.id.img_bullet);
            arrowView = itemView.findViewById(R.id.img_arrow);
            backgroundLayout = itemView.findViewById(R.id.ll_background);
            imageContainer = itemView.findViewById(R.id.img_container);
            applyDarkTheme(itemView.getContext());
        }

        public void applyDarkTheme(Context context) {
            if (preferences.isDarkTheme()) {
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBackgroundPrimary));
                nameView.setTextColor(ContextCompat.getColor(context, R.color.darktextPrimary));
                arrowView.setColorFilter(ContextCompat.getColor(context, R.color.darkBullet));
            }
        }
    }


    public interface SystemClickListener {
        void onSystemClick(Chapter system);
    }

}
