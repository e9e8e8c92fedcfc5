package com.lannofen.clinicaltreatmentpro.adapters;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class SectionedListAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private static final String TAG = TopBottomAdapter.class.getSimpleName();

    public SectionedListAdapter(List<AbstractFlexibleItem> items, Object listeners) {
        super(items, listeners, true);
        // The handler is bound to the main looper, so its messages are handled on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), new SectionedHandlerCallback());
    }

    /**
     * Positions below the scrollable headers' count get "Top", and the last scrollable-footer
     * positions before getItemCount() get "Bottom". Other positions are shifted down by the headers'
     * count. For example, with 2 scrollable headers, position 5 asks the super's text for 3.
     */
    @Override
    public String onCreateBubbleText(int position) {
        String sectionTitle;
        if (position < getScrollableHeaders().size()) {
            sectionTitle = "Top";
        } else if (position >= getItemCount() - getScrollableFooters().size()) {
            sectionTitle = "Bottom";
        } else {
            return super.onCreateBubbleText(position - getScrollableHeaders().size());

        }
        return sectionTitle;
    }

    private class SectionedHandlerCallback extends FlexibleAdapter<AbstractFlexibleItem>.HandlerCallback {
        private SectionedHandlerCallback() {
            super();
        }

        @Override
        public boolean handleMessage(Message msg) {
            // The base handler always runs first, even for codes whose result is then replaced.
            boolean anyResult = super.handleMessage(msg);
            // UPDATE, FILTER, 3 and LOAD_MORE_COMPLETE keep the base result, 10 and 11 are always handled
            switch (msg.what) {
                case UPDATE:
                case FILTER:
                case 3:
                case LOAD_MORE_COMPLETE:
                    return anyResult;
                case 10:
                case 11:
                    return true;
                default:
                    return false;
            }
        }
    }
}
