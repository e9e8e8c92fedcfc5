package com.lannofen.clinicaltreatmentpro.adapters;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class SectionedListAdapter extends d.a.a.b_2<d.a.a.l.a_2> {

    private static final String TAG = TopBottomAdapter.class.getSimpleName();

    public SectionedListAdapter(List<d.a.a.l.a_2> items, Object token) {
        super(items, token, true);
        // The handler is bound to the main looper, so its messages are handled on the UI thread.
        X = new Handler(Looper.getMainLooper(), new SectionedHandlerCallback());
    }

    /**
     * Positions below x1().size() get "Top", and the last w1().size() positions before i() get
     * "Bottom". Other positions are shifted down by x1().size() + 1. For example, with x1().size()
     * of 2, position 5 asks super.f(2).
     */
    @Override
    public String f(int position) {
        String sectionTitle;
        if (position < x1().size()) {
            sectionTitle = "Top";
        } else if (position >= i() - w1().size()) {
            sectionTitle = "Bottom";
        } else {
            return super.f(position - (x1().size() + 1));

        }
        return sectionTitle;
    }

    private class SectionedHandlerCallback extends d.a.a.b_2<d.a.a.l.a_2>.i_2 {
        private SectionedHandlerCallback() {
            super();
        }

        @Override
        public boolean handleMessage(Message msg) {
            // The base handler always runs first, even for codes whose result is then replaced.
            boolean anyResult = super.handleMessage(msg);
            // Codes 1, 2, 3 and 8 keep the base result, 10 and 11 are always handled
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                case 8:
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
