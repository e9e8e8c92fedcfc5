package com.lannofen.clinicaltreatmentpro.brands;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.TestApp;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.PakBrandDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.LibraryDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Test plumbing for the brand screens: database files where the app reads them, row texts, clicks. */
final class LibraryFiles {
    /**
     * Runs the statements on a fresh app database file (ct_v5.db as the app copies it from its
     * assets, the others empty) and drops the helpers' connections to the files of earlier tests.
     * AsyncTasks then do their background work inline, so that settling never misses one that is
     * just starting on its pool thread.
     */
    static void create(String name, String... sql) {
        Context ctx = ApplicationProvider.getApplicationContext();
        File file = ctx.getDatabasePath(name);
        file.getParentFile().mkdirs();
        file.delete();
        if (name.equals(AppUtils.ctDatabase)) AppUtils.copyDatabaseFromAssets(ctx);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql) db.execSQL(s);
        db.close();
        for (Class<?> helper : new Class<?>[] {DatabaseHelper.class, ContentDatabaseHelper.class, PakBrandDatabaseHelper.class, LibraryDatabaseHelper.class})
            ReflectionHelpers.setStaticField(helper, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores the signed-in user of a country, as the login screens do. */
    static void user(int countryId) {
        Context ctx = ApplicationProvider.getApplicationContext();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        DatabaseHelper.getInstance(ctx).createTables(ctx);
        User user = new User();
        user.username = user.password = user.email = user.avatar = user.occupationTitle = user.lockReason = user.uuid = user.created = user.lastLogin = "";
        user.countryId = countryId;
        DatabaseHelper.getInstance(ctx).insertUser(user);
    }

    /** The visible texts of a screen, joined with "|" (empty fields left out). */
    static String texts(Activity a) {
        return TestApp.texts(a.findViewById(android.R.id.content));
    }

    /** Clicks the clickable view holding the given text. */
    static void click(Activity on, String text) {
        View v = find(on.findViewById(android.R.id.content), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppDriver.settleBackground();
    }

    /** Clicks the clickable view holding the given text and returns the screen it started. */
    static Activity clickAndFollow(Activity from, String text) {
        click(from, text);
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(classOf(next), next).setup().get();
        AppDriver.settleBackground();
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try { return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName()); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
