// Stand-in for PiracyChecker (com.github.javiersantos:PiracyChecker 1.2.8, JitPack), which is not
// served. It is a licence check that cannot pass here (no Google Play), so it always refuses: start()
// shows the library's default non-cancelable dialog saying the app is not licensed, whose button
// closes the activity.
package com.github.javiersantos.piracychecker;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class PiracyChecker {
    private final Context context;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    /** Checks for installed pirate apps (Lucky Patcher and the like). */
    public PiracyChecker enableUnauthorizedAppsCheck() {
        return this;
    }

    public void start() {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("Unlicensed app")
                .setMessage("This app is not licensed. Please get it from Google Play.")
                .setPositiveButton("Close", (dialog, which) -> activity.finish())
                .show();
    }
}
