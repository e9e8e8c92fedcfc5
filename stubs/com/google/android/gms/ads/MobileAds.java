// Stand-in for Google Mobile Ads (com.google.android.gms.ads), whose API classes are not served here:
// it shows no ad and every load reports no fill, so each screen takes its own no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(Collections::emptyMap);
    }
}
