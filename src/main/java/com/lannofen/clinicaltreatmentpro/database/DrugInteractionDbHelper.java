/*
 * Opens an SQLCipher-encrypted drug interaction database and runs every query the app makes
 * against it. getInstance loads the native libraries and builds one shared helper; its constructor
 * reads the passphrase from AppPreferences2 and opens the file into the `database` field, which
 * every query method uses directly. getDatabase can close that connection and set it to null when
 * the file has no tables yet, so queries run before a later getDatabase call has reopened it fail
 * and are logged. The methods cover searching generic names, a selected_drugs list that can be
 * added to, read, deleted from and cleared, and an interaction list in which each row is joined to
 * its monograph and reversed pairs are dropped. Most errors are logged and turned into a null or
 * -1 return, so callers cannot tell "no rows" from "query failed".
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.Label;
import com.lannofen.clinicaltreatmentpro.Models.Progress;
import com.lannofen.clinicaltreatmentpro.Models.Result;
import com.lannofen.clinicaltreatmentpro.Models.Score;
import com.lannofen.clinicaltreatmentpro.Models.Subject;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DrugInteractionDbHelper extends SQLiteOpenHelper {

    public String selectedDrugsTable = "selected_drugs";
    public String selectedDrugIdColumn = "drug_id";
    public String selectedTitleColumn = "title";

    public String drugGenericTable = "drug_generic_name";
    public String drugIdColumn = "drug_id";
    public String titleColumn = "title";

    /**
     * int_warn_mono holds one detail row per doc_id, read by getInteractionDetail; the full
     * interactions view supplies the pair rows that getAllInteractions walks.
     */
    public String interactionWarningMonoTable = "int_warn_mono";
    public String interactionsView = "v_interactions";
    public String filteredInteractionsView ="v_interactions_filtered_2";
    public String fullInteractionsView = "v_interactions_full";

    public String screeningItemId1Column = "screening_item_id_1";
    public String screeningItemId2Column = "screening_item_id_2";
    /**
     * Interaction titles are pair codes of the form "A:B", which isReversePairPresent splits on
     * the colon.
     */
    public String interactionTitleColumn = "title";

    public String docIdColumn = "doc_id";
    public String severityColumn = "severity";
    public String evidenceColumn = "evidence";
    public String onsetColumn ="onset";
    public String monographColumn = "monograph";

    Context context;
    /**
     * Static, so every instance shares it; the constructor overwrites it with the stored
     * passphrase and getDatabase reuses it to reopen the file.
     */
    public static String dbPassword = "DB_PASSWORD_PLACEHOLDER";
    SQLiteDatabase database;
    AppPreferences2 secretStore;

    static DrugInteractionDbHelper instance;

    /**
     * Created lazily on first call; loadLibs has to run before any SQLCipher database is opened,
     * which is why it comes before the constructor.
     */
    public static DrugInteractionDbHelper getInstance(Context context){

        if (instance == null) {
            SQLiteDatabase.loadLibs(context);
            instance = new DrugInteractionDbHelper(context);
        }

        return instance;
    }

    public DrugInteractionDbHelper(Context context) {
        // onCreate and onUpgrade are empty and the connection is opened directly below, so this
        // helper never builds or migrates a schema itself.
        super(context, "druginteraction.db", null, 1);
        this.context=context;
        secretStore = new AppPreferences2(this.context);
        File dbFile = context.getDatabasePath("druginteraction.db");



        try {
            // The passphrase is needed before the open. If either step throws, `database` stays
            // null and getDatabase tries the open again.
            dbPassword = secretStore.getEncryptedString(AppPreferences2.dbPassphraseKey);
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, dbPassword, null);
        }
        catch(Exception ex){
            Log.e("clinicaltreatment","Database Helper Constructor: "+ex.toString());
        }

    }

    /**
     * The open database, or null while druginteraction.db holds no tables: the open in the
     * constructor makes an empty file when the asset has not been copied yet. That connection is
     * closed here before the copy replaces the file; the call after the copy opens the copy.
     */
    public SQLiteDatabase getDatabase(){
        try {
            if (database == null) {
                database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("druginteraction.db"), dbPassword, null);
            }
            // getDbVersion returns null both when dbversion is empty and when the table does not
            // exist, because the failed query is caught there; either case counts as "not copied
            // yet".
            if (getDbVersion() == null) {
                database.close();
                database = null;
            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", "Database: " + e.toString());
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //region Drug Generics----------------------------------------------------------------------------------------------

    public ArrayList<Subject> searchDrugGenerics(String searchTerm){
        // Three patterns: contains, ends with, starts with. The contains pattern already covers
        // the other two, and a row matching several ORed patterns still appears once; e.g. "para"
        // matches "Paracetamol". Results come sorted by title.
        String selectQuery = "SELECT * FROM "+drugGenericTable+" WHERE "+titleColumn+" LIKE ?  OR "+titleColumn+ " LIKE ?  OR "+titleColumn+" LIKE ?  ORDER BY "+titleColumn;
        String[] selectionArgs = new String[]{"%"+searchTerm+"%", "%"+searchTerm, searchTerm+"%"};
        Cursor c = null;
        // Stays null when nothing matches or the query throws, so callers get null rather than an
        // empty list.
        ArrayList<Subject> items = null;


        try{

            c = database.rawQuery(selectQuery, selectionArgs);
            if(c.getCount()>0) {
                items = new ArrayList<>();
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    Subject item = new Subject();
                    item.id = c.getInt(c.getColumnIndex(drugIdColumn));
                    item.name = c.getString(c.getColumnIndex(titleColumn));
                    items.add(item);
                }

            }
        }
        catch(Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        finally {
            if(c!=null){
                c.close();
            }
        }

        return items;

    }

    //region Selected Drugs----------------------------------------------------------------------------------------------
    public void clearSelectedDrugs(){
        // Removes every row; a failure is only logged, so the caller cannot tell whether the list
        // was cleared.
        String sqlQuery = "DELETE FROM "+selectedDrugsTable;
        try {
            database.execSQL(sqlQuery);
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
    }

    public void deleteSelectedDrug(int drugId){
        // Removes every row with this id, including duplicates if insertSelectedDrug added the
        // same drug twice.
        String sqlQuery = "DELETE FROM "+selectedDrugsTable+ " WHERE " + selectedDrugIdColumn + " = "+drugId;

        try {
            database.execSQL(sqlQuery);
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
    }

    /**
     * Returns the first row with this id, or null when there is none or the query fails.
     */
    public Label getSelectedDrug(int drugId){
        String selectQuery = "SELECT * FROM "+selectedDrugsTable+ " WHERE " + selectedDrugIdColumn + " = "+drugId;
        Cursor c = null;
        Label item = null;

        try {
            c = database.rawQuery(selectQuery, null);
            if(c.getCount()>0) {
                c.moveToFirst();
                item = new Label();
                item.id = c.getInt(c.getColumnIndex(selectedDrugIdColumn));
                item.text = c.getString(c.getColumnIndex(selectedTitleColumn));

            }
        }
        catch(Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        finally {
        if(c!=null){
            c.close();
        }
        }
        return item;
    }


    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public long insertSelectedDrug(Label item){
        long id = -1;
        try {

            ContentValues values = new ContentValues();
            values.put(selectedDrugIdColumn, item.id);

            //region put other columns of the table
            values.put(selectedTitleColumn, item.text);
            //endregion

            id = database.insert(selectedDrugsTable, null, values);

        } catch (Exception e) {
            Log.e("clinicaltreatment", "InsertSelectedDrugs: "+e.toString());
        }

        return id;
    }

    /**
     * Returns every selected drug, or null when the table is empty; no ORDER BY is given, so the
     * order is whatever the query yields.
     */
    public ArrayList<Label> getSelectedDrugs(){
        String selectQuery = "SELECT * FROM "+selectedDrugsTable;
        Cursor c = null;
        ArrayList<Label> items = null;

        try{

            c = database.rawQuery(selectQuery, null);
            if(c.getCount()>0) {
                items = new ArrayList<>();
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                    Label item = new Label();
                    item.id = c.getInt(c.getColumnIndex(selectedDrugIdColumn));
                    item.text = c.getString(c.getColumnIndex(selectedTitleColumn));
                    items.add(item);
                }

            }
        }
        catch(Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        finally {

            if(c!=null){
                c.close();
            }
        }

        return items;

    }

    //endregion
    public Progress getDbVersion(){
        // Reads only the first row of dbversion. getDatabase uses this as a probe that the bundled
        // database is in place.
        String selectQuery = "SELECT * FROM dbversion";
        Cursor c = null;
        Progress item = null;

        try{

            c = database.rawQuery(selectQuery, null);
            if(c.getCount()>0) {
                c.moveToFirst();

                item = new Progress();
                item.id = c.getInt(c.getColumnIndex("id"));
                item.version = c.getInt(c.getColumnIndex("version"));
                item.updated = c.getString(c.getColumnIndex("updated"));



            }
        }
        catch(Exception e) {
            Log.e("clinicaltreatment", "DBVERSION: "+e.toString());
        }
        finally {

            if(c!=null){
                c.close();
            }
        }

        return item;

    }

    /**
     * Returns null when no row has this docId.
     */
    public Score getInteractionDetail(int docId){

        // If several rows share the doc_id, only the first is used.
        String selectQuery = "SELECT * FROM " + interactionWarningMonoTable + " WHERE "+ docIdColumn + " = "+docId;
        Cursor c = null;
        Score item = null;

        try {
            c = database.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                item = new Score();
                item.id = c.getInt(c.getColumnIndex(docIdColumn));
                item.severity = c.getInt(c.getColumnIndex(severityColumn));
                item.evidence = c.getInt(c.getColumnIndex(evidenceColumn));
                item.onset = c.getInt(c.getColumnIndex(onsetColumn));
                item.monograph = c.getString(c.getColumnIndex(monographColumn));

            }
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return item;
    }

    public boolean isReversePairPresent(ArrayList<Result> arrayList, String pairCode){
        boolean isPresent = false;
        // The pair code must contain a colon; without one, pairs[1] throws, and in
        // getAllInteractions that ends the whole load inside its catch. Example: for
        // "Warfarin:Aspirin", an existing title "Aspirin : Warfarin" becomes "Aspirin:Warfarin"
        // once whitespace is stripped, matches the reversed code, and counts as present.
        // Whitespace is ignored only in the reversed comparison.
        String[] pairs = pairCode.split(":");
        for(Result pair:arrayList){
            // the reversed pair is only built once the direct match has failed
            if(pair.title.equals(pairCode) || pair.title.replaceAll("\\s+","").equals((pairs[1]+":"+pairs[0]).replaceAll("\\s+",""))){
                isPresent = true;
                break;
            }
        }

        return isPresent;
    }





    /**
     * Returns null when the view is empty. Each row's severity is copied into Result.severity.
     */
    public ArrayList<Result> getAllInteractions(){
        String selectQuery = "SELECT * FROM " + fullInteractionsView;
        Cursor c = null;
        ArrayList<Result> items = null;

        try{

            c = database.rawQuery(selectQuery, null);
            if(c.getCount()>0) {
                c.moveToFirst();
                // The list is created once the view has any row, so if every row lacks a monograph
                // the result is an empty list rather than null.
                items = new ArrayList<>();
                for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
                    Result item = new Result();

                    item.id = c.getInt(c.getColumnIndex(screeningItemId1Column));
                    item.secondItemId = c.getInt(c.getColumnIndex(screeningItemId2Column));
                    item.title = c.getString(c.getColumnIndex(interactionTitleColumn));

                    // Each row runs a second query on int_warn_mono, so loading costs one lookup
                    // per interaction row.
                    item.score = getInteractionDetail(c.getInt(c.getColumnIndex(docIdColumn)));
                    // A row whose monograph is missing is left out; the rows after it still count.
                    if(item.score == null) continue;
                    item.severity = item.score.severity;


                    // The first row seen for a pair is kept; a later row with the same title or
                    // its reverse is dropped. Each check scans the whole list built so far.
                    if(!isReversePairPresent(items, item.title))
                      items.add(item);


                }

            }
        }
        catch(Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        finally {

            if(c!=null){
                c.close();
            }
        }

        return items;

    }

    /**
     * Codes 1 to 4 map to labels, e.g. 2 gives "Major"; any other value returns an empty string.
     */
    public static String severityToString(int severity){
       String result = "";

       switch(severity){
           case 1:// contraindicated
               result = "Contraindicated";
               break;
           case 2:// major
               result = "Major";
               break;
           case 3:// moderate
               result = "Moderate";
               break;
           case 4:// minor
               result = "Minor";
               break;
       }
       return result;
    }

    /**
     * Codes 0 to 2 map to labels, e.g. 1 gives "Rapid"; any other value returns an empty string.
     */
    public static String onsetToString(int onset){
        String result = "";

        switch(onset){
            case 0:// not specified
                result = "Not Specified";
                break;
            case 1:// rapid
                result = "Rapid";
                break;
            case 2:// delayed
                result = "Delayed";
                break;
        }
        return result;
    }

}
