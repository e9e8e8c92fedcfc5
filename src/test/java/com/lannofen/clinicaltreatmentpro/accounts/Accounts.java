/*
 * Shared setup and helpers for the account-screen Robolectric tests. start runs the API server on
 * port 0, resets and seeds its store from a JSON string, and points the app at that server. It
 * then closes and drops the DatabaseHelper singleton so a fresh one builds empty tables, signs
 * Firebase out, clears auto-retrieved SMS codes and zeroes the static login-attempt counter. The
 * other helpers type into views, click and let background work settle, read the latest dialog's
 * message, and report what an activity started. start must run first so the server, store and
 * local tables exist before the others are used.
 */
package com.lannofen.clinicaltreatmentpro.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.LoginmainActivity;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The account screens' setting: the API server stand-in on a free port, the statics FullscreenActivity's InitConfigTask sets, empty local tables, nobody signed in. */
final class Accounts {
    /** SHA-256 of "secret123", as the server keeps passwords. */
    static final String SECRET123 = "fcf0f34c786142dd1cb3b73e560252dd84f28fc63369dcd01939e5a83c6e50ae";
    /**
     * Seed user whose password field holds SECRET123, so the success tests must type the password
     * that hashes to it; its country id 167 and occupation title are what several tests read back
     * from the local table.
     */
    static final String USER = "{\"user_id\": 7, \"username\": \"Ayesha\", \"email\": \"ayesha@example.com\", \"password\": \"" + SECRET123
            + "\", \"avatar\": \"\", \"user_phone\": \"+923001234567\", \"country_id\": 167, \"state_id\": 0, \"city_id\": 0,"
            + " \"occupation_id\": 1, \"occupationtitle\": \"Doctor\", \"uuid\": \"old-device\", \"is_locked\": 0, \"created\": \"2024-01-01\","
            + " \"istrialexpired\": 0, \"lastlogin\": \"2024-01-01 09:00:00\"}";
    /**
     * Subscription for the same email with an end date far in the future; EmailSignInTest expects
     * that end date in the stored subscription's note.
     */
    static final String SUBSCRIPTION = "{\"subscription_id\": 3, \"user_email\": \"ayesha@example.com\", \"date_start\": \"2024-01-01\","
            + " \"date_end\": \"2999-12-31\", \"days\": 365, \"price\": \"2500\"}";

    /**
     * Assigned by start but read nowhere here; ApiServer.stop() is static, so tests stop the
     * server without this field.
     */
    static ApiServer server;

    static ApiServer start(String seed) throws Exception {
        server = ApiServer.start(0);
        // Reset before seeding so rows left by an earlier test never show up in this one.
        server.store.reset();
        server.store.seed(seed);
        // Tells the app which server to call; since the port was picked freely, this has to follow
        // start.
        com.lannofen.clinicaltreatmentpro.TestApp.pointAt(server);
        // Close the previous helper's database before nulling the singleton; otherwise getInstance
        // would keep handing out the old helper with the earlier test's rows.
        if (ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance") != null) db().closeDatabase();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        // getInstance now builds a new helper, and createTables gives the empty local tables the
        // tests assert against.
        DatabaseHelper.getInstance(context()).createTables(context());
        FirebaseAuth.getInstance().signOut();
        // Empties the map of auto-retrieved codes, so a code that one test sets (PhoneSignInTest
        // does) cannot sign in a number in the next test.
        ReflectionHelpers.<java.util.Map<?, ?>>getField(FirebaseAuth.getInstance().getFirebaseAuthSettings(), "autoRetrievedCodes").clear();
        // The counter is static and outlives activities, so without this reset the attempt-limit
        // test would start from another test's count.
        LoginmainActivity.loginAttempts = 0;
        Robolectric.setupContentProvider(PicassoProvider.class);   // Robolectric leaves the manifest's providers out
        return server;
    }

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    static DatabaseHelper db() {
        return DatabaseHelper.getInstance(context());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Waits for work the click handler started, so callers can assert right after a click.
        AppDriver.settleBackground();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The message of the dialog shown last (the app's DialogHelper and AlertDialogs). */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(com.lannofen.clinicaltreatmentpro.R.id.txt_msg);   // the app's purple_dialog_general
        // Falls back to the platform message view when the dialog has no txt_msg, as with a plain
        // AlertDialog.
        return (message != null ? message : (TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started; an explicit intent gives its short class name, such as
        // ".FullscreenActivity", otherwise the data URI string, which the agreement-link test
        // compares with page URLs.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
    }
}
