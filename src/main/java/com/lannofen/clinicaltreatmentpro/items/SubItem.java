/*
 * Renders a topic row nested under an expandable chapter header, and decides which screen to open
 * when the row is tapped. Binding sets the title, with the search term highlighted while a filter
 * is active. It also installs a click listener that checks sign-in and access state at tap time.
 * The listener then opens Treatment with the Topic payload, the purchase screen or the login
 * screen. The adapter uses getHeader and setHeader to group rows under their header, and uses
 * filter to keep or hide rows during search.
 */
package com.lannofen.clinicaltreatmentpro.items;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lannofen.clinicaltreatmentpro.HowToBuyActivity;
import com.lannofen.clinicaltreatmentpro.LoginActivity;
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Treatment;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.utils.DisplayUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.FlexibleUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SubItem extends BaseTreatmentItem<SubItem.SubItemViewHolder>
        implements ISectionable<SubItem.SubItemViewHolder, IHeader>, IFilterable<String> {

    IHeader header;
    Topic selectedTreatment;

    FirebaseUser currentUser;
    AppPreferences2 settings;
    /**
     * This field is static, so one Context is shared by every SubItem. Each bind overwrites it
     * with the context of the row being bound, and the click listener reads it.
     */
    static Context context;

    protected SubItem() {
        super(null);
    }


    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header) {
        this.header = header;
    }

    @Override
    public boolean shouldNotifyChange(IFlexible inItem) {
        // The adapter must pass only SubItem instances here. A change is reported only when the
        // titles differ, so a payload change alone does not rebind the row.
        SubItem inSubItem = (SubItem) inItem;
        return !this.title.equals(inSubItem.getTitle());
    }

    @Override
    public boolean filter(String newText) {

        // The title is lowercased and trimmed before the check, but newText is used as given, and
        // a null title never matches. For example, the title " Asthma " matches "asth".
        return getTitle() != null && getTitle().toLowerCase().trim().contains(newText);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final SubItemViewHolder holder, int position, List<Object> payloads) {
        context = holder.itemView.getContext();


        // While a filter is active, the part of the title that matches the filter text is drawn in
        // the light accent colour.
        if(adapter.hasFilter()){
            FlexibleUtils.highlightText(holder.titleView, getTitle(), adapter.getFilter(String.class), context.getResources().getColor(R.color.colorAccent_light));
        }else{
            holder.titleView.setText(getTitle());
            holder.titleView.setSelected(true);
        }

        if (getHeader() != null) {
            // The subtitle is rebuilt from the header's toString on every bind.
            setSubtitle("Header " + getHeader().toString());
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user and preferences are read at tap time, not at bind time, so a sign-in
                // made after the row was bound takes effect on the next tap.
                currentUser = FirebaseAuth.getInstance().getCurrentUser();
                settings = new AppPreferences2(context);

                // The payload must be a Topic. It is passed to Treatment under the extra key
                // "object".
                Topic res = (Topic) getPayload();
                selectedTreatment = res;

                // Access is checked in this order. With no signed-in user, LoginActivity opens.
                // With fullAccess set, the topic opens at once. Otherwise the phone number is
                // checked against the allowed countries, then a purchase is checked, and
                // HowToBuyActivity opens only if both checks fail.
                if(currentUser != null) {
                    if(AppUtils.fullAccess){

                        Intent intent = new Intent(view.getContext(), Treatment.class);// New activity
                        intent.putExtra("object", res);

                        context.startActivity(intent);
                    }
                    else {
                        // User logged in

                        String currentUserID = currentUser.getPhoneNumber();
                        if (settings.isCountryAllowed(currentUserID)) {
                            Intent intent = new Intent(view.getContext(), Treatment.class);// New activity
                            intent.putExtra("object", res);

                            context.startActivity(intent);

                            android.util.Log.d("clinicaltreatment", "In Trial Country");
                        } else if (AppUtils.isPurchased(context)) {
                            Intent intent = new Intent(view.getContext(), Treatment.class);// New activity
                            intent.putExtra("object", res);

                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, HowToBuyActivity.class);// New activity
                            context.startActivity(intent);
                        }
                    }
                }else{
                    // Redirect to LoginActivity
                    Intent intent = new Intent(context, LoginActivity.class);// New activity
                    context.startActivity(intent);

                }

            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_sub_item;
    }

    @Override
    public SubItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SubItemViewHolder(view, adapter);
    }

    @Override
    public String toString() {
        return "SubItem[" + super.toString() + "]";
    }


    final class SubItemViewHolder extends FlexibleViewHolder {

        public TextView titleView;
        public ImageView handleView;
        public Context context;
        public ImageView lockView;
        public RelativeLayout container;

        public SubItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            container = (RelativeLayout) view.findViewById(R.id.rl_sub_item);
            titleView = (TextView) view.findViewById(R.id.title);
            handleView = (ImageView) view.findViewById(R.id.row_handle);
            lockView = (ImageView) view.findViewById(R.id.img_lock);

            this.context = view.getContext();

            // The drag handle is visible and registered only while handle dragging is enabled in
            // the adapter.
            if (adapter.isHandleDragEnabled()) {
                handleView.setVisibility(View.VISIBLE);
                setDragHandleView(handleView);
            } else {
                handleView.setVisibility(View.GONE);
            }
        }

        @Override
        public float getActivationElevation() {
            // A dragged or activated row is lifted by 4dp, converted to pixels for the current
            // screen density.
            return DisplayUtils.dpToPx(itemView.getContext(), 4);
        }

        @Override
        public void scrollAnimators(List<Animator> list, int pos, boolean isScrollingUp) {
            // Rows that scroll into view animate their scale starting from 0, as FlexibleAdapter's
            // scroll animation.
            AnimatorHelper.scaleAnimator(list, itemView, 0f);

        }

    }
}
