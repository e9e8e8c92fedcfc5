/*
 * Data access for an encrypted SQLCipher database of clinical content. The content covers disease
 * systems and topics, treatment titles and bodies, drug brands, companies, countries, formulas and
 * dosage forms, FDA product tables, and a user inbox and bookmarks. getInstance loads the native
 * libraries and builds one shared helper. Its constructor reads the passphrase and cipher inputs
 * from AppPreferences2 and opens the file into the database field that the query methods use. Most
 * methods run a query, map cursor rows onto model objects and close the cursor in a finally block;
 * several run a further lookup per row, such as a company, system or marketing status. Failures
 * are logged and swallowed, so callers tell outcomes apart by the returned null, empty list, 0 or
 * -1.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.ClearDataActivity;
import com.lannofen.clinicaltreatmentpro.Models.Chapter;
import com.lannofen.clinicaltreatmentpro.Models.Criterion;
import com.lannofen.clinicaltreatmentpro.Models.EncryptedField;
import com.lannofen.clinicaltreatmentpro.Models.EncryptedRecord;
import com.lannofen.clinicaltreatmentpro.Models.FdaProduct;
import com.lannofen.clinicaltreatmentpro.Models.Group;
import com.lannofen.clinicaltreatmentpro.Models.Note;
import com.lannofen.clinicaltreatmentpro.Models.PrescriptionItem;
import com.lannofen.clinicaltreatmentpro.Models.Procedure;
import com.lannofen.clinicaltreatmentpro.Models.Question;
import com.lannofen.clinicaltreatmentpro.Models.Reference;
import com.lannofen.clinicaltreatmentpro.Models.Station;
import com.lannofen.clinicaltreatmentpro.Models.TitledItem;
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.items.TitleNode;
import com.lannofen.clinicaltreatmentpro.items.TreatmentTitleItem;
import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Extends SQLCipher's SQLiteOpenHelper for its name, its version number 19 and the upgrade hook,
 * while every query goes through the separately opened database handle below.
 */
public class ContentDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared helper built by the first getInstance call; later calls return it and ignore the
     * context they pass.
     */
    private static ContentDatabaseHelper instance;
    /**
     * Opened in the constructor with dbKey. If opening fails it stays null, each query then throws
     * inside its own try, and the method returns its failure value.
     */
    SQLiteDatabase database;
    /**
     * Built once in the constructor from the two values read from preferences.
     */
    AesCipher cipher = null;
    AppPreferences2 prefs;
    /**
     * Static so that onUpgrade and listSystems can reach a Context; it holds the context given to
     * the most recent constructor call.
     */
    public static Context appContext;
    /**
     * Passphrase handed to openOrCreateDatabase; it is read from preferences each time the
     * constructor runs.
     */
    public static String dbKey = "";

    public static ContentDatabaseHelper getInstance(Context context){
        if(instance==null){
            // SQLCipher's native libraries must be loaded before any database is opened, so
            // loadLibs runs just before the first construction.
            SQLiteDatabase.loadLibs(context);
            instance = new ContentDatabaseHelper(context);
        }
        return instance;
    }
    public ContentDatabaseHelper(Context context){
        // The file name and version 19 drive the SQLiteOpenHelper machinery; getSchemaVersion
        // repeats the literal 19, so the two must change together.
        super(context,"ct_v5.db",null,19);
        appContext = context;
        prefs  =  new AppPreferences2(context);
        // The passphrase and both cipher inputs come from AppPreferences2, and the latter two are
        // also left in static AppUtils fields.
        dbKey = prefs.getEncryptedString(AppPreferences2.dbPassphraseKey);
        AppUtils.cachedValue = prefs.getEncryptedString(AppPreferences2.encKey);
        AppUtils.pendingValue = prefs.getEncryptedString(AppPreferences2.encIv);
        //Build the cipher object
        cipher = AesCipher.create(AppUtils.cachedValue,AppUtils.pendingValue,new byte[16]);
        // The file is opened directly by path rather than through getWritableDatabase, so this
        // constructor does not trigger onCreate or onUpgrade.
        File dbPath = context.getDatabasePath("ct_v5.db");
        try {
            this.database = SQLiteDatabase.openOrCreateDatabase(dbPath, dbKey, null);
        }
        catch (Exception ex){
            // Any open failure leaves database null and sends the user to ClearDataActivity; a
            // failure to start that activity is only logged.
            Log.e("clinicaltreatment","Database Helper Constructor: " + ex.toString());
            try {
                    Intent intent = new Intent(context, ClearDataActivity.class);
                    context.startActivity(intent);
            }
            catch (Exception exx){
                Log.e("clinicaltreatment",exx.toString());
            }
        }
    }
    /**
     * Creates no tables, so every table queried below must already exist in the opened file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Assets are copied over the database only on an upgrade, never on a downgrade.
        if(newVersion > oldVersion)
        {
            // Runs only through the helper's own getWritableDatabase or getReadableDatabase path,
            // when the stored version is below 19.
            AppUtils.copyDatabaseFromAssets(appContext);
        }
    }
    /**
     * Must stay equal to the version passed to super in the constructor.
     */
    public int getSchemaVersion(){
        return 19;
    }
    /**
     * Reads the version column of the first row in versions. The result is 0 when the table is
     * empty and -1 when the query fails, including a missing table or a null database. This lets a
     * caller tell "no row" from "unreadable".
     */
    public int readDatabaseVersion(){
        int version = 0;
        Cursor cursor = null;
        String sql = "SELECT * FROM versions";
        try {
            cursor = database.rawQuery(sql,null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                version = cursor.getInt(cursor.getColumnIndex("version"));
            }
        }
        catch ( Exception ex){
            Log.e("clinicaltreatment","GetDatabaseVersionInternal: " + ex.toString());
            version = -1;
        }
        finally {
            if (cursor != null){
                cursor.close();
            }

        }
        return version;
    }
    /**
     * Returns an empty list, never null, when the table is empty. A name that fails to decode
     * leaves the chapter unnamed but still added. The isped column is stored as pediatric, so
     * getPediatric() == 1 marks a pediatric system. A query failure also sends the user to
     * ClearDataActivity.
     */
    public ArrayList<Chapter> listSystems(){
        // Created before the try, so the method returns a list even on failure, holding any rows
        // read before the error.
        ArrayList<Chapter> systems = new ArrayList<Chapter>();
        String query = "SELECT * FROM systems";
        Cursor cursor = null;
        try{
            cursor = this.database.rawQuery(query,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Chapter system = new Chapter();
                    system.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    try {
                        // Decoding runs in its own try for each row, so one bad name leaves that
                        // chapter unnamed without stopping the loop.
                        system.setName(TextUtil.decode(cursor.getString(cursor.getColumnIndex("name"))));
                    }
                    catch (Exception ex){
                        Log.e("clinicaltreatment",ex.toString());
                    }
                    system.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    system.setPediatric(cursor.getInt(cursor.getColumnIndex("isped")));
                    systems.add(system);
                    cursor.moveToNext();
                }
                // Uses Chapter's natural ordering and runs only when rows were read.
                Collections.sort(systems);
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","List Systems: " + ex.toString());
            try {

                    Intent intent = new Intent(appContext, ClearDataActivity.class);
                    appContext.startActivity(intent);
            }
            catch (Exception e){
                Log.e("clinicaltreatment",e.toString());
            }
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return systems;
    }
    public ArrayList<Chapter> listAdultSystems(){
        // Unlike listSystems, this returns null both when no row matches and when the query fails,
        // and it does not redirect to ClearDataActivity.
        ArrayList<Chapter> systems = null;
        // In SQL, isped != 1 is not true for a NULL isped, so rows with no isped value are left
        // out along with the pediatric ones.
        String query = "SELECT * FROM systems WHERE isped != 1";
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                systems = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Chapter system = new Chapter();
                    system.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    try {
                        system.setName(TextUtil.decode(cursor.getString(cursor.getColumnIndex("name"))));
                    }
                    catch (Exception ex){
                        Log.e("clinicaltreatment",ex.toString());
                    }
                    system.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    system.setPediatric(cursor.getInt(cursor.getColumnIndex("isped")));
                    systems.add(system);
                    cursor.moveToNext();
                }
                Collections.sort(systems);
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","List Systems: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return systems;
    }
    /**
     * The icon is not filled here, and pediatric holds isped. Returns null for an unknown id.
     * If decoding the name throws, the method returns a Chapter with only its id set.
     */
    public Chapter getSystemById(int id){
        Chapter system = null;
        // The int is concatenated into the SQL, so id 7 gives WHERE _id = 7; only the first
        // matching row is read.
        String query = "SELECT * FROM systems WHERE _id = " + id;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                system = new Chapter();
                cursor.moveToFirst();
                system.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                system.setName(TextUtil.decode(cursor.getString(cursor.getColumnIndex("name"))));
                system.setPediatric(cursor.getInt(cursor.getColumnIndex("isped")));
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Get System: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return system;
    }
    /**
     * Returns null when the system has no diseases, but an empty list when the query fails.
     */
    public ArrayList<Topic> listDiseasesBySystem(int systemId){
        ArrayList<Topic> diseases = new ArrayList<Topic>();
        String query = "SELECT * FROM diseases WHERE system_id = " + systemId;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Topic topic = new Topic();
                    topic.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Disease names are stored as read, unlike system names, which pass through
                    // TextUtil.decode.
                    topic.setName(cursor.getString(cursor.getColumnIndex("name")));
                    topic.setSystemId(cursor.getInt(cursor.getColumnIndex("system_id")));
                    diseases.add(topic);
                    cursor.moveToNext();
                }
            } else {
                diseases = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","listDiseases; " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Sorting runs after the cursor is closed and is skipped for the null result; after a
        // failure partway, the rows read so far are still sorted and returned.
        if(diseases != null) Collections.sort(diseases);
        return diseases;
    }
    public Topic getDiseaseById(int diseaseId){
        // Returns null for an unknown id. On a query failure it returns this Topic with whatever
        // fields were set before the error.
        Topic disease = new Topic();
        String query = "SELECT * FROM diseases WHERE _id = " + diseaseId;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                disease.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                disease.setName(cursor.getString(cursor.getColumnIndex("name")));
                disease.setSystemId(cursor.getInt(cursor.getColumnIndex("system_id")));
            }
            else{
                disease = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Get diseases: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return disease;
    }
    /**
     * Every match costs one extra query to attach its system. Returns null when nothing matches.
     */
    public ArrayList<Topic> searchDiseases(String name){
        ArrayList<Topic> diseases = new ArrayList<>();
        String query = "SELECT * FROM diseases WHERE name like ? OR name like ? OR name like ? ORDER BY name";
        // The patterns are ends-with, starts-with and contains, and contains already covers the
        // other two, so a name matches when the text appears anywhere: "thma" matches "Asthma".
        // SQLite LIKE ignores ASCII case by default, and a % or _ in the text acts as a wildcard.
        String[] args = new String[]{"%" + name, name + "%", "%" + name + "%"};
        Cursor cursor  = null;
        try{
            cursor = database.rawQuery(query,args);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Topic disease = new Topic();
                    disease.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    disease.setName(cursor.getString(cursor.getColumnIndex("name")));
                    disease.setSystemId(cursor.getInt(cursor.getColumnIndex("system_id")));
                    disease.chapter = getSystemById(disease.getSystemId());
                    diseases.add(disease);
                    cursor.moveToNext();
                }
            }
            else{
                diseases = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Search diseases: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  diseases;
    }
    public ArrayList<Topic> searchNonPedDiseases(String text){
        // Matches the same names as searchDiseases but filters pediatric topics in Java. The
        // result is an empty list when every match is pediatric, and null only when nothing
        // matches at all.
        ArrayList<Topic> topics = new ArrayList<>();
        String query = "SELECT * FROM diseases WHERE name like ? OR name like ? OR name like ? ORDER BY name";
        String[] args = new String[]{"%" + text, text + "%", "%" + text + "%"};
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(query,args);
            if(cursor.getCount() > 0){
              cursor.moveToFirst();
              while (!cursor.isAfterLast()){
                  Topic topic = new Topic();
                  topic.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                  topic.setName(cursor.getString(cursor.getColumnIndex("name")));
                  topic.setSystemId(cursor.getInt(cursor.getColumnIndex("system_id")));
                  topic.chapter = getSystemById(topic.getSystemId());
                  // getPediatric is read on the loaded chapter, so each matched disease needs a
                  // row in systems. If a lookup fails, the catch ends the loop and the topics
                  // gathered so far are returned.
                  if(topic.chapter.getPediatric() != 1){
                      topics.add(topic);
                  }
                  cursor.moveToNext();
              }
            }
            else {
                topics = null;
            }
        }
        catch (Exception ex) {
            Log.e("clinicaltreatment","Search diseases: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  topics;
    }
    /**
     * Inbox rows are carried in PrescriptionItem, a field for each column. Ordering by isread
     * ascending puts unread messages, those with isread 0, first. Returns null when the inbox is
     * empty.
     */
    public ArrayList<PrescriptionItem> listInbox(){
        // Created only when rows exist, so null covers both an empty inbox and a failed query;
        // rows with equal isread come back in whatever order SQLite gives.
        ArrayList<PrescriptionItem> messages = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM inbox ORDER BY isread ",null);
            if(cursor.getCount() > 0){
                messages = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    PrescriptionItem message = new PrescriptionItem();
                    message.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    message.title = cursor.getString(cursor.getColumnIndex("title"));
                    message.body = cursor.getString(cursor.getColumnIndex("body"));
                    message.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
                    message.webUrl = cursor.getString(cursor.getColumnIndex("weburl"));
                    message.isRead = cursor.getInt(cursor.getColumnIndex("isread"));
                    message.created = cursor.getString(cursor.getColumnIndex("created"));
                    messages.add(message);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","List Inbox: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return messages;
    }
    public long addInboxMessage(PrescriptionItem message){
        // Returns the new row id from insert, which itself reports -1 when the row cannot be
        // added; a thrown exception also gives -1.
        long rowId = 0;
        try {
            ContentValues values = new ContentValues();
            // Only title, body, created and a non-null weburl are written, so imageurl, isread and
            // a null weburl take whatever the table supplies.
            values.put("title",message.title);
            values.put("body",message.body);
            values.put("created",message.created);
            if(message.webUrl != null){
                values.put("weburl",message.webUrl);
            }
            rowId = database.insert("inbox",null,values);
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Add Inbox: " + ex.toString());
            rowId = -1;
        }
        return rowId;
    }
    public void deleteInboxMessage(int id){
        try{
            // The int id is concatenated into the SQL. Errors are only logged, so a caller cannot
            // tell a failed delete from a row that did not exist.
            String query = "DELETE FROM inbox WHERE _id = " + id;
            database.execSQL(query);
        }
         catch (Exception ex){
             Log.e("clinicaltreatment","Delete Inbox: " + ex.toString());
         }
    }
    public void setInboxRead(int id,int state){
        try{
            // state is written exactly as given. countUnreadMessages counts rows whose isread is
            // 0, and listInbox sorts on this value.
            String query = "UPDATE inbox SET isread = " + state + " WHERE _id = " + id;
            database.execSQL(query);
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Set Is Read: " + ex.toString());
        }
    }
    public int countUnreadMessages(){
        Cursor cursor = null;
        int count = 0;
        try{
            // The count comes from the cursor's row count rather than SELECT COUNT; -1 marks a
            // failure so it is not mistaken for an empty inbox.
            String query = "SELECT _id FROM inbox WHERE isread = 0";
            cursor = database.rawQuery(query,null);
            count = cursor.getCount();
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Get msg count: " + ex.toString());
            count = -1;
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }
    public PrescriptionItem getInboxMessageById(int id){
        // Never null: an unknown id or a failure gives a PrescriptionItem with its default fields,
        // and the failure log records the id rather than the exception.
        PrescriptionItem message = new PrescriptionItem();
        Cursor cursor = null;
        try{
            String query = "SELECT * FROM inbox WHERE _id = " + id;
            cursor = database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                message.id = cursor.getInt(cursor.getColumnIndex("_id"));
                message.title = cursor.getString(cursor.getColumnIndex("title"));
                message.body = cursor.getString(cursor.getColumnIndex("body"));
                message.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
                message.webUrl = cursor.getString(cursor.getColumnIndex("weburl"));
                message.isRead = cursor.getInt(cursor.getColumnIndex("isread"));
                message.created= cursor.getString(cursor.getColumnIndex("created"));
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Read by id: " + id);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return message;
    }
    public ArrayList<AbstractFlexibleItem> listTreatmentSections(int diseaseId){
        // Returns one TitleNode per treatment title of the disease, in the order SQLite returns
        // the titles. The list is empty when there are none or the query fails.
        ArrayList<AbstractFlexibleItem> headings = new ArrayList<>();
        ArrayList<Group> groups = new ArrayList<>();
        String query = "SELECT * FROM treatment_titles WHERE diseases_id = " + diseaseId;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Group group = new Group();
                    group.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    try {
                        // A title that fails to decode keeps whatever name the Group started with,
                        // and buildTree still uses that name in its ids.
                        group.setName(TextUtil.decode(cursor.getString(cursor.getColumnIndex("title"))));
                    } catch (Exception ex) {
                        Log.e("clinicaltreatment", ex.toString());
                    }
                    group.setDiseaseId(cursor.getInt(cursor.getColumnIndex("diseases_id")));
                    // Each title costs one more query for its bodies, which must be attached
                    // before buildTree iterates fields; listTreatmentBodies never returns null.
                    group.fields = listTreatmentBodies(group.getId());
                    groups.add(group);
                    cursor.moveToNext();
                }
                // Trees are built only after the cursor loop has read every title.
                for(Group group: groups){
                    TitleNode parent = buildTree(group);
                    headings.add(parent);
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment",ex.toString());
        }
        finally {
            if(cursor !=null){
                cursor.close();
            }
        }
        return headings;
    }
    //Treatment List Tree Builder
    public static TitleNode buildTree(Group group){
        // Ids are made by string concatenation so that they differ across titles: name "Dosage"
        // with id 12 gives "Dosage12".
        TitleNode parent = new TitleNode(group.getName() + group.getId());
        parent.setTitle(group.getName());
        for (EncryptedField field: group.fields){
            // A child id joins the parent id, the decrypted body text and the body id: "Dosage12"
            // + "Take twice daily" + 40 gives "Dosage12Take twice daily40". decrypt runs twice per
            // field, once here and once for the title.
            TreatmentTitleItem item = new TreatmentTitleItem(parent.getId() + field.decrypt() + field.getId());
            item.setPayload(field);
            item.setTitle(field.decrypt());
            // Each child names the parent as its header and is also added to the parent, so the
            // link runs both ways.
            item.setHeader(parent);
            parent.addChild(item);
        }
        return parent;
    }
    //fetch treatment bodies by title;
    public ArrayList<EncryptedField> listTreatmentBodies(int titleId){
        // Never null: the list is empty when the title has no bodies or the query fails.
        ArrayList<EncryptedField> diseaseFields = new ArrayList<>();
        String query = "SELECT * FROM treatment_bodies WHERE treatment_title_id = " + titleId;
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    EncryptedField field = new EncryptedField();
                    field.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // The body is kept in its stored form and is decrypted only when buildTree
                    // calls decrypt.
                    field.setEncryptedValue(cursor.getString(cursor.getColumnIndex("body")));
                    field.setTitleId(cursor.getInt(cursor.getColumnIndex("treatment_title_id")));
                    diseaseFields.add(field);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","List Treatment " + ex.toString());
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return diseaseFields;
    }
    /**
     * The brand row is mapped onto EncryptedRecord, with cipherText holding the brand text. Each
     * row also loads its company with one more query. Returns null when the body has no drugs.
     */
    public ArrayList<EncryptedRecord> listDrugs(int treatmentBodyId){
        ArrayList<EncryptedRecord> brands = new ArrayList<>();
        String query = "SELECT * FROM drugs WHERE treatment_body_id = " + treatmentBodyId;
        Cursor cursor = null;
        try{
            cursor = this.database.rawQuery(query,null);
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    EncryptedRecord brand = new EncryptedRecord();
                    brand.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    brand.setCompanyId(cursor.getInt(cursor.getColumnIndex("company_id")));
                    brand.setCipherText(cursor.getString(cursor.getColumnIndex("brand")));
                    brand.setTreatmentBodyId(cursor.getInt(cursor.getColumnIndex("treatment_body_id")));
                    //Load associated Company
                    brand.setCompany(loadCompany(brand.getCompanyId()));
                    brands.add(brand);
                    cursor.moveToNext();
                }
            }
            else{
                brands = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Brand List: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return brands;
    }
    public Criterion loadCompany(int id){
        // Never returns null: an unknown id gives an empty Criterion, unlike getCompanyById, which
        // returns null. Each name found is logged at error level.
        Criterion company = new Criterion();
        String query = "SELECT * FROM companies WHERE _id = " +id;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,null);
            if (cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                company.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                company.setText(cursor.getString(cursor.getColumnIndex("name")));
                Log.e("clinicaltreatment","Company name: " + company.getText());
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment",ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return company;
    }
    public Criterion getCompanyById(int companyId){
        // Returns null for an unknown id. On failure it returns this Criterion with whatever was
        // set before the error.
        Criterion company = new Criterion();;
        // SQLite matches table names regardless of case, so Companies and companies name the same
        // table.
        String query = "SELECT * FROM Companies WHERE _id = " + companyId;
        Cursor cursor = null;
        try{
            cursor = this.database.rawQuery(query,null);
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                company.id = cursor.getInt(cursor.getColumnIndex("_id"));
                company.text = cursor.getString(cursor.getColumnIndex("name"));
            }
            else{
                company = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","GetCompanyById: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return company;
    }
    public Procedure getCountryById(int countryId){
        String query = "SELECT * FROM countries WHERE _id = " + countryId;
        Cursor cursor = null;
        // Country rows are carried in a Procedure. The result stays null both for an unknown id
        // and on failure.
        Procedure country = null;
        try{
            cursor = database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                country = new Procedure();
                country.id = cursor.getInt(cursor.getColumnIndex("_id"));
                country.name = cursor.getString(cursor.getColumnIndex("name"));
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","GetCountryById: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return country;
    }
    public ArrayList<TitledItem> searchFormulasByName(String name){
        // Only the first whitespace-separated word is searched, so "amoxicillin clavulanic acid"
        // searches "amoxicillin". name must not be null, since split runs before the try.
        String term = name.split("\\s+")[0];
        ArrayList<TitledItem> items = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT * FROM formulas"
                 + " WHERE name LIKE ?"
                 + " OR name LIKE ?"
                 + " OR name like ?"
                 + " order by name ASC";
        // The patterns are contains, ends-with and starts-with, and the first already covers the
        // others. The result is null when nothing matches.
        String[] args = new String[]{"%" + term + "%", "%" + term, term + "%"};
        try {
            cursor = this.database.rawQuery(query,args);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                TitledItem item = new TitledItem();
                item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                item.title = cursor.getString(cursor.getColumnIndex("name"));
                items.add(item);
                cursor.moveToNext();
            }
            }
            else{
                items = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment",ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return items;
    }
    public ArrayList<Station> searchBrands(String term, String countryIds){
        ArrayList<Station> brands = null;
        Cursor cursor = null;
        // countryIds is placed raw inside IN (...), so it must be a comma-separated list of ids
        // such as "1,3"; only term is bound as a parameter. The result is null when nothing
        // matches or the query fails.
        String query = "SELECT * FROM brands WHERE" +
                        " country_id IN (" + countryIds + ")" +
                        " AND ( name LIKE ?" +
                        " OR name LIKE ?" +
                        " OR name like ?" +
                        ") ORDER BY name" ;
        String[] args = new String[]{"%" + term + "%", "%" + term, term + "%"};
        try {
            cursor = this.database.rawQuery(query,args);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                brands = new ArrayList<>();
                while (!cursor.isAfterLast()){
                    Station station = new Station();
                    station.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    station.name = cursor.getString(cursor.getColumnIndex("name"));
                    // getCompanyById is given the company id before the country id is read.
                    station.childrenCount = cursor.getInt(cursor.getColumnIndex("childrencount"));
                    station.companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                    // Each brand found costs one more query for its company, which is null when
                    // the company id has no row.
                    station.company = getCompanyById(station.companyId);
                    station.countryId = cursor.getInt(cursor.getColumnIndex("country_id"));
                    Log.e("clinicaltreatment","CountryID: "+ station.countryId);
                    brands.add(station);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","Search Brands: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return brands;
    }
    public Station getBrandById(int brandId){
        // Returns null for an unknown id; on failure it returns this Station with whatever was set
        // before the error.
        Station brand = new Station();
        Cursor cursor = null;
        String query = "SELECT * FROM brands WHERE _id = " + brandId;
        try {
            cursor = this.database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                brand.id = cursor.getInt(cursor.getColumnIndex("_id"));
                brand.name = cursor.getString(cursor.getColumnIndex("name"));
                brand.childrenCount = cursor.getInt(cursor.getColumnIndex("childrencount"));
                brand.companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                brand.countryId = cursor.getInt(cursor.getColumnIndex("country_id"));
                // The brand's formulas are loaded with a second query and are never null.
                brand.items = listFormulasByBrandId(brandId);
            }
            else{
                brand = null;
            }
            cursor.close();
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","GetBrandById: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return brand;
    }
    /** populating Dosage Items**/
    // Available dosages of a brand for one form type
    public ArrayList<Note> listDrugForms(int bid, int fid)
    {
        // bid is a brand id and fid a form type id, such as the id returned by listFormTypes. Each
        // row becomes a Note holding packing, price and weight as text, and the result is null
        // when the pair has no rows.
        ArrayList<Note> dosages = new ArrayList<Note>();
        Cursor cursor = null;
        String query = "select * from drugforms"
                     + " WHERE "
                     + "brand_id = " + bid
                     + " AND "
                     + "formtype_id = " + fid;
        try {
            cursor = this.database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Note dosage = new Note();
                    dosage.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    dosage.packing = cursor.getString(cursor.getColumnIndex("packing"));
                    dosage.price = cursor.getString(cursor.getColumnIndex("price"));
                    dosage.weight = cursor.getString(cursor.getColumnIndex("weight"));
                    dosages.add(dosage);
                    cursor.moveToNext();
                }
            }
            else{
                dosages = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","GETAVAILABLEDosage: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  dosages;
    }
    /** populating Formulation **/
    // Available forms of a brand
    public ArrayList<Reference> listFormTypes(int bid){
        ArrayList<Reference> forms = new ArrayList<Reference>();
        Cursor cursor = null;
        // Grouping on formtype_id gives one row per form type the brand has, however many dosages
        // exist for it, ordered by type. The result is null when the brand has none.
        String query = "select forms.type,forms.minitype"
                + ", drugforms.formtype_id"
                + " from forms"
                + " inner join drugforms"
                + " on forms._id = drugforms.formtype_id"
                + " where drugforms.brand_id = " + bid
                + " group by drugforms.formtype_id order by forms.type";
        try {
            cursor = this.database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Reference form = new Reference();
                    // Reference is reused: title holds type, url holds minitype, and id holds the
                    // formtype_id to pass to listDrugForms as fid.
                    form.title = cursor.getString(cursor.getColumnIndex("type"));
                    form.url = cursor.getString(cursor.getColumnIndex("minitype"));
                    form.id = cursor.getInt(cursor.getColumnIndex("formtype_id"));
                    forms.add(form);
                    cursor.moveToNext();
                }
            }
            else{
                forms = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","GETAVAILABLEFORMS: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return forms;
    }
    public ArrayList<Question> listBookmarks(){
        // The result is null when there are no bookmarks; a failure partway returns the bookmarks
        // read so far.
        ArrayList<Question> bookmarks = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT * FROM bookmarks";
        try{
            cursor = database.rawQuery(query,null);
            if (cursor.getCount() > 0 ){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Question bookmark = new Question();
                    // The bookmarks table keys its rows by a column named id, not _id.
                    bookmark.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
                    bookmark.setDiseaseId(cursor.getInt(cursor.getColumnIndex("diseases_id")));
                    String diseaseQuery = "SELECT * FROM diseases WHERE _id = " + bookmark.getDiseaseId();
                    // Each bookmark runs its own diseases query on a second cursor, closed before
                    // the next row. When the disease row is missing, topic stays unset.
                    Cursor diseaseCursor = database.rawQuery(diseaseQuery,null);
                    if(diseaseCursor.getCount() > 0){
                        Topic disease = new Topic();
                        diseaseCursor.moveToFirst();
                        disease.setId(diseaseCursor.getInt(diseaseCursor.getColumnIndex("_id")));
                        disease.setName(diseaseCursor.getString(diseaseCursor.getColumnIndex("name")));
                        disease.setSystemId(diseaseCursor.getInt(diseaseCursor.getColumnIndex("system_id")));
                        bookmark.topic = disease;
                    }
                    diseaseCursor.close();
                    bookmarks.add(bookmark);
                    cursor.moveToNext();
                }
            }
            else{
                bookmarks = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment",ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return bookmarks;
    }
    public long addBookmark(Question bookmark){
        // Keeps at most one bookmark per disease: an existing one returns 0 without inserting.
        // Otherwise the result is the new row id, or -1 from insert. An exception also leaves 0,
        // so 0 alone does not separate a duplicate from an error.
        long result = 0;
        Cursor cursor = null;
        String query = "SELECT * FROM bookmarks WHERE diseases_id = " + bookmark.getDiseaseId();
        try {
            cursor = this.database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                result = 0;
            }
            else{
                ContentValues values = new ContentValues();
                values.put("name",bookmark.getName());
                values.put("diseases_id",bookmark.getDiseaseId());
                result = this.database.insert("bookmarks",null,values);
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment",ex.toString());
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    //FDA Section
    public ArrayList<FdaProduct> listFdaProductsByDrugName(String name){
        // Rows are merged into one FdaProduct per drug name and sponsor pair, and forms collects
        // the distinct text before the first ';' in Form. Rows "TABLET;ORAL" and "CAPSULE;ORAL"
        // for the same pair give one product with forms [TABLET, CAPSULE]. The result is an empty
        // list, not null, when nothing matches.
        ArrayList<FdaProduct> products = new ArrayList<>();
        // The inner join drops products whose ApplNo has no row in fda_aplications; Strength is
        // selected but not read by this method.
        String query = "SELECT fda_products.ProductNo, fda_products.ApplNo, fda_products.Form, fda_products.Strength, fda_products.DrugName, fda_products.ActiveIngredient, fda_aplications.SponsorName" +
                       " FROM fda_products INNER JOIN fda_aplications ON fda_aplications.ApplNo = fda_products.ApplNo" +
                       " WHERE fda_products.DrugName LIKE ? " +
                       " OR fda_products.DrugName LIKE ?" +
                       " OR fda_products.DrugName LIKE ? ORDER BY fda_products.DrugName";
        String[] args = new String[]{name + "%", "%" + name + "%", "%" + name};
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,args);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FdaProduct product = new FdaProduct();
                    product.applNo = cursor.getString(cursor.getColumnIndex("ApplNo"));
                    product.productNo = cursor.getString(cursor.getColumnIndex("ProductNo"));
                    product.activeIngredient = cursor.getString(cursor.getColumnIndex("ActiveIngredient"));
                    product.drugName = cursor.getString(cursor.getColumnIndex("DrugName"));
                    product.form = cursor.getString(cursor.getColumnIndex("Form"));
                    product.sponsorName = cursor.getString(cursor.getColumnIndex("SponsorName"));
                    // indexOfProduct scans the list linearly, so merging n rows costs up to n*n
                    // comparisons.
                    int index = indexOfProduct(products,product);
                    String[] elements = product.form.split(";");
                    if(index != -1){
                        //Product already exists in products
                        //Add its forms
                        if(!(products.get(index).forms.contains(elements[0]))){
                            products.get(index).forms.add(elements[0]);
                        }
                        else {
                            product.forms.add(elements[0]);
                        }
                    }
                    else{
                        //New product detected
                        product.forms.add(elements[0]);
                        products.add(product);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","ListFDAProductsByFormulaName: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return products;
    }
    public ArrayList<FdaProduct> listFdaProductsByIngredient(String name){
        // Matches ActiveIngredient exactly, such as a value from listActiveIngredients, then
        // merges rows as listFdaProductsByDrugName does.
        ArrayList<FdaProduct> products = new ArrayList<>();
        String query = "SELECT fda_products.ProductNo, fda_products.ApplNo, fda_products.Form, fda_products.Strength, fda_products.DrugName, fda_products.ActiveIngredient, fda_aplications.SponsorName" +
                " FROM fda_products INNER JOIN fda_aplications ON fda_aplications.ApplNo = fda_products.ApplNo" +
                " WHERE fda_products.ActiveIngredient = ?" +
                " ORDER BY fda_products.DrugName";
        // String.valueOf turns a null name into the text "null", which is then searched literally.
        String[] args = new String[]{String.valueOf(name)};
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,args);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FdaProduct product = new FdaProduct();
                    product.applNo = cursor.getString(cursor.getColumnIndex("ApplNo"));
                    product.productNo = cursor.getString(cursor.getColumnIndex("ProductNo"));
                    product.activeIngredient = cursor.getString(cursor.getColumnIndex("ActiveIngredient"));
                    product.drugName = cursor.getString(cursor.getColumnIndex("DrugName"));
                    product.form = cursor.getString(cursor.getColumnIndex("Form"));
                    product.sponsorName = cursor.getString(cursor.getColumnIndex("SponsorName"));
                    int index = indexOfProduct(products,product);
                    String[] elements = product.form.split(";");
                    if(index != -1){
                        //Product already exists in products
                        //Add its forms
                        if(!(products.get(index).forms.contains(elements[0]))){
                            products.get(index).forms.add(elements[0]);
                        }
                        else {
                            product.forms.add(elements[0]);
                        }
                    }
                    else{
                        //New product detected
                        product.forms.add(elements[0]);
                        products.add(product);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","ListFDAProductsByFormulaName: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return products;
    }
    public ArrayList<String> listActiveIngredients(String term){
        ArrayList<String> ingredients = new ArrayList<>();
        String query = "SELECT ActiveIngredient FROM fda_products" +
                       " WHERE ActiveIngredient LIKE ? " +
                       "OR ActiveIngredient  LIKE ? " +
                       "OR ActiveIngredient LIKE ? " +
                       "GROUP BY ActiveIngredient";
        String[] args = new String[]{term + "%", "%" + term, "%" + term + "%"};
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(query,args);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String ingredient = cursor.getString(cursor.getColumnIndex("ActiveIngredient"));
                    // When the preference is on, only ingredients holding ';' after their first
                    // character are kept, such as "A;B". When it is off, only ingredients with no
                    // ';' at all are kept, so one starting with ';' is kept by neither.
                    if(prefs.isFdaCombinations()) {
                        if (ingredient.indexOf(";") > 0)
                            ingredients.add(ingredient);
                    }
                    else{
                        if (ingredient.indexOf(";") < 0)
                            ingredients.add(ingredient);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment", "FDAListProductsByName: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return ingredients;
    }
    public ArrayList<FdaProduct> listFdaProductsByDrugAndSponsor(FdaProduct product){
        // Matches the exact drug name and sponsor of the given product and returns one entry per
        // row, without merging.
        ArrayList<FdaProduct> products = new ArrayList<>();
        String query = "SELECT fda_products.ProductNo, fda_products.ApplNo, fda_products.Form, fda_products.Strength, fda_products.DrugName, fda_products.ActiveIngredient, fda_aplications.SponsorName" +
                " FROM fda_products INNER JOIN fda_aplications ON fda_aplications.ApplNo = fda_products.ApplNo" +
                " WHERE fda_products.DrugName = ? AND fda_aplications.SponsorName = ?";
        String[] args = new String[]{String.valueOf(product.drugName), String.valueOf(product.sponsorName)};
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(query,args);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    FdaProduct fdaProduct = new FdaProduct();
                    fdaProduct.applNo = cursor.getString(cursor.getColumnIndex("ApplNo"));
                    String form = cursor.getString(cursor.getColumnIndex("Form"));
                    // "TABLET;ORAL" gives form "TABLET" and formDetail "ORAL"; a Form with no ';'
                    // leaves formDetail unset.
                    String[] elements = form.split(";");
                    if(elements[0] != null) fdaProduct.form = elements[0];
                    if(elements.length > 1 && elements[1] != null) fdaProduct.formDetail = elements[1];
                    fdaProduct.strength = cursor.getString(cursor.getColumnIndex("Strength"));
                    // Each row costs one more query for its marketing status.
                    fdaProduct.marketingStatus = getFdaMarketingStatus(String.valueOf(fdaProduct.applNo));
                    products.add(fdaProduct);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","getFdaProduct: " + ex.toString());
        }
        finally {

            if(cursor != null) cursor.close();
            }
        return  products;
    }
    public String getFdaMarketingStatus(String applNo){
        // Returns "nil" when no status matches or the query fails.
        String status = "nil";
        String query = "SELECT fda_marketingstatus.MarketingStatusID, fda_marketingstatus.ApplNo, fda_marketingstatus.ProductNo, fda_marketingstatus_lookup.MarketingStatusDescription" +
                "  FROM fda_marketingstatus INNER JOIN fda_marketingstatus_lookup ON fda_marketingstatus_lookup.MarketingStatusID = fda_marketingstatus.MarketingStatusID" +
                " WHERE fda_marketingstatus.ApplNo = ?";
        String[] args = new String[]{String.valueOf(applNo)};
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(query,args);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                status = cursor.getString(cursor.getColumnIndex("MarketingStatusDescription"));
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","GetFdaProductStatus: " + ex.toString());
        }
        finally {
            if(cursor != null) cursor.close();
        }
        return status;
    }
    /**
     * Returns brands whose formula set is exactly the given set. formulaIds is placed raw inside IN
     * (...), so it must be a comma-separated list of formula ids such as "4,9", and count must
     * equal how many ids it holds (2 here). The childrencount filter keeps brands with exactly
     * that many formulas, and HAVING count(*) = count keeps brands that match all of them. This
     * holds only while the ids in value are distinct. Returns null when nothing matches.
     */
    public ArrayList<Station> listBrandsByFormulas(String formulaIds,int count, String countries){
        // countries is likewise placed raw inside IN (...), as in "1,3". Rows come back ordered by
        // country id, and each costs one more query for its company.
        String query = "select brands._id, brands.name,brands.country_id,brands.company_id"
                + " from brands"
                + " inner join brandformulas on brandformulas.brand_id = brands._id"
                + " WHERE " + "brandformulas.formula_id"
                + " IN "
                + "(" + formulaIds + ")"
                + " AND "
                + "brands.childrencount = " + count
                + " AND "
                + "brands.country_id IN " + "(" + countries + ")"
                + " group by brandformulas.brand_id having count(*) = " + count
                + " ORDER BY country_id ASC";
        ArrayList<Station> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(query,null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Station brand = new Station();
                    brand.id = cursor.getInt(cursor.getColumnIndex("_id")); //brand
                    brand.name = cursor.getString(cursor.getColumnIndex("name"));
                    brand.companyId = cursor.getInt(cursor.getColumnIndex("company_id")); //company
                    brand.countryId = cursor.getInt(cursor.getColumnIndex("country_id")); //country
                    brand.company = getCompanyById(brand.companyId);
                    items.add(brand);
                    cursor.moveToNext();
                }
            }
            else {
                items = null;
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","List BrandBy Formula: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  items;
    }
    /**
     * For each formula of the brand, brandId and weight come from brandformulas. Returns an empty
     * list when the brand has none.
     */
    public ArrayList<TitledItem> listFormulasByBrandId(int id){
        ArrayList<TitledItem> items = new ArrayList<>();
        // The inner join leaves out brandformulas rows whose formula id has no row in formulas.
        String query = "select formulas._id, formulas.name, brandformulas.weight, brandformulas.brand_id from formulas"
                        +" inner join brandformulas on formulas._id = brandformulas.formula_id \n" +
                        "where brandformulas.brand_id = " + id;
        Cursor cursor = null;
        try{
            cursor = this.database.rawQuery(query, null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                 TitledItem item = new TitledItem();
                 item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    item.title = cursor.getString(cursor.getColumnIndex("name"));
                    item.brandId = cursor.getInt(cursor.getColumnIndex("brand_id"));
                    item.weight = cursor.getString(cursor.getColumnIndex("weight"));
                    items.add(item);
                cursor.moveToNext();
            }
            }
        }
        catch (Exception ex){
            Log.e("clinicaltreatment","ListFormulaByBrandId: " + ex.toString());
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return items;
    }
    //Helper Functions
    public int indexOfProduct(ArrayList<FdaProduct> products, FdaProduct product) {
        // Returns the index of the first product whose drugName and sponsorName both equal the
        // argument's, or -1 when there is none. The argument's two fields must be non-null, since
        // equals is called on them.
        int index = -1;
        for(int i=0;i<products.size();i++){
            if ((product.drugName.equals(products.get(i).drugName)) && (product.sponsorName.equals(products.get(i).sponsorName))){
                index = i;
                break;
            }
        }
        return index;
    }
}
