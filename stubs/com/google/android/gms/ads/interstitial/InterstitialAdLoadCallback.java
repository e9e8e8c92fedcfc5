// Stand-in for Google Mobile Ads (com.google.android.gms.ads), whose API classes are not served here:
// it shows no ad and every load reports no fill, so each screen takes its own no-ad path.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
