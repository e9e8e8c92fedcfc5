/*
 * Loads one interstitial ad through the Google Mobile Ads SDK and shows it when asked. getInstance
 * builds the shared manager on its first call, and the constructor starts an asynchronous load.
 * The load callback stores the ad in the static interstitialAd field on success and clears it on
 * failure. showAd displays the stored ad only once loading has finished. The full-screen callback
 * clears the field as soon as the ad appears, so each loaded ad is shown at most once.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {

    /**
     * Shared manager that getInstance sets on its first call and returns on every later call.
     */
    public static InterstitialAdManager instance;
    /**
     * Static, so all instances share one ad; it is null before a load completes, after a failed
     * load and after the ad is shown.
     */
    public static InterstitialAd interstitialAd;
    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static String logTag="clinicaltreatment";
    /**
     * Context used for the load; it comes from whichever caller reaches getInstance first.
     */
    Context context;

    public InterstitialAdManager(Context context)
    {
        this.context = context;

        AdRequest adRequest = new AdRequest.Builder().build();
        // load returns at once and the result arrives later through the callback, so a showAd call
        // made before then finds no ad and does nothing.
        InterstitialAd.load(
                this.context,
                InterstitialAdManager.adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                        // The callback is attached before the ad can be shown, so showing it
                        // clears the stored reference.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                // Set the ad reference to null so you don't show the ad a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }

                        });
                       Log.e(InterstitialAdManager.logTag,"onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.e(logTag,loadAdError.getMessage());
                        // Clearing the field makes later showAd calls skip the failed load.
                        interstitialAd = null;
                    }
                });
    }

    public static InterstitialAdManager getInstance(Context context)
    {
        // Only the first call constructs the manager and starts a load; later calls ignore their
        // context argument.
        if (instance == null)
        {
            instance = new InterstitialAdManager(context);
        }

        return instance;
    }


    public void showAd(Activity activity) {
        // Showing needs a loaded ad, so this check makes the call a no-op before loading finishes,
        // after a failed load, or after a previous show.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
