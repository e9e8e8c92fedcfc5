/*
 * Reads and writes an SQLCipher-encrypted lab values database through one shared helper.
 * getInstance loads the native libraries and builds the helper, whose constructor opens
 * labvalues.db with a passphrase from AppPreferences2 and keeps the handle in the database field
 * that every query method uses. Bookmarks are rows keyed by lvdocument_id, and getBookmarks turns
 * each one into a full Diagnosis through getLabValue, then attaches its Case through getCategory.
 * getCategory, getCategories and searchLabValues each fan out into getLabValuesByCategory, so one
 * call can run many queries. Each query method catches and logs its own exceptions and returns -1,
 * null or what it had built before the failure.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.Case;
import com.lannofen.clinicaltreatmentpro.Models.ChecklistItem;
import com.lannofen.clinicaltreatmentpro.Models.Diagnosis;
import com.lannofen.clinicaltreatmentpro.Models.Progress;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Extends SQLiteOpenHelper for the file name and version, but every read and write goes through
 * the separately opened database field rather than the helper's own getters.
 */
public class LabValuesDatabaseHelper extends SQLiteOpenHelper {
    Context context;
    /**
     * Opened once in the constructor and shared by every query method. If opening fails it stays
     * null, and each later call on it throws inside that method's try, where it is only logged.
     */
    SQLiteDatabase database;

    /**
     * Static, so one value is shared by the whole process; the constructor overwrites it with the
     * passphrase read from keyProvider before opening the file.
     */
    public static String password = "DB_PASSPHRASE_PLACEHOLDER";

    /**
     * Supplies the database passphrase and is built from the same Context that the helper keeps.
     */
    AppPreferences2 keyProvider;

    public LabValuesDatabaseHelper(Context context) {
        // This is a popular mistake - if null is passed in the name then database will be stored in RAM and every time when opening
        // connection the new (empty) database will be created
        super(context, "labvalues.db", null, 4);
        this.context = context;
        this.keyProvider = new AppPreferences2(this.context);
        // Resolves the same file name passed to super to a path in the app's database directory,
        // which is the file openOrCreateDatabase opens.
        File databaseFile = context.getDatabasePath("labvalues.db");
        // open the encrypted database with the stored passphrase
        try {
            // Opening through openOrCreateDatabase bypasses the SQLiteOpenHelper lifecycle, so
            // onCreate and onUpgrade are not run for this handle.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile,
                    password = keyProvider.getEncryptedString(AppPreferences2.dbPassphraseKey),
                    null);
        } catch (Exception e) {

            // Only logged, so construction still succeeds with database left null.
            Log.e("clinicaltreatment", "Database Helper Constructor: " + e.toString());
        }
    }

    /**
     * The single helper handed out by getInstance; set on the first call and never cleared here.
     */
    static LabValuesDatabaseHelper instance;

    /**
     * Builds the helper on the first call only. The Context from that first call is the one kept,
     * and later calls return the same helper whatever Context they pass.
     */
    public static LabValuesDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // SQLCipher needs its native libraries loaded before a database is opened, and the
            // constructor opens one, so this call must come first.
            SQLiteDatabase.loadLibs(context);
            instance = new LabValuesDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * lvdocument_id takes the item's labValueId and name takes its title. Returns the new row id, or
     * -1 when the insert fails or throws.
     */
    public long insertBookmark(ChecklistItem checklistItem) {
        long bookmark_id = -1;
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("lvdocument_id", checklistItem.labValueId);
            contentValues.put("name", checklistItem.title);
            bookmark_id = database.insert("bookmarks", null, contentValues);
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        return bookmark_id;
    }

    /**
     * Removes every bookmark row whose lvdocument_id equals pK, so duplicates go together. Returns
     * the number of rows removed, 0 when none matched, or -1 when the call throws.
     */
    public long deleteBookmarks(int pK) {
        long deleted = -1;
        try {
            deleted = database.delete("bookmarks", "lvdocument_id = " + pK, null);
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        return deleted;
    }

    /**
     * Looks a bookmark up by lab value id and reads only the first matching row. The result
     * carries that row's _id and name but not its labValueId; returns null when nothing matches.
     */
    public ChecklistItem getBookmark(int pK) {
        String query = "SELECT * FROM bookmarks WHERE lvdocument_id = " + pK;
        Cursor cursor = null;
        ChecklistItem mChecklistItem = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mChecklistItem = new ChecklistItem();
                mChecklistItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
                mChecklistItem.title = cursor.getString(cursor.getColumnIndex("name"));
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mChecklistItem;
    }

    /**
     * Returns null when the bookmarks table is empty, but an empty list when rows exist and none
     * resolves to a lab value. Results follow the bookmark names' order. Each kept bookmark costs
     * a getLabValue query plus getCategory and the getLabValuesByCategory query inside it, so 3
     * bookmarks run 1 + 3×3 = 10 queries.
     */
    public ArrayList<Diagnosis> getBookmarks() {
        String query = "SELECT * FROM bookmarks ORDER BY name ASC";
        Cursor cursor = null;
        ArrayList<Diagnosis> labValues = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                labValues = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Diagnosis mLabValue = new Diagnosis();
                    // A bookmark whose lvdocument_id has no labvalues row makes getLabValue return
                    // null; that bookmark is left out and the loop goes on.
                    mLabValue = getLabValue(cursor.getInt(cursor.getColumnIndex("lvdocument_id")));
                    if (mLabValue == null) { cursor.moveToNext(); continue; }
                    // Only this method sets bookmarked; getLabValue and the other loaders leave it
                    // untouched.
                    mLabValue.bookmarked = true;
                    mLabValue.category = getCategory(mLabValue.categoryId);
                    labValues.add(mLabValue);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return labValues;
    }

    /**
     * Reads the first categories row with this pK and fills its labValues through a second query,
     * which is itself null when the category has no lab values. Returns null when no row matches.
     */
    public Case getCategory(int categoryId) {
        String query = "SELECT * FROM categories WHERE pK = " + categoryId;
        Cursor cursor = null;
        Case mCategory = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mCategory = new Case();
                mCategory.id = cursor.getInt(cursor.getColumnIndex("pK"));
                mCategory.name = cursor.getString(cursor.getColumnIndex("categoryName"));
                mCategory.image = cursor.getString(cursor.getColumnIndex("image"));
                mCategory.sampleValues = cursor.getString(cursor.getColumnIndex("sampleValues"));
                mCategory.labValues = getLabValuesByCategory(mCategory.id);
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mCategory;
    }


    /**
     * Maps one labvalues row onto a Diagnosis without filling category; callers that need it pass
     * categoryId to getCategory. labValue is created before the column reads, so an exception
     * part-way through returns a partly filled object rather than null.
     */
    public Diagnosis getLabValue(int id) {
        String query = "SELECT * FROM labvalues WHERE pK = " + id;
        Cursor cursor = null;
        Diagnosis labValue = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                labValue = new Diagnosis();
                labValue.id = cursor.getInt(cursor.getColumnIndex("pK"));
                labValue.name = cursor.getString(cursor.getColumnIndex("labName"));
                labValue.localizedLabName = cursor.getString(cursor.getColumnIndex("localizedLabName"));
                labValue.fullName = cursor.getString(cursor.getColumnIndex("localizedLabFullName"));
                labValue.localizedLabSearchNames = cursor.getString(cursor.getColumnIndex("localizedLabSearchNames"));
                labValue.siValue = cursor.getString(cursor.getColumnIndex("metricValue"));
                labValue.imperialValue = cursor.getString(cursor.getColumnIndex("imperialValue"));
                labValue.criticalValues = cursor.getString(cursor.getColumnIndex("criticalValue"));
                labValue.description = cursor.getString(cursor.getColumnIndex("labDescription"));
                labValue.decreasedIn = cursor.getString(cursor.getColumnIndex("lowDifferential"));
                labValue.increasedIn = cursor.getString(cursor.getColumnIndex("highDifferential"));
                labValue.specialGuide = cursor.getString(cursor.getColumnIndex("specialInstructions"));
                labValue.categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return labValue;
    }

    /**
     * Matches search against labName, localizedLabSearchNames and localizedLabFullName with LIKE
     * in one query, so each matching row appears once. Returns null when nothing matches.
     */
    public ArrayList<Diagnosis> searchLabValues(String search) {
        String query = "SELECT * FROM labvalues " +
                "WHERE " +
                "(labName LIKE ? OR labName LIKE ? OR labName LIKE ?) " +
                "OR " +
                "(localizedLabSearchNames LIKE ? OR localizedLabSearchNames LIKE ? OR localizedLabSearchNames LIKE ?) " +
                "OR" +
                "(localizedLabFullName LIKE ? OR localizedLabFullName LIKE ? OR localizedLabFullName LIKE ?)";
        // For search "Na" the patterns are "%Na%", "Na%" and "%Na", and the contains pattern
        // already covers the other two. A % or _ inside search is not escaped, so it acts as a
        // LIKE wildcard.
        String contains = "%" + search + "%";
        String startsWith = search + "%";
        String endsWith = "%" + search;
        // Nine values bind in placeholder order: contains, startsWith and endsWith for each of the
        // three columns in turn. Adding or removing a test in the query needs a matching change
        // here.
        String[] args = {
                contains, startsWith, endsWith,
                contains, startsWith, endsWith,
                contains, startsWith, endsWith
        };
        Cursor cursor = null;
        ArrayList<Diagnosis> labValues = null;
        try {
            cursor = database.rawQuery(query, args);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                labValues = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Diagnosis mLabValue = new Diagnosis();
                    mLabValue.id = cursor.getInt(cursor.getColumnIndex("pK"));
                    mLabValue.name = cursor.getString(cursor.getColumnIndex("labName"));
                    mLabValue.localizedLabName = cursor.getString(cursor.getColumnIndex("localizedLabName"));
                    mLabValue.fullName = cursor.getString(cursor.getColumnIndex("localizedLabFullName"));
                    mLabValue.localizedLabSearchNames = cursor.getString(cursor.getColumnIndex("localizedLabSearchNames"));
                    mLabValue.siValue = cursor.getString(cursor.getColumnIndex("metricValue"));
                    mLabValue.imperialValue = cursor.getString(cursor.getColumnIndex("imperialValue"));
                    mLabValue.criticalValues = cursor.getString(cursor.getColumnIndex("criticalValue"));
                    mLabValue.description = cursor.getString(cursor.getColumnIndex("labDescription"));
                    mLabValue.decreasedIn = cursor.getString(cursor.getColumnIndex("lowDifferential"));
                    mLabValue.increasedIn = cursor.getString(cursor.getColumnIndex("highDifferential"));
                    mLabValue.specialGuide = cursor.getString(cursor.getColumnIndex("specialInstructions"));
                    mLabValue.categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
                    // Each match runs getCategory, which also loads that category's whole lab
                    // value list, so n matches cost 2n extra queries.
                    mLabValue.category = getCategory(mLabValue.categoryId);
                    labValues.add(mLabValue);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return labValues;
    }

    /**
     * Only the first row of dbversion is read.
     * Returns null when the table is empty or the query fails.
     */
    public Progress getDbVersion() {
        String query = "SELECT * FROM dbversion";
        Cursor cursor = null;
        Progress mProgress = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mProgress = new Progress();
                mProgress.id = cursor.getInt(cursor.getColumnIndex("id"));
                mProgress.version = cursor.getInt(cursor.getColumnIndex("version"));
                mProgress.updated = cursor.getString(cursor.getColumnIndex("updated"));
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", "DBVERSION: " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mProgress;
    }

    /**
     * Sorted by categoryName. Returns null when there are no categories. Each category runs one
     * more query to fill labValues.
     */
    public ArrayList<Case> getCategories() {
        String query = "SELECT * FROM categories ORDER BY categoryName ASC";
        Cursor cursor = null;
        ArrayList<Case> categories = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                categories = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Case mCategory = new Case();
                    mCategory.id = cursor.getInt(cursor.getColumnIndex("pK"));
                    mCategory.name = cursor.getString(cursor.getColumnIndex("categoryName"));
                    mCategory.image = cursor.getString(cursor.getColumnIndex("image"));
                    mCategory.sampleValues = cursor.getString(cursor.getColumnIndex("sampleValues"));
                    // getLabValuesByCategory never calls getCategory back, so this nesting stops
                    // at one level instead of recursing.
                    mCategory.labValues = getLabValuesByCategory(mCategory.id);
                    categories.add(mCategory);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return categories;
    }

    /**
     * Lists the lab values of one category sorted by localizedLabName and leaves each one's
     * category unset. Returns null, not an empty list, when the category has none, and returns the
     * rows added so far if a read throws part-way through.
     */
    public ArrayList<Diagnosis> getLabValuesByCategory(int categoryId) {
        String query = "SELECT * FROM labvalues WHERE categoryId = " + categoryId + " ORDER BY localizedLabName ASC";
        Cursor cursor = null;
        ArrayList<Diagnosis> labValues = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                labValues = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Diagnosis mLabValue = new Diagnosis();
                    mLabValue.id = cursor.getInt(cursor.getColumnIndex("pK"));
                    mLabValue.name = cursor.getString(cursor.getColumnIndex("labName"));
                    mLabValue.localizedLabName = cursor.getString(cursor.getColumnIndex("localizedLabName"));
                    mLabValue.fullName = cursor.getString(cursor.getColumnIndex("localizedLabFullName"));
                    mLabValue.localizedLabSearchNames = cursor.getString(cursor.getColumnIndex("localizedLabSearchNames"));
                    mLabValue.siValue = cursor.getString(cursor.getColumnIndex("metricValue"));
                    mLabValue.imperialValue = cursor.getString(cursor.getColumnIndex("imperialValue"));
                    mLabValue.criticalValues = cursor.getString(cursor.getColumnIndex("criticalValue"));
                    mLabValue.description = cursor.getString(cursor.getColumnIndex("labDescription"));
                    mLabValue.decreasedIn = cursor.getString(cursor.getColumnIndex("lowDifferential"));
                    mLabValue.increasedIn = cursor.getString(cursor.getColumnIndex("highDifferential"));
                    mLabValue.specialGuide = cursor.getString(cursor.getColumnIndex("specialInstructions"));
                    mLabValue.categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
                    labValues.add(mLabValue);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return labValues;
    }
}
