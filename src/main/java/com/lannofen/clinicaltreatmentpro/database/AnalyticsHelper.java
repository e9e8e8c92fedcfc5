package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/** App events: Firebase Analytics, and the Facebook app events the app also reports. */
public class AnalyticsHelper {

    public static void logFirebaseEvent(Context context, Bundle bundle, String event) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e("clinicaltreatment", "Analytics: " + e.toString());
        }
    }

    public static void logScreenView(Context context, String screen) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        logFirebaseEvent(context, bundle, FirebaseAnalytics.Event.SCREEN_VIEW);
    }

    /** Stand-in for the Facebook app-events SDK, which this build does not have: the event is logged only. */
    public static void logFacebookEvent(Context context, String event) {
        Log.i("clinicaltreatment", "Facebook event: " + event);
    }
}
