/*
 * Converts dp to pixels by multiplying by the display density.
 */
package com.lannofen.clinicaltreatmentpro.utils;

import android.content.Context;

public class DisplayUtils {
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
