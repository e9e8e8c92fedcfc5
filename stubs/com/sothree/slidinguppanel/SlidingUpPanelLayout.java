// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel): the served 3.4.0 is built on the
// old support library, which is not here. The first child is the content, the second the panel,
// shown over the content's lower part when expanded and hidden otherwise (no dragging).
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends FrameLayout {
    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private PanelState state = PanelState.COLLAPSED;
    private final List<PanelSlideListener> listeners = new ArrayList<>();

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = getChildAt(1);
        if (panel != null) {
            ((LayoutParams) panel.getLayoutParams()).gravity = Gravity.BOTTOM;
            panel.setVisibility(state == PanelState.EXPANDED ? VISIBLE : GONE);
        }
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        View panel = getChildAt(1);
        if (panel != null) panel.setVisibility(newState == PanelState.EXPANDED || newState == PanelState.ANCHORED ? VISIBLE : GONE);
        if (previous != newState)
            for (PanelSlideListener l : listeners) l.onPanelStateChanged(panel, previous, newState);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }
}
