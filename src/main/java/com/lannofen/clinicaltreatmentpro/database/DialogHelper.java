/*
 * Shows the app's AlertDialogs: three plain messages whose OK button only closes them, an update
 * dialog that opens this package's store page, and two offer dialogs that share showBuyDialog to
 * start an app activity by class name.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/** The app's message dialogs. */
public class DialogHelper {

    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("Error").setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showInfoDialog(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("Info").setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** The app's store page, for a version the server no longer accepts. */
    public static void showDownloadDialog(final Context context, String message) {
        // With setCancelable(false), back and outside taps don't close it, so Download is the only
        // button; the link uses getPackageName, so it follows the running app's package.
        new AlertDialog.Builder(context).setTitle("Update").setMessage(message).setCancelable(false)
                .setPositiveButton("Download", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))))
                .show();
    }

    /** The purchase in Pakistan (PurchasepakistanActivity). */
    public static void showPurchaseDialog(Context context, String message) {
        showBuyDialog(context, message, "Purchase", "PurchasepakistanActivity");
    }

    /** The premium offers (HowToBuyActivity). */
    public static void showUpgradeDialog(Context context, String message) {
        showBuyDialog(context, message, "Upgrade", "HowToBuyActivity");
    }

    private static void showBuyDialog(final Context context, String message, String button, final String activity) {
        // activity is a bare class name joined to the base package, so HowToBuyActivity starts
        // com.lannofen.clinicaltreatmentpro.HowToBuyActivity in this context's package; Later has
        // a null listener and only closes the dialog.
        new AlertDialog.Builder(context).setTitle("Pro").setMessage(message)
                .setPositiveButton(button, (dialog, which) -> context.startActivity(
                        new Intent().setClassName(context, "com.lannofen.clinicaltreatmentpro." + activity)))
                .setNegativeButton("Later", null)
                .show();
    }
}
