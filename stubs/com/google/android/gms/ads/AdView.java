// Stand-in for Google Mobile Ads (com.google.android.gms.ads), whose API classes are not served here:
// it shows no ad and every load reports no fill, so each screen takes its own no-ad path.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner: loadAd fills nothing. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
