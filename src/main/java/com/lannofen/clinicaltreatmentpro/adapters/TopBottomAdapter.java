package com.lannofen.clinicaltreatmentpro.adapters;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public class TopBottomAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    protected TopBottomAdapter() {
        super(null, null, false);
    }

    @Override
    public String onCreateBubbleText(int sectionIndex) {

        // Indices below the scrollable headers' count map to "Top". The last scrollable-footer
        // indices, counted back from getItemCount(), map to "Bottom".
        if (sectionIndex < getScrollableHeaders().size()) return "Top";

        if (sectionIndex >= getItemCount() - getScrollableFooters().size()) return "Bottom";

        // Shift the index past the top items before delegating
        return super.onCreateBubbleText(sectionIndex - getScrollableHeaders().size());
    }
}
