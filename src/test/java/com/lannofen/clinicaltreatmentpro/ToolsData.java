package com.lannofen.clinicaltreatmentpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Content for the tools' databases, which ship with their tables and no rows. */
class ToolsData {
    /** Forgets the helper singleton a former test opened on its own (now removed) file. */
    static void forget(Class<?> helper) {
        ReflectionHelpers.setStaticField(helper, "instance", null);
    }

    /** Puts the asset where the app copies it, as a former opening of the screen did. */
    static void copied(String name) throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        ctx.getDatabasePath(name).getParentFile().mkdirs();
        try (InputStream in = ctx.getAssets().open(name); OutputStream out = Files.newOutputStream(ctx.getDatabasePath(name).toPath())) {
            in.transferTo(out);
        }
    }

    /** Clicks the view a person would hit when tapping this one (a row's text, say). */
    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the first row of the list and starts the screen it asks for. */
    static <T extends Activity> T follow(Activity from, View list, int text, Class<T> next) {
        tap(((RecyclerView) list).getChildAt(0).findViewById(text));
        Intent intent = shadowOf(from).getNextStartedActivity();
        T opened = Robolectric.buildActivity(next, intent).setup().get();
        AppDriver.settleBackground();
        return opened;
    }

    static void sql(String name, String... statements) {
        Context ctx = ApplicationProvider.getApplicationContext();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String s : statements) db.execSQL(s);
        db.close();
    }
}
