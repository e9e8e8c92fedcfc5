/*
 * Keeps the app's local data in one SQLCipher-encrypted database file. The file holds app details,
 * user, trial and subscription tables. A lazily created singleton opens the file with a passphrase
 * read from preferences and keeps the connection in a static field that every method shares.
 * createTables or resetDatabase has to run before the insert, read and update methods, because
 * those only work on tables that already exist. Reads take only the first row and updates have no
 * WHERE clause, so each table acts as a single-record store; most methods catch and log their own
 * exceptions, leaving callers with -1, null or no change.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.AppDetails;
import com.lannofen.clinicaltreatmentpro.Models.Record;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The file lives in the app's databases directory. Renaming it points every method at a new,
     * empty file and leaves the old one in place.
     */
    private static final String dbName = "appdatav4.db";
    // Database fields
    public static String dbPassword = "";
    /**
     * This is set on every construction. With the singleton, it holds the context given to the
     * first getInstance call.
     */
    public static Context appContext;
    /**
     * This is static, so every instance uses the same connection. createTables replaces it when it
     * is closed, and resetDatabase replaces it after deleting the file.
     */
    static SQLiteDatabase database;
    private static DatabaseHelper instance;
    AppPreferences2 prefs;
    AesCipher cipher = null;

    // Constructor
    public DatabaseHelper(Context context) {

        // Version 1 goes to SQLiteOpenHelper, but the connection below is opened directly rather
        // than through the helper's getters, so these methods never trigger onCreate or onUpgrade.
        super(context, dbName, null, 1);

        appContext = context;
        prefs = new AppPreferences2(context);
        // The passphrase must already be stored in preferences before the first construction.
        // createTables reads it again, so a later change is used whenever the connection is
        // reopened.
        dbPassword = prefs.getEncryptedString(AppPreferences2.dbPassphraseKey);

        // These two stored strings are placed in AppUtils static fields so that other classes can
        // read them, and they are also passed to AesCipher.create below.
        AppUtils.cachedValue = prefs.getEncryptedString(AppPreferences2.encKey);
        AppUtils.pendingValue = prefs.getEncryptedString(AppPreferences2.encIv);

        byte[] aad = new byte[16];
        // The cipher is built from the two strings above and a 16-byte array given as its third
        // argument.
        cipher = AesCipher.create(AppUtils.cachedValue, AppUtils.pendingValue, aad);

        // Get database path
        File dbFile = context.getDatabasePath(dbName);

        try {
            // If opening fails, the exception is only logged and the static field keeps its
            // previous value. On a first run that value is null, and later calls then fail inside
            // their own try blocks.
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, dbPassword, null);
        } catch (Exception ex) {
            Log.e("clinicaltreatment", "Database Helper Constructor: " + ex.toString());
        }
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // SQLCipher's native libraries must be loaded before any database call. That is why
            // loadLibs runs here, ahead of the constructor that opens the file.
            SQLiteDatabase.loadLibs(context);

            instance = new DatabaseHelper(context);
        }
        // Once the instance exists, later calls return it unchanged and ignore their context
        // argument.
        return instance;
    }

    // Insert new row to appdetails table
    public long insertAppDetails(AppDetails appDetails) {
        // The result stays -1 when an exception is caught. database.insert also returns -1 on
        // failure, so -1 is the single failure value callers should test for.
        long insertId = -1;

        try {
            // Build the insert query values
            ContentValues values = new ContentValues();
            // _id is supplied explicitly and is the INTEGER PRIMARY KEY. Inserting a second row
            // with the same id hits the constraint, and insert then returns -1.
            values.put("_id", appDetails.id);
            values.put("bannertext", appDetails.bannerText);
            values.put("version_app", appDetails.versionApp);
            values.put("version_db", appDetails.versionDb);
            values.put("paidcountries", appDetails.paidCountries);
            values.put("trialdays", appDetails.trialDays);
            values.put("whatsapp", appDetails.whatsapp);
            values.put("bankdetails", appDetails.bankDetails);
            values.put("app_key", appDetails.appKey);
            values.put("app_salt", appDetails.appSalt);
            // The column is spelled app_cifer in this method, in the CREATE statement and in
            // getAppDetails. All three must match.
            values.put("app_cifer", appDetails.appCipher);
            values.put("updated", appDetails.updated);

            // Insert in to database and get newly created id
            insertId = database.insert("appdetails", null, values);

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "AddAppDetails: " + ex.toString());
        }

        return insertId;
    }

    // Add new subscription to subscriptions table
    public long insertSubscription(Record subscription) {
        long insertId = -1;

        try {
            // Build the insert query values
            ContentValues values = new ContentValues();
            // Record fields are reused for subscription columns: sectionId→days, title→price,
            // description→date_start, note→date_end, position→is_expired, code→email.
            // getSubscription and updateSubscription use the same mapping, so change all three
            // together.
            values.put("_id", subscription.id);
            values.put("days", subscription.sectionId);
            values.put("price", subscription.title);
            values.put("date_start", subscription.description);
            values.put("date_end", subscription.note);
            values.put("is_expired", subscription.position);
            values.put("email", subscription.code);

            // Insert in to database and get newly created id
            insertId = database.insert("subscriptions", null, values);

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "AddSubscription: " + ex.toString());
        }

        return insertId;
    }

    // Insert new row to user table
    public long insertUser(User user) {
        long insertId = -1;
        // The country's readers (brands, board) take it from the preferences.
        prefs.setCountryId(user.countryId);

        // The preference write above runs outside this try block, so the country id is saved even
        // when the insert fails and this method returns -1.
        try {
            // Build the insert query values
            ContentValues values = new ContentValues();
            values.put("_id", user.userId);
            values.put("username", user.username);
            values.put("password", user.password);
            values.put("email", user.email);
            values.put("avatar", user.avatar);
            values.put("country_id", user.countryId);
            values.put("state_id", user.stateId);
            values.put("city_id", user.cityId);
            values.put("occupation_id", user.occupationId);
            values.put("occupationtitle", user.occupationTitle);
            values.put("uuid", user.uuid);
            values.put("is_locked", user.isLocked);
            values.put("locked_reason", user.lockReason);
            values.put("created", user.created);
            // In the user table, istrialexpired is the only column without NOT NULL; every other
            // column must receive a value, or the insert fails.
            values.put("istrialexpired", user.isTrialExpired);
            values.put("lastlogin", user.lastLogin);

            // Insert in to database and get newly created id
            insertId = database.insert("user", null, values);

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "AddUser: " + ex.toString());
        }

        return insertId;
    }

    // Close current database
    public void closeDatabase() {
        try {
            if (database != null) {
                // Closing leaves the static field non-null but closed. Only createTables checks
                // isOpen and reopens it; the other methods use the field as they find it.
                database.close();
            }
        } catch (Exception ex) {
            Log.e("clinicaltreatment", "Close database: " + ex.toString());
        }
    }

    // Reopen the database if needed and create the tables that don't exist yet
    public void createTables(Context context) {
        File dbFile = context.getDatabasePath(dbName);

        // The passphrase is re-read here, so a reopen uses the value currently stored in
        // preferences.
        dbPassword = prefs.getEncryptedString(AppPreferences2.dbPassphraseKey);

        try {
            // The connection is reopened only when closed. If the field is null, isOpen throws,
            // the catch logs it, and no table is created.
            if (!database.isOpen()) {
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, dbPassword, null);
            }

            // Create tables
            database.execSQL("CREATE TABLE IF NOT EXISTS appdetails(_id INTEGER PRIMARY KEY, " +
                    "bannertext TEXT NOT NULL, version_app INTEGER NOT NULL, version_db INTEGER NOT NULL, " +
                    "paidcountries TEXT NOT NULL, trialdays INTEGER NOT NULL, whatsapp TEXT NOT NULL, " +
                    "bankdetails TEXT NOT NULL, app_key TEXT NOT NULL, app_salt TEXT NOT NULL, " +
                    "app_cifer TEXT NOT NULL, updated TEXT NOT NULL);");

            // IF NOT EXISTS lets this method run repeatedly without touching existing tables or
            // rows. It also means a changed column list here does not alter a table that is
            // already there.
            database.execSQL("CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY, " +
                    "username TEXT NOT NULL, password TEXT NOT NULL, email TEXT NOT NULL, " +
                    "avatar TEXT NOT NULL, country_id INTEGER NOT NULL, " +
                    "state_id INTEGER NOT NULL, city_id INTEGER NOT NULL, " +
                    "occupation_id INTEGER NOT NULL, occupationtitle TEXT NOT NULL, " +
                    "is_locked INTEGER NOT NULL, locked_reason TEXT NOT NULL, " +
                    "uuid TEXT NOT NULL, created TEXT NOT NULL, " +
                    "istrialexpired INTEGER, lastlogin TEXT NOT NULL );");

            database.execSQL("CREATE TABLE IF NOT EXISTS apptrials(_id INTEGER PRIMARY KEY, " +
                    "days INTEGER NOT NULL, date_start TEXT NOT NULL, date_end TEXT NOT NULL, " +
                    "is_expired INTEGER NOT NULL, user_phone TEXT NOT NULL)");

            // These columns are the keys written by insertSubscription. Every one is NOT NULL, so
            // every Record field used there needs a value.
            database.execSQL("CREATE TABLE IF NOT EXISTS subscriptions(_id INTEGER PRIMARY KEY, " +
                    "days INTEGER NOT NULL, price TEXT NOT NULL, date_start TEXT NOT NULL, " +
                    "date_end TEXT NOT NULL, is_expired INTEGER NOT NULL, email TEXT NOT NULL)");

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "CreatTables: " + ex.toString());
        }
    }

    // Delete all records from appdetails table
    public void deleteAppDetails() {
        // The table itself stays; only its rows are removed. This is unlike dropTable, which
        // removes the table.
        try {
            // Delete record
            database.execSQL("DELETE FROM appdetails");

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "DeleteAppDetails: " + ex.toString());
        }
    }

    // Delete all records from subscriptions table
    public void deleteSubscriptions() {
        try {
            // Delete record
            database.execSQL("DELETE FROM subscriptions");

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "DeleteUser: " + ex.toString());
        }
    }

    // Delete all records from user table
    public void deleteUsers() {
        try {
            // Delete record
            database.execSQL("DELETE FROM user");

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "DeleteUser: " + ex.toString());
        }
    }

    // Drop the given table, then recreate the user table
    public void dropTable(String tableName) {
        // Unlike most methods here, dropTable has no try block, so SQL errors reach the caller.
        String query = "DROP TABLE IF EXISTS " + tableName;
        database.execSQL(query);

        // The user table is recreated whatever name was dropped. Dropping "user" therefore leaves
        // an empty table with the same schema, and dropping another table leaves the user table as
        // it was.
        query = "CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY, "
                + "username TEXT NOT NULL, password TEXT NOT NULL, email TEXT NOT NULL, "
                + "avatar TEXT NOT NULL, country_id INTEGER NOT NULL, "
                + "state_id INTEGER NOT NULL, city_id INTEGER NOT NULL, "
                + "occupation_id INTEGER NOT NULL, occupationtitle TEXT NOT NULL, "
                + "is_locked INTEGER NOT NULL, locked_reason TEXT NOT NULL, "
                + "uuid TEXT NOT NULL, created TEXT NOT NULL, "
                + "istrialexpired INTEGER, lastlogin TEXT NOT NULL );";
        database.execSQL(query);
    }

    // Get application details
    // Should only return single record
    public AppDetails getAppDetails() {
        Cursor res = null;
        AppDetails appDetails = null;

        // The result is null when the table is empty or the query throws; callers must handle
        // null.
        try {
            // Extract data from db
            res = database.rawQuery("SELECT * FROM appdetails", null);

            // Return single record
            if (res.getCount() > 0) {
                // Only the first row is read, even when the table holds several.
                res.moveToFirst();
                appDetails = new AppDetails();
                // Fill variables from the first row
                appDetails.id = res.getInt(res.getColumnIndex("_id"));
                appDetails.bannerText = res.getString(res.getColumnIndex("bannertext"));
                appDetails.versionApp = res.getInt(res.getColumnIndex("version_app"));
                appDetails.versionDb = res.getInt(res.getColumnIndex("version_db"));
                appDetails.paidCountries = res.getString(res.getColumnIndex("paidcountries"));
                appDetails.trialDays = res.getInt(res.getColumnIndex("trialdays"));
                appDetails.whatsapp = res.getString(res.getColumnIndex("whatsapp"));
                appDetails.bankDetails = res.getString(res.getColumnIndex("bankdetails"));
                appDetails.appKey = res.getString(res.getColumnIndex("app_key"));
                appDetails.appSalt = res.getString(res.getColumnIndex("app_salt"));
                appDetails.appCipher = res.getString(res.getColumnIndex("app_cifer"));
                appDetails.updated = res.getString(res.getColumnIndex("updated"));
            } else {
                Log.e("clinicaltreatment", "No app details found");
            }
        } catch (Exception ex) {
            Log.e("clinicaltreatment", "GetAppDetails: " + ex.toString());
        } finally {
            // The finally block closes the cursor on the success path, the empty path and the
            // exception path.
            if (res != null) {
                // Close cursor to avoid memory leak
                res.close();
            }
        }

        return appDetails;
    }

    // Get subscription
    // Should only return single record
    public Record getSubscription() {
        // The variable is declared as android.database.Cursor; SQLCipher's rawQuery result is
        // assigned to it, and the same methods are used.
        android.database.Cursor res = null;
        Record subscription = null;

        // As in getAppDetails, the result is null for an empty table or a caught exception. Unlike
        // that method, this one logs nothing when no row is found.
        try {
            // Extract data from db
            res = database.rawQuery("SELECT * FROM subscriptions", null);

            // Return single record
            if (res.getCount() > 0) {
                res.moveToFirst();
                subscription = new Record();
                // Fill variables from the first row
                subscription.id = res.getInt(res.getColumnIndex("_id"));
                subscription.sectionId = res.getInt(res.getColumnIndex("days"));
                subscription.title = res.getString(res.getColumnIndex("price"));
                subscription.description = res.getString(res.getColumnIndex("date_start"));
                subscription.note = res.getString(res.getColumnIndex("date_end"));
                // After setSubscriptionExpired, is_expired reads back as 1 here, so position is 1.
                subscription.position = res.getInt(res.getColumnIndex("is_expired"));
                subscription.code = res.getString(res.getColumnIndex("email"));
            }
        } catch (Exception ex) {
            Log.e("clinicaltreatment", "GetSubscription: " + ex.toString());
        } finally {
            if (res != null) {
                // Close cursor to avoid memory leak
                res.close();
            }
        }

        return subscription;
    }

    // Get user
    // Should only return single record
    public User getUser() {
        android.database.Cursor res = null;
        User user = null;

        // The result is null when no user row exists; the first row wins if there are several.
        try {
            // Extract data from db
            res = database.rawQuery("SELECT * FROM user", null);

            // Return single record
            if (res.getCount() > 0) {
                res.moveToFirst();
                user = new User();
                // Fill variables from the first row
                user.userId = res.getInt(res.getColumnIndex("_id"));
                user.username = res.getString(res.getColumnIndex("username"));
                user.password = res.getString(res.getColumnIndex("password"));
                user.email = res.getString(res.getColumnIndex("email"));
                user.avatar = res.getString(res.getColumnIndex("avatar"));
                // The country id read here comes from the table. The preference copy is written
                // only by insertUser.
                user.countryId = res.getInt(res.getColumnIndex("country_id"));
                user.stateId = res.getInt(res.getColumnIndex("state_id"));
                user.cityId = res.getInt(res.getColumnIndex("city_id"));
                user.occupationId = res.getInt(res.getColumnIndex("occupation_id"));
                user.occupationTitle = res.getString(res.getColumnIndex("occupationtitle"));
                user.uuid = res.getString(res.getColumnIndex("uuid"));
                user.isLocked = res.getInt(res.getColumnIndex("is_locked"));
                user.lockReason = res.getString(res.getColumnIndex("locked_reason"));
                user.created = res.getString(res.getColumnIndex("created"));
                user.isTrialExpired = res.getInt(res.getColumnIndex("istrialexpired"));
                user.lastLogin = res.getString(res.getColumnIndex("lastlogin"));
            }
        } catch (Exception ex) {
            Log.e("clinicaltreatment", "GetUser: " + ex.toString());
        } finally {
            if (res != null) {
                // Close cursor to avoid memory leak
                res.close();
            }
        }

        return user;
    }

    // Reset/recreate the database
    public void resetDatabase(Context context, String password, AppDetails appDetails) {
        // Load library
        SQLiteDatabase.loadLibs(context);

        // Get database path
        File dbFile = context.getDatabasePath(dbName);

        // Create database directory
        dbFile.mkdirs();

        // Close the open connection, then delete database file
        if (database != null) database.close();
        // Order matters in this method: loadLibs runs first, then the connection is closed before
        // the file is deleted, then the file is reopened with the given password. createTables
        // re-reads the stored passphrase, but because the connection is already open it keeps this
        // one, then creates the tables before the app details row is inserted. There is no try
        // block here, so a failed open reaches the caller.
        dbFile.delete();

        // Recreate database file
        database = SQLiteDatabase.openOrCreateDatabase(dbFile, password, null);

        // Re-Create the tables
        createTables(context);

        // Insert app details
        insertAppDetails(appDetails);
    }

    // Set subscription as expired
    public void setSubscriptionExpired() {
        // update with a null WHERE clause sets is_expired to 1 on every subscription row; an empty
        // table is left unchanged.
        try {
            // Build values
            ContentValues values = new ContentValues();
            values.put("is_expired", 1);

            // Update subscription
            database.update("subscriptions", values, null, null);

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "SetSubscriptionExpired: " + ex.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables are created here; createTables builds the schema on the connection opened by
        // the constructor.
        Log.e("clinicaltreatment", "On Create called");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the version fixed at 1 in the constructor, an upgrade here only reaches onCreate,
        // which logs.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    // Update appdetails record
    public void updateAppDetails(AppDetails appDetails) {
        // Only _id through bankdetails are written. app_key, app_salt, app_cifer and updated keep
        // their stored values. With no WHERE clause, every row receives these values.
        ContentValues values = new ContentValues();

        try {
            // Build values
            values.put("_id", appDetails.id);
            values.put("bannertext", appDetails.bannerText);
            values.put("version_app", appDetails.versionApp);
            values.put("version_db", appDetails.versionDb);
            values.put("paidcountries", appDetails.paidCountries);
            values.put("trialdays", appDetails.trialDays);
            values.put("whatsapp", appDetails.whatsapp);
            values.put("bankdetails", appDetails.bankDetails);

            // Update appdetails
            database.update("appdetails", values, null, null);

        } catch (Exception ex) {
            Log.e("clinicaltreatment", "UpdateAppDetails: " + ex.toString());
        }
    }

    // Update subscription record
    public void updateSubscription(Record subscription) {
        ContentValues values = new ContentValues();

        try {
            // Build values
            values.put("_id", subscription.id);
            values.put("days", subscription.sectionId);
            values.put("price", subscription.title);
            values.put("date_start", subscription.description);
            values.put("date_end", subscription.note);
            values.put("is_expired", subscription.position);

            // Update subscription
            database.update("subscriptions", values, null, null);
        } catch (Exception ex) {
            Log.e("clinicaltreatment", "UpdateSubscription: " + ex.toString());
        }
    }

    // Update user record
    public void updateUser(User user) {
        ContentValues values = new ContentValues();

        try {
            // Build values
            values.put("_id", user.userId);
            values.put("username", user.username);
            values.put("password", user.password);
            values.put("email", user.email);
            values.put("avatar", user.avatar);
            values.put("uuid", user.uuid);
            values.put("istrialexpired", user.isTrialExpired);
            values.put("is_locked", user.isLocked);
            values.put("locked_reason", user.lockReason);

            // Update user
            database.update("user", values, null, null);
        } catch (Exception ex) {
            Log.e("clinicaltreatment", "UpdateUser: " + ex.toString());
        }
    }
}
