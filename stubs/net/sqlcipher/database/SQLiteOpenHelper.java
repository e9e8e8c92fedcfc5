// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteOpenHelper). The app's helpers
// open their files themselves with SQLiteDatabase.openOrCreateDatabase; this base class only takes
// the constructor they call.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
