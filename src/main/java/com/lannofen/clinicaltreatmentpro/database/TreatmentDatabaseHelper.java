/*
 * Opens the encrypted SQLCipher file ddx.db with a passphrase read from AppPreferences2 and keeps
 * the open handle in a static field that every query method uses. Callers get the helper through
 * getInstance, which loads the SQLCipher native libraries before the constructor opens the file,
 * and closeDatabase closes the handle and clears the singleton. The read methods run raw SQL
 * against ddxsystems, ddxsubsystems, ddxbodies, bookmarks and dbversion and copy each row into a
 * model object. Most Subsystem lookups run a second query through getSystem to attach the parent
 * Detail. The read methods log any exception and return null, and they also return null rather
 * than an empty list when no rows match.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.Detail;
import com.lannofen.clinicaltreatmentpro.Models.Progress;
import com.lannofen.clinicaltreatmentpro.Models.Subtopic;
import com.lannofen.clinicaltreatmentpro.Models.Subsystem;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * A singleton helper whose queries all go through the static database opened in the constructor,
 * not through the helper's own database getters.
 */
public class TreatmentDatabaseHelper extends SQLiteOpenHelper{
    /**
     * Replaced in the constructor by the passphrase read from secretStore, so after construction
     * it holds whatever value AppPreferences2 returned.
     */
    public static String password = "xxx";
    Context context;
    /**
     * Set by getInstance and cleared by closeDatabase, which together decide when the database is
     * reopened.
     */
    static TreatmentDatabaseHelper instance;
    /**
     * Shared by all instances; it is only assigned in the constructor, so each query method
     * depends on a constructor having run successfully.
     */
    static SQLiteDatabase database;
    AppPreferences2 secretStore;

    public TreatmentDatabaseHelper (Context context) {
        // Name and version 4 are passed to the base helper, but the file is opened directly below,
        // so this version number does not drive the empty onCreate or onUpgrade from any code
        // here.
        super(context, "ddx.db", null, 4);
        this.context = context;
        secretStore = new AppPreferences2 (this.context);
        File database_file = context.getDatabasePath("ddx.db");
        try{
            // The assignment inside the argument both stores the passphrase in the static password
            // field and passes it to openOrCreateDatabase.
            database = SQLiteDatabase.openOrCreateDatabase(database_file, (this.password = secretStore.getEncryptedString(AppPreferences2.dbPassphraseKey)), null);
        }catch (Exception e){
            // If opening fails, the error is only logged and database keeps its previous value,
            // which is null on the first construction. The catching read methods then log and
            // return null, while insertBookmark and deleteBookmark throw to their callers.
            Log.e("clinicaltreatment", "Database Helper Constructor: "  + e.toString());
        }
    }

    /**
     * Does nothing unless a singleton exists. After closing, instance is cleared so the next
     * getInstance builds a new helper and reopens the file.
     */
    public static void closeDatabase(){
        try {
            if(null != instance) {
                TreatmentDatabaseHelper.database.close();
                instance = null;
            }
        }catch (Exception e){
            Log.e("clinicaltreatment", e.toString() );
        }
    }

    public static TreatmentDatabaseHelper getInstance(Context context) {
        if (null == instance) {
            // The native SQLCipher libraries must be loaded before the constructor opens the
            // encrypted file, which is why loading happens here first.
            SQLiteDatabase.loadLibs(context);
            instance = new TreatmentDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * No schema is created here, so the tables the queries read must already exist in ddx.db.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }

    /**
     * subsystem.getDetail() must not be null, since its id becomes systemid. Returns the new row id.
     * Exceptions are not caught and reach the caller.
     */
    public long insertBookmark(Subsystem subsystem){
        ContentValues values = new ContentValues();
        values.put("subsystemname",subsystem.getTitle());
        values.put("systemid",subsystem.getDetail().getId());
        values.put("subsystemid",subsystem.getId());

        return TreatmentDatabaseHelper.database.insert("bookmarks", null,values);
    }

    /**
     * Removes every bookmark row whose subsystemid equals id, not just one, and returns how many
     * rows were deleted.
     */
    public long deleteBookmark(int id){
        return TreatmentDatabaseHelper.database.delete("bookmarks","subsystemid = ?" ,  new String[] {String.valueOf(id)});
    }

    /**
     * Reads only the first matching bookmark and returns null when there is none or when the query
     * fails.
     */
    public Subsystem getBookmark(int id){
        String sql = "SELECT * FROM bookmarks WHERE subsystemid = " + id;
        net.sqlcipher.Cursor cursor = null;
        Subsystem subsystem = null;
        try{
            cursor = TreatmentDatabaseHelper.database.rawQuery(sql, null);
            if ((cursor != null) && (cursor.getCount()>0)) {
                cursor.moveToFirst();

                subsystem = new Subsystem();

                subsystem.setId(cursor.getInt((cursor.getColumnIndex("subsystemid"))));
                subsystem.setTitle(cursor.getString((cursor.getColumnIndex("subsystemname"))));
                // systemid is kept in systemId and then used to load the matching Detail with a
                // second query.
                subsystem.setSystemId((cursor.getInt((cursor.getColumnIndex("systemid")))));
                subsystem.setDetail(getSystem(subsystem.getSystemId()));
            }
        }catch(Exception e){
            Log.e("clinicaltreatment", e.toString());
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return subsystem;
    }

    public ArrayList<Subsystem> getBookmarks(){
        // Rows come back sorted by subsystemname. Each row triggers one extra getSystem query, so
        // loading n bookmarks runs n + 1 queries.
        String sql = "SELECT * FROM bookmarks ORDER BY subsystemname ASC";
        net.sqlcipher.Cursor cursor = null;
        Subsystem subsystem = null;
        ArrayList<Subsystem> subsystems = null;
        try{
            cursor = TreatmentDatabaseHelper.database.rawQuery(sql, null);
            if ((cursor != null) && (cursor.getCount()>0)) {
                cursor.moveToFirst();

                subsystems = new ArrayList<Subsystem>();
                while(!cursor.isAfterLast()){
                    subsystem = new Subsystem();

                    subsystem.setId(cursor.getInt((cursor.getColumnIndex("subsystemid"))));
                    subsystem.setTitle(cursor.getString((cursor.getColumnIndex("subsystemname"))));
                    subsystem.setSystemId((cursor.getInt((cursor.getColumnIndex("systemid")))));
                    subsystem.setDetail(getSystem(subsystem.getSystemId()));
                    // Every bookmark is marked done and starred, since being in this table is what
                    // makes it starred.
                    subsystem.setDone(true);
                    subsystem.setStarred(true);

                    subsystems.add(subsystem);

                    cursor.moveToNext();
                }
            }
        }catch(Exception e){
            Log.e("clinicaltreatment", e.toString());
        }finally{
            if (cursor != null)
                cursor.close();
        }
        // Returns null, not an empty list, when there are no bookmarks.
        return subsystems;     	
    }


    /**
     * Returns the first ddxbodies row for the subsystem, or null when there is none or the query
     * fails.
     */
    public Subtopic getBodyBySubsystem(int subsystemid){
    	 String sql = "SELECT * FROM ddxbodies WHERE subsystem_id = " + subsystemid;
         net.sqlcipher.Cursor cursor = null;
         Subtopic content = null;

         try{
        	 cursor = TreatmentDatabaseHelper.database.rawQuery(sql, null);
             if (cursor.getCount()>0) {
                 cursor.moveToFirst();

                 content = new Subtopic();
                 content.setId(cursor.getInt((cursor.getColumnIndex("_id"))));
                 content.setBody(cursor.getString((cursor.getColumnIndex("body"))));
                 content.setSubsystemId(cursor.getInt((cursor.getColumnIndex("subsystem_id"))));

             }
         }catch(Exception e){
        	Log.e("clinicaltreatment", e.toString());
         }finally{
             if (cursor != null)
                 cursor.close();
         }
         return content; 	 
    }

    /**
     * Returns null when no row has this _id. system_id goes into systemId and then loads the Detail.
     */
    public Subsystem getSubsystem(int id){
        String sql = "SELECt * FROM ddxsubsystems WHERE _id = " + id;
        net.sqlcipher.Cursor cursor = null;
        Subsystem subsystem = null;
        try{
            cursor = TreatmentDatabaseHelper.database.rawQuery(sql, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();

                subsystem = new Subsystem();

                subsystem.setId(cursor.getInt((cursor.getColumnIndex("_id"))));
                subsystem.setName(cursor.getString((cursor.getColumnIndex("name"))));
                // Title is filled from the details column and name from the name column, unlike
                // bookmarks, which fill the title from subsystemname.
                subsystem.setTitle(cursor.getString((cursor.getColumnIndex("details"))));
                subsystem.setSystemId((cursor.getInt((cursor.getColumnIndex("system_id")))));
                subsystem.setDetail(getSystem(subsystem.getSystemId()));

            }
        }catch(Exception e){
            Log.e("clinicaltreatment", e.toString());
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return subsystem;
    }

    public ArrayList<Subsystem> getSubsystemsBySystem(int systemid){
        // Results are sorted by name and returns null when the system has no subsystems.
        String sql = "SELECt * FROM ddxsubsystems WHERE system_id = " + systemid + " ORDER BY name ASC";
        net.sqlcipher.Cursor cursor = null;
        Subsystem subsystem = null;
        ArrayList<Subsystem> subsystems = null;
        try{
            cursor = TreatmentDatabaseHelper.database.rawQuery(sql, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();

                subsystems = new ArrayList<Subsystem>();
                while(!cursor.isAfterLast()){
                    subsystem = new Subsystem();

                    subsystem.setId(cursor.getInt((cursor.getColumnIndex("_id"))));
                    subsystem.setName(cursor.getString((cursor.getColumnIndex("name"))));
                    subsystem.setTitle(cursor.getString((cursor.getColumnIndex("details"))));
                    // Unlike the other Subsystem lookups, this one does not call getSystem, so
                    // getDetail() stays unset on these objects and only systemId is available.
                    subsystem.setSystemId((cursor.getInt((cursor.getColumnIndex("system_id")))));


                    subsystems.add(subsystem);

                    cursor.moveToNext();
                }
            }
        }catch(Exception e){
            Log.e("clinicaltreatment", e.toString());
        }finally{
            if (null != cursor)
                cursor.close();
        }
        return subsystems;
    }

    public ArrayList<Subsystem> searchSubsystems(String text){
        // Matches names starting with, containing or ending with the text
        String sql = "SELECt * FROM ddxsubsystems WHERE name LIKE ? OR name LIKE ? OR name LIKE ?"  ;
        net.sqlcipher.Cursor cursor = null;
        Subsystem subsystem = null;
        ArrayList<Subsystem> subsystems = null;
        try{
            // For text "card" the patterns are "card%", "%card%" and "%card". The middle pattern
            // already matches anything the other two do, and since all three sit in one WHERE
            // clause each row is returned at most once. A % or _ inside text acts as a wildcard,
            // and a null text becomes the literal characters "null" through string concatenation.
            cursor = TreatmentDatabaseHelper.database.rawQuery(sql, new String[] {text + "%", "%" + text + "%", "%" + text});
            if ((cursor.getCount()>0)) {
                cursor.moveToFirst();

                subsystems = new ArrayList<Subsystem>();
                while(!cursor.isAfterLast()){
                    subsystem = new Subsystem();

                    subsystem.setId(cursor.getInt((cursor.getColumnIndex("_id"))));
                    subsystem.setName(cursor.getString((cursor.getColumnIndex("name"))));
                    subsystem.setTitle(cursor.getString((cursor.getColumnIndex("details"))));
                    subsystem.setSystemId((cursor.getInt((cursor.getColumnIndex("system_id")))));
                    // Each search hit is marked done before its parent Detail is loaded with one
                    // more query per row.
                    subsystem.setDone(true);
                    subsystem.setDetail(getSystem(subsystem.getSystemId()));
                    subsystems.add(subsystem);

                    cursor.moveToNext();
                }
            }
        }catch(Exception e){
            Log.e("clinicaltreatment", e.toString());
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return subsystems;
    }

    /**
     * Used by the Subsystem lookups to attach a parent. It returns null for an unknown id, so
     * callers can end up with a Subsystem whose Detail is null.
     */
    public Detail getSystem(int id){
        String sql = "SELECt * FROM ddxsystems WHERE _id = " + id;
        net.sqlcipher.Cursor cursor = null;
        Detail system = null;
        try{
            cursor = TreatmentDatabaseHelper.database.rawQuery(sql, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();

                system = new Detail();

                system.setId(cursor.getInt((cursor.getColumnIndex("_id"))));
                system.setName(cursor.getString((cursor.getColumnIndex("name"))));
                system.setIcon(cursor.getString((cursor.getColumnIndex("icon"))));
                system.setDetails(cursor.getString((cursor.getColumnIndex("details"))));

            }
        }catch(Exception e){
            Log.e("clinicaltreatment", e.toString());
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return system;
    }

    public ArrayList<Detail> getSystems(){
        // Returns all systems sorted by name, or null when the table is empty or the query fails.
        String sql = "SELECt * FROM ddxsystems ORDER BY name ASC";
        net.sqlcipher.Cursor cursor = null;
        Detail system = null;
        ArrayList<Detail> systems = null;
        try{
            cursor = TreatmentDatabaseHelper.database.rawQuery(sql, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();

                systems = new ArrayList<Detail>();
                while(!cursor.isAfterLast()){
                    system = new Detail();

                    system.setId(cursor.getInt((cursor.getColumnIndex("_id"))));
                    system.setName(cursor.getString((cursor.getColumnIndex("name"))));
                    system.setIcon(cursor.getString((cursor.getColumnIndex("icon"))));
                    system.setDetails(cursor.getString((cursor.getColumnIndex("details"))));

                    systems.add(system);

                    cursor.moveToNext();
                }
            }
        }catch(Exception e){
            Log.e("clinicaltreatment", e.toString());
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return systems;
    }

    /**
     * Only the first row of dbversion is read.
     * Returns null when the table is empty or unreadable.
     */
    public Progress getDbVersion(){
        String query = "SELECT * FROM dbversion";
        net.sqlcipher.Cursor cursor = null;
        Progress dbversion = null;
        try{
            cursor = TreatmentDatabaseHelper.database.rawQuery(query, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                dbversion = new Progress();

                // Fields of Progress are assigned directly rather than through setters.
                dbversion.id = cursor.getInt(cursor.getColumnIndex("_id"));
                dbversion.version = cursor.getInt(cursor.getColumnIndex("version"));
                dbversion.updated = cursor.getString(cursor.getColumnIndex("updated"));
            }
        }catch(Exception e){
            // The log tag prefix sets version read failures apart from the other query errors.
            Log.e("clinicaltreatment","DBVERSION: " + e.toString());
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return dbversion;

    }



}
