// Stand-in for the toggle library (com.github.angads25.toggle), which is not served here.
package com.github.angads25.toggle.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.github.angads25.toggle.interfaces.OnToggledListener;

/** A switch that reports its changes to an OnToggledListener. */
public class ToggleableView extends Switch {
    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isChecked();
    }

    public void setOn(boolean on) {
        setChecked(on);
    }

    public void setOnToggledListener(OnToggledListener listener) {
        setOnCheckedChangeListener((CompoundButton button, boolean on) -> listener.onSwitched(this, on));
    }
}
