package com.lannofen.clinicaltreatmentpro;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFilter;

/**
 * Filters as on a device: after the caller returns (Robolectric's ShadowFilter filters inline, so an
 * AutoCompleteTextView cleared inside its own item click would lose the picked item first).
 */
@Implements(Filter.class)
public class DeferredFilter extends ShadowFilter {
    @Implementation
    @Override
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> super.filter(constraint, listener));
    }
}
