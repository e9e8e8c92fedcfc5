/*
 * A FlexibleAdapter item that acts as a sticky, expandable header for one treatment section and
 * owns that section's TreatmentTitleItem rows. Rows are added with addChild before the item is
 * handed to the adapter. The adapter reads them through getSubItems and tracks collapse state
 * through isExpanded and setExpanded. Binding shows only the title inherited from
 * BaseTreatmentItem.
 */
package com.lannofen.clinicaltreatmentpro.items;

import android.view.View;
import android.widget.TextView;

import com.lannofen.clinicaltreatmentpro.R;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * A treatment section: its title as a sticky, expandable header over the section's body rows.
 */
public class TitleNode extends BaseTreatmentItem<TitleNode.NodeViewHolder>
        implements IExpandable<TitleNode.NodeViewHolder, TreatmentTitleItem>, IHeader<TitleNode.NodeViewHolder> {

    /**
     * getSubItems hands out this list itself, so the adapter sees later additions.
     */
    private final List<TreatmentTitleItem> children = new ArrayList<>();
    /**
     * Sections start expanded, so their rows are listed on first display.
     */
    private boolean expanded = true;

    public TitleNode(String id) {
        super(id);
    }

    public void addChild(TreatmentTitleItem item) {
        children.add(item);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        // Headers sit at the top level and are never nested.
        return 0;
    }

    @Override
    public List<TreatmentTitleItem> getSubItems() {
        return children;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_expandable_header_item;
    }

    @Override
    public NodeViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new NodeViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, NodeViewHolder holder, int position, List<Object> payloads) {
        holder.titleView.setText(title);
    }

    static class NodeViewHolder extends ExpandableViewHolder {
        TextView titleView;

        NodeViewHolder(View view, FlexibleAdapter adapter) {
            // true marks the holder as a sticky header.
            super(view, adapter, true);
            titleView = view.findViewById(R.id.title);
            // The shared header layout's row_handle view is hidden for this item.
            view.findViewById(R.id.row_handle).setVisibility(View.GONE);
        }
    }
}
