// Stand-in for Auto Image Slider (com.smarteist.autoimageslider), which is not served here: shows
// the adapter's pages one at a time, with a row of dots for the current page, and moves to the
// next page every scroll interval once auto cycling starts.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SliderView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout page;
    private final TextView dots;
    private SliderViewAdapter adapter;
    private int current, selectedColor = Color.WHITE, intervalSeconds = 2;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        page = new FrameLayout(context);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new TextView(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        showPage();
    }

    @SuppressWarnings("unchecked")
    private void showPage() {
        page.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            dots.setText("");
            return;
        }
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(page);
        adapter.onBindViewHolder(holder, current);
        page.addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < count; i++) row.append(i == current ? "● " : "○ ");
        dots.setText(row.toString().trim());
        dots.setTextColor(selectedColor);
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
    }

    public void setIndicatorUnselectedColor(int color) {
    }

    public void setScrollTimeInSec(int seconds) {
        intervalSeconds = seconds;
    }

    public void startAutoCycle() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getCount() > 0) {
                    current = (current + 1) % adapter.getCount();
                    showPage();
                }
                handler.postDelayed(this, intervalSeconds * 1000L);
            }
        }, intervalSeconds * 1000L);
    }
}
