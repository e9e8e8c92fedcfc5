package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;
import com.lannofen.clinicaltreatmentpro.server.ApiSettings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the splash leaves it: the API server stand-in on a free port, the native settings in
 * the statics, the content keys in the encrypted preferences, ct_v5.db copied from the assets, the
 * local tables made, and no database helper holding an earlier test's file.
 */
public final class TestApp {
    static final String KEY = ApiSettings.appKey() + "90L", IV = ApiSettings.appSalt() + "90jgY";

    public static ApiServer start() throws Exception {
        ApiServer server = ApiServer.start();   // on the port of the settings, where the native getters point the splash
        server.store.reset();
        pointAt(server);
        android.provider.Settings.Secure.putString(context().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "test-device");
        AppPreferences2 prefs = new AppPreferences2(context());
        prefs.setEncryptedString(AppPreferences2.encKey, KEY);
        prefs.setEncryptedString(AppPreferences2.encIv, IV);
        prefs.setEncryptedString(AppPreferences2.dbPassphraseKey, ApiSettings.appCifer());
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ContentDatabaseHelper.class, "instance", null);
        AppUtils.copyDatabaseFromAssets(context());
        DatabaseHelper.getInstance(context()).createTables(context());
        AppUtils.isDateChecked = false;
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);   // Robolectric leaves the manifest's providers out
        return server;
    }

    /** The statics the splash sets from the native getters, pointing at the server. */
    public static void pointAt(ApiServer server) {
        com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient.primaryUrl = "http://127.0.0.1:" + server.port();
        com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient.secondaryUrl = ApiSettings.apiPath();
        com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient.host = ApiSettings.DEFAULT_HOST;
        AppUtils.baseUrl = com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient.primaryUrl;
        AesCrypto.key = ApiSettings.requestKey();
        AesCrypto.iv = ApiSettings.REQUEST_IV;
    }

    /** Runs the statements on the app's ct_v5.db. */
    public static void content(String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath(AppUtils.ctDatabase).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String s : sql) db.execSQL(s);
        db.close();
    }

    /** Content text as the content database keeps it (the content cipher's format). */
    public static String encrypt(String text) {
        return AesCrypto.encrypt(KEY, IV, text);
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The visible texts of a screen, joined with "|". */
    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static String texts(View v) {
        if (!v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Clicks the clickable view showing the text, as a person taps it, and lets the work settle. */
    public static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(a));
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppDriver.settleBackground();
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        AppDriver.settleBackground();
    }

    /** Types into a drop-down field and taps the first suggestion, as a person would once the list shows. */
    public static void pick(android.widget.AutoCompleteTextView field, String typed) {
        field.setText(typed);
        AppDriver.settleBackground();
        field.showDropDown();
        AppDriver.settleBackground();
        ((android.widget.ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
        AppDriver.settleBackground();
    }
}
