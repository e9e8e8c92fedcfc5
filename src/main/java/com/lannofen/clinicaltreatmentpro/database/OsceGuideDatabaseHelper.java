/*
 * Wraps one SQLCipher-encrypted file, osceguide.db, which holds OSCE titles, sections, bodies, a
 * version row and saved bookmarks. getInstance loads the native libraries and builds one shared
 * helper. Its constructor reads the passphrase from AppPreferences2 and opens the file into the
 * database field, and every query and write below runs against that field. Read methods walk a
 * cursor into Bookmark, Section, Progress or Assessment objects. They return null both when no row
 * matches and when anything throws, so callers must treat null as nothing found. Errors are logged
 * under the clinicaltreatment tag and never rethrown.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.Assessment;
import com.lannofen.clinicaltreatmentpro.Models.Progress;
import com.lannofen.clinicaltreatmentpro.Models.Section;
import com.lannofen.clinicaltreatmentpro.Models.Bookmark;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class OsceGuideDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared by every getInstance call; it is set once, on the first call, and never reset.
     */
    static OsceGuideDatabaseHelper instance;
    /**
     * Opened in the constructor and null if opening failed; in that case every method below throws
     * inside its try and returns its empty result (null, or -1 for addBookmark).
     */
    SQLiteDatabase database;
    /**
     * Public and static, and overwritten with the stored value each time the constructor runs.
     */
    public static String passphrase = "YOUR_DB_PASSPHRASE";
    Context context;
    AppPreferences2 passphraseProvider;

    public OsceGuideDatabaseHelper(Context context) {
        // Registers version 1 with the superclass, but the file is opened directly below rather
        // than through the superclass's open methods.
        super(context, "osceguide.db", null, 1);


        this.context = context;
        passphraseProvider = new AppPreferences2(this.context);

        // Resolves the full path of the same file name given to the superclass, inside the app's
        // database directory.
        File file = context.getDatabasePath("osceguide.db");

        try {
            // The passphrase has to be read first because SQLCipher needs it both to decrypt an
            // existing file and to key a new one that openOrCreateDatabase creates.
            passphrase = passphraseProvider.getEncryptedString(AppPreferences2.dbPassphraseKey);
            database = SQLiteDatabase.openOrCreateDatabase(
                    file,
                    passphrase,
                    null);
        } catch (Exception e) {
            // Reading the passphrase or opening the
            // encrypted database failed.
            Log.e("clinicaltreatment", "Database Helper Constructor: " + e.toString());
        }
    }


    public static OsceGuideDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // SQLCipher's native libraries must be loaded before any database is opened, so this
            // precedes the constructor call.
            SQLiteDatabase.loadLibs(context);
            instance = new OsceGuideDatabaseHelper(context);
        }

        // Later calls return the first helper, even when they pass a different Context.
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public ArrayList<Bookmark> searchTitles(String title) {
        ArrayList<Bookmark> arrayList = null;
        Cursor c = null;
        String query = "SELECT * FROM osce_titles WHERE title LIKE ? OR title LIKE ? OR title LIKE ? ORDER BY _id ASC";
        // These match titles that end with, contain or start with the text; for "flu" the
        // arguments are "%flu", "%flu%" and "flu%". A row matching several patterns appears once,
        // because the ORs sit in one WHERE. A null title becomes the literal text null in each
        // pattern through string concatenation.
        String[] args = new String[]{"%" + title, "%" + title + "%", title + "%"};
        try {
            c = this.database.rawQuery(query, args);
            // c is not null-checked here; a failed query throws, is caught below, and leaves
            // arrayList null rather than empty.
            if (c.getCount() > 0) {
                arrayList = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Bookmark bookmark = new Bookmark();
                    bookmark.id = c.getInt(c.getColumnIndex("_id"));
                    bookmark.title = c.getString(c.getColumnIndex("title"));
                    bookmark.stationId = c.getInt(c.getColumnIndex("sequence"));

                    bookmark.sectionId = c.getInt(c.getColumnIndex("section_id"));
                    // This runs one extra query per row so that sectionName carries the name
                    // rather than the id.
                    bookmark.sectionName = getSectionName(bookmark.sectionId);


                    arrayList.add(bookmark);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (c != null) {
                c.close();
            }
        }

        return arrayList;
    }

    public ArrayList<Bookmark> getBookmarks() {
        ArrayList<Bookmark> arrayList = null;
        Cursor c = null;
        // Bookmarks come back sorted alphabetically by their stored title, not by insertion order.
        String query = "SELECT * FROM bookmarks ORDER BY title ASC";
        try {
            c = this.database.rawQuery(query, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                arrayList = new ArrayList<>();
                while (!c.isAfterLast()) {
                    Bookmark bookmark = new Bookmark();
                    bookmark.id = c.getInt(c.getColumnIndex("_id"));
                    bookmark.title = c.getString(c.getColumnIndex("title"));
                    // This second assignment replaces the _id value, so id ends up holding
                    // title_id, which is the field addBookmark fills from bookmark.id.
                    bookmark.id = c.getInt(c.getColumnIndex("title_id"));
                    bookmark.sectionName = c.getString(c.getColumnIndex("sectionname"));
                    bookmark.sectionId = c.getInt(c.getColumnIndex("section_id"));

                    arrayList.add(bookmark);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return arrayList;
    }

    public Bookmark getBookmarkByTitleId(int id) {
        Bookmark bookmark = null;
        // Only the first row is read if several bookmarks share this title_id; null means no
        // bookmark row has it.
        String query = "SELECT * FROM bookmarks WHERE title_id = " + id;
        Cursor c = null;
        try {
            c = database.rawQuery(query, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                bookmark = new Bookmark();
                bookmark.id = c.getInt(c.getColumnIndex("_id"));
                bookmark.title = c.getString(c.getColumnIndex("title"));
                bookmark.id = c.getInt(c.getColumnIndex("title_id"));
                bookmark.sectionName = c.getString(c.getColumnIndex("sectionname"));
                bookmark.sectionId = c.getInt(c.getColumnIndex("section_id"));
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bookmark;
    }

    public Bookmark getOsceTitle(int id) {
        Bookmark bookmark = null;
        // Maps one row the same way searchTitles does, including the separate section-name lookup.
        String query = "SELECT * FROM osce_titles WHERE _id = " + id;
        Cursor c = null;
        try {
            c = database.rawQuery(query, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                bookmark = new Bookmark();
                bookmark.id = c.getInt(c.getColumnIndex("_id"));
                bookmark.title = c.getString(c.getColumnIndex("title"));
                bookmark.stationId = c.getInt(c.getColumnIndex("sequence"));
                bookmark.sectionId = c.getInt(c.getColumnIndex("section_id"));
                bookmark.sectionName = getSectionName(bookmark.sectionId);

            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bookmark;
    }

    public String getSectionName(int id) {
        String sectionName = null;
        // Returns null when the section does not exist. In that case the callers above leave
        // sectionName as null.
        String query = "SELECT name FROM osce_sections WHERE _id = " + id;
        Cursor c = null;
        try {
            c = database.rawQuery(query, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                sectionName = c.getString(c.getColumnIndex("name"));
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sectionName;
    }

    public ArrayList<Section> getSections() {
        ArrayList<Section> arrayList = null;
        Cursor c = null;
        // Sections come back in their sequence order, and the name column is stored in
        // Section.title.
        String query = "SELECT * FROM osce_sections ORDER BY sequence ASC";
        try {
            c = this.database.rawQuery(query, null);
            if (c.getCount() > 0) {
                arrayList = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Section section = new Section();
                    section.id = c.getInt(c.getColumnIndex("_id"));
                    section.title = c.getString(c.getColumnIndex("name"));
                    section.order = c.getInt(c.getColumnIndex("sequence"));
                    section.icon = c.getString(c.getColumnIndex("icon"));
                    arrayList.add(section);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return arrayList;
    }

    /**
     * Only the first row of dbversion is read.
     */
    public Progress getDbVersion() {
        Progress progress = null;
        // There is no ORDER BY, so when the table has more than one row, SQLite decides which one
        // comes first.
        String query = "SELECT * FROM dbversion";
        Cursor c = null;
        try {
            c = database.rawQuery(query, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                progress = new Progress();
                progress.id = c.getInt(c.getColumnIndex("id"));
                progress.version = c.getInt(c.getColumnIndex("version"));
                progress.updated = c.getString(c.getColumnIndex("updated"));
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", "DBVERSION: " + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return progress;
    }

    public Assessment getOsceBodyByTitleId(int id) {
        Assessment assessment = null;
        // Looks up a body by the title _id that searchTitles, getOsceTitle and getTitlesBySection
        // put in Bookmark.id; only the first matching body is returned.
        String query = "SELECT * FROM osce_bodies WHERE osce_title_id = " + id;
        Cursor c = null;
        try {
            c = database.rawQuery(query, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                assessment = new Assessment();
                assessment.id = c.getInt(c.getColumnIndex("_id"));
                assessment.body = c.getString(c.getColumnIndex("body"));
                assessment.titleId = c.getInt(c.getColumnIndex("osce_title_id"));
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return assessment;
    }

    public ArrayList<Bookmark> getTitlesBySection(int sectionId) {

        Cursor c = null;
        ArrayList<Bookmark> arrayList = null;
        // Unlike searchTitles, this leaves sectionName unset, so no per-row section lookup is made.
        String sql = "SELECT * FROM osce_titles WHERE section_id = " + sectionId + " ORDER BY _id ASC";
        try {
            c = database.rawQuery(sql, null);
            if (c.getCount() > 0) {
                arrayList = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Bookmark bookmark = new Bookmark();
                    bookmark.id = c.getInt(c.getColumnIndex("_id"));
                    bookmark.title = c.getString(c.getColumnIndex("title"));
                    bookmark.stationId = c.getInt(c.getColumnIndex("sequence"));
                    bookmark.sectionId = c.getInt(c.getColumnIndex("section_id"));

                    arrayList.add(bookmark);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return arrayList;
    }

    /**
     * Writes bookmark.id into title_id, so the caller passes a Bookmark whose id is the title's
     * _id; stationId is not stored. Returns the new row id, or -1 when insert reports failure or
     * an exception is caught.
     */
    public long addBookmark(Bookmark bookmark) {
        long state = -1;
        ContentValues values = new ContentValues();
        try {
            values.put("title", bookmark.title);
            values.put("title_id", bookmark.id);
            values.put("section_id", bookmark.sectionId);
            values.put("sectionname", bookmark.sectionName);

            state = database.insert("bookmarks", null, values);
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        return state;
    }

    public void clearBookmarks() {
        try {
            // Removes every bookmark row but keeps the table; failures are only logged, so the
            // caller gets no signal.
            database.execSQL("DELETE FROM bookmarks");
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
    }

}
