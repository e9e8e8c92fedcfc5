/*
 * Builds the collapsible chapter header row of the list. The header holds a list of SubItem
 * children, reports itself at expansion level 0, and lets the adapter expand or collapse those
 * children on click. On a full bind it shows the title and, for a Chapter payload, loads the
 * chapter icon from app drawables through Picasso. HeaderViewHolder wires the row's views and drag
 * handle once per inflated row, and bindViewHolder fills them each time the row is shown.
 */
package com.lannofen.clinicaltreatmentpro.items;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.clinicaltreatmentpro.Models.Chapter;
import com.lannofen.clinicaltreatmentpro.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

public class ExpandableHeaderItem extends BaseTreatmentItem<ExpandableHeaderItem.HeaderViewHolder>
        implements IExpandable<ExpandableHeaderItem.HeaderViewHolder, SubItem>, IHeader<ExpandableHeaderItem.HeaderViewHolder>, Comparable<ExpandableHeaderItem> {

    private List<SubItem> subItems;
    private boolean expanded;

    Context context;

    protected ExpandableHeaderItem() {
        super(null);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HeaderViewHolder holder, int position, List<Object> list) {

        // A non-empty payload list means a partial update. Only a log line is written, and the
        // views keep what the last full bind set.
        if (list.size() > 0) {
            Log.d(ExpandableHeaderItem.class.getSimpleName(), "ExpandableHeaderItem Payload " + list + " - " + title);
        } else {
            Log.d(ExpandableHeaderItem.class.getSimpleName(), "ExpandableHeaderItem NoPayload - " + title);

            // Only Chapter payloads load an image. The chapter's icon is used as the
            // drawable resource name.
            Object obj = getPayload();
            if (obj instanceof Chapter) {
                Uri uri = buildDrawableUri(((Chapter) obj).getIcon());
                Picasso.get().load(uri).into(holder.imageView);
            }

            holder.titleView.setText(title);
            holder.titleView.setSelected(true);
        }

    }

    @Override
    public int compareTo(ExpandableHeaderItem other) {
        // Headers sort by title in String's case-sensitive natural order, so "Zeta" comes before
        // "alpha".
        return title.compareTo(other.title);
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_expandable_header_item;
    }

    public Uri buildDrawableUri(String name) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getPackageName()
                + "/drawable/" + name);
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public List<SubItem> getSubItems() {
        return subItems;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + subItems + "]";
    }

    /**
     * Holds the title, chapter image and drag handle views, looked up once per inflated row.
     * Expansion behaviour comes from ExpandableViewHolder, adjusted by the overrides below.
     */
    static class HeaderViewHolder extends ExpandableViewHolder {

        TextView titleView;
        ImageView imageView;
        ImageView handleView;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The third argument tells FlexibleViewHolder that this holder belongs to a header
            // that may be shown as a sticky header.
            super(view, adapter, true);

            titleView = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.img_chapter);

            handleView = (ImageView) view.findViewById(R.id.row_handle);

            // The handle is shown and registered only when handle drag is enabled. Otherwise it is
            // hidden with GONE.
            if (adapter.isHandleDragEnabled()) {
                handleView.setVisibility(View.VISIBLE);
                setDragHandleView(handleView);
            } else {
                handleView.setVisibility(View.GONE);
            }

            // Full span makes the header take the whole row width when the adapter uses a grid or
            // staggered layout.
            setFullSpan(true);
        }

        /**
         * A click collapses the header when it is open and expands it when it is closed. A long
         * click can also collapse it.
         */
        @Override
        protected boolean isViewCollapsibleOnClick() { return true; }

        @Override
        protected boolean isViewCollapsibleOnLongClick() {
            return true;
        }

        @Override
        protected boolean isViewExpandableOnClick() {
            return true;
        }

        @Override
        protected void collapseView(int fromPosition) {
            super.collapseView(fromPosition);

        }

        @Override
        protected void expandView(int toPosition) {
            super.expandView(toPosition);
        }

        @Override
        protected void toggleExpansion() {
            super.toggleExpansion();
        }
    }
}
