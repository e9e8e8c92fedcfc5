/*
 * Lists Topic items as rows with a name, a slide-in animation and a dark-theme look, and passes
 * the tapped Topic to a listener. Each holder reads the theme preference when it is created and
 * recolours its views if dark mode is on. Binding sets the name and the click handler, then runs
 * the animation. The animation uses lastAnimatedPosition, which all binds share, to decide when to
 * animate and when to reset.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;

import java.util.ArrayList;

public class SystemDiseaseAdapter extends RecyclerView.Adapter<SystemDiseaseAdapter.DiseaseViewHolder>{

    /**
     * -1 means no row has been animated since the last reset.
     */
    int lastAnimatedPosition = -1;

    Context context;
    ArrayList<Topic> diseases;
    OnDiseaseClickListener listener;

    public SystemDiseaseAdapter(Context context, ArrayList<Topic> diseases, OnDiseaseClickListener listener) {
        this.context = context;
        this.diseases = diseases;
        this.listener = listener;
    }

    static class DiseaseViewHolder extends RecyclerView.ViewHolder{

        AppPreferences2 themePrefs;
        MaterialRippleLayout container;
        TextView nameText;
        ImageView arrowImage, bulletImage;

        public DiseaseViewHolder(@NonNull View itemView) {
            super(itemView);

            // Each holder creates its own preferences object. applyTheme runs from this
            // constructor, so the theme is fixed when the holder is created.
            themePrefs = new AppPreferences2(itemView.getContext());

            container = itemView.findViewById(R.id.container);
            nameText = itemView.findViewById(R.id.txt_diseasename);
            arrowImage = itemView.findViewById(R.id.img_arrow);
            bulletImage = itemView.findViewById(R.id.img_bullet);

            applyTheme(itemView.getContext());
        }

        public void applyTheme(Context context){
            // Only the dark branch sets colours. In light mode the layout's own colours stay in
            // place.
            if(themePrefs.isDarkTheme()){
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBackgroundPrimary));
                nameText.setTextColor(ContextCompat.getColor(context, R.color.darktextPrimary));
                arrowImage.setColorFilter(ContextCompat.getColor(context, R.color.darkBullet));
                bulletImage.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_roundfill));
            }
        }
    }

    /**
     * Loads the platform slide-in-from-left animation, sets its duration to 500 ms, and then
     * records this position as the last one animated.
     */
    private void animateItem(View view, int i){
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(500);
        view.startAnimation(animation);
        lastAnimatedPosition = i;
    }

    @Override
    public void onBindViewHolder(@NonNull SystemDiseaseAdapter.DiseaseViewHolder viewHolder, int i) {

        Topic disease = diseases.get(i);

        viewHolder.nameText.setText(disease.getName());
        // A TextView set to marquee ellipsizing scrolls its text only while it is selected.
        viewHolder.nameText.setSelected(true);

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               listener.onDiseaseClick(disease);
            }
        });

        // Every position except the last animated one is animated, so new rows animate whichever
        // way the list scrolls. For example, with last = 3, binding 4 or 2 animates and sets last
        // to that position, while binding 3 again does nothing.
        if (i > lastAnimatedPosition){
            animateItem(viewHolder.container, i);
        }else if(i < lastAnimatedPosition){
            animateItem(viewHolder.container, i);
        }
        // The marker goes back to -1 once the last item has been animated or position 0 is bound.
        // For example, with 5 items, binding 4 animates, sets last to 4 and then resets it, so the
        // next bind animates again.
        if(lastAnimatedPosition == diseases.size() - 1){
            lastAnimatedPosition = -1;
        }else if(i == 0){
            lastAnimatedPosition = -1;
        }

    }

    @Override
    public SystemDiseaseAdapter.DiseaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_disease, viewGroup, false);
        return new SystemDiseaseAdapter.DiseaseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return diseases.size();
    }

    /**
     * Receives the Topic of the tapped row.
     */
    public interface OnDiseaseClickListener{
        void onDiseaseClick(Topic disease);
    }
}
