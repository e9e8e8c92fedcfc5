// Stand-in for the toggle library (com.github.angads25.toggle), which is not served here: a switch
// with its label as text (android:text in the layout).
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
