/*
 * Reads brand, company, item price and ingredient folder data from the SQLCipher-encrypted
 * pharmabook.db and maps rows to Exam, BrandItem and Choice models. The constructor loads the
 * database passphrase and the AES key and IV from AppPreferences2 and opens the file itself, so
 * those encrypted preferences must already be stored before the first getInstance call.
 * getBrandById builds a full Exam by calling listBrandItems and listIncludedDrugs, the latter
 * calling getFolderById once per ingredient id; the brand searches call getDosageForms once per
 * result row. Each query catches its own exceptions, logs them, closes its cursor in finally and
 * returns whatever it had built up to that point.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.BrandItem;
import com.lannofen.clinicaltreatmentpro.Models.Choice;
import com.lannofen.clinicaltreatmentpro.Models.Exam;
import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class PakBrandDatabaseHelper extends SQLiteOpenHelper {

    private static PakBrandDatabaseHelper instance = null;
    /**
     * Static, so it holds the passphrase read by the most recently constructed helper.
     */
    public static String passphrase;
    Context context;
    /**
     * Opened once in the constructor and shared by every query; the SQLiteOpenHelper callbacks are
     * empty and the queries never go through getReadableDatabase. If opening failed it stays null,
     * and each query's rawQuery then throws inside its try, is logged and yields the method's
     * default result.
     */
    SQLiteDatabase database;
    AppPreferences2 prefs;
    AesCipher cipher;

    public PakBrandDatabaseHelper(Context context){
        // Registers pharmabook.db at version 20 with the base helper; since onCreate and onUpgrade
        // are empty, the base class neither creates nor migrates any schema.
        super(context, "pharmabook.db",null,20);
        this.context = context;
        prefs = new AppPreferences2(context);
        passphrase = prefs.getEncryptedString(prefs.dbPassphraseKey);
        // Writes the decrypted key and IV into the static CipherKeys fields before
        // AesCipher.create reads them from there.
        CipherKeys.key = prefs.getEncryptedString(prefs.encKey);
        CipherKeys.iv = prefs.getEncryptedString(prefs.encIv);
        this.cipher = AesCipher.create(CipherKeys.key,CipherKeys.iv, new byte[16]);
        File databaseFile = context.getDatabasePath("pharmabook.db");

        try{
            // Opens the file with the passphrase from preferences; a wrong passphrase or missing
            // file is only logged, leaving database null.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile,passphrase,null);
        } catch (Exception e){
            Log.e("clinicaltreatment","Database Helper Constructor: " + e.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the shared helper on first use; the first caller's context is kept for the life of
     * the instance and contexts passed later are ignored.
     */
    public static PakBrandDatabaseHelper getInstance(Context context) {
        // Instantiate a Singleton
        if (instance == null)
            instance = new PakBrandDatabaseHelper(context);
        return instance;
    }


    /**
     * Binds folderId as a parameter; returns null when no row matches, otherwise a Choice with id
     * and title taken from the first row.
     */
    public Choice getFolderById(String folderId){
        Choice choice = null;
        String sqlQuery = "SELECT * FROM pharma_folders WHERE id = ?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlQuery, new String[]{folderId});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                choice = new Choice();


                choice.id =cursor.getString(cursor.getColumnIndex("id"));
                choice.text =cursor.getString(cursor.getColumnIndex("title"));

            }
        } catch (Exception e){
            Log.e("clinicaltreatment","GetDrugById: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return choice;
    }

    /**
     * Returns null when the brand id is absent or its CompanyId has no pak_companies row, since
     * the INNER JOIN drops such brands. Filling one Exam costs three queries of its own plus one
     * getFolderById per ingredient.
     */
    public Exam getBrandById(int brandId){
        Exam exam = null;
        String sqlQuery = "SELECT pak_brands.BrandId, pak_brands.BrandName, pak_companies.CompanyName FROM pak_brands "
                + " INNER JOIN pak_companies ON pak_companies.CompanyId = pak_brands.CompanyId "
                + " WHERE pak_brands.BrandId = " + brandId;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlQuery, null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                exam = new Exam();
                exam.id = cursor.getInt(cursor.getColumnIndex("BrandId"));
                exam.title = cursor.getString(cursor.getColumnIndex("BrandName"));
                exam.companyName = cursor.getString(cursor.getColumnIndex("CompanyName"));
                exam.items = listBrandItems(exam.id);
                exam.ingredients = listIncludedDrugs(exam.id);
            }
        } catch (Exception e){
            Log.e("clinicaltreatment","GetBrandById: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exam;
    }

    /**
     * Concatenates each distinct dosage form as " form |" and then cuts the last character; e.g.
     * rows Tablet then Syrup give " Tablet | Syrup " with a leading and trailing space. A brand
     * with no items yields the empty string.
     */
    public String getDosageForms(int brandId){
        String dosageForms = "";
        String sqlQuery = "SELECT DosageForm"
                + " FROM pak_Items"
                + " WHERE BrandId = " + brandId
                + " GROUP BY DosageForm";
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(sqlQuery, null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    dosageForms += " " + cursor.getString(cursor.getColumnIndex("DosageForm")) + " |";
                    cursor.moveToNext();
                }
                dosageForms = dosageForms.substring(0,dosageForms.length() -1);
            }
        } catch (Exception e){
            Log.e("clinicaltreatment","BrandFormsById: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dosageForms;
    }

    /**
     * Lists each pack of the brand with its retail price, sorted by dosage form. Items without a
     * pak_ItemPrice row are dropped by the INNER JOIN, and an item with several price rows appears
     * once per row. The list is never replaced, so the result is empty rather than null when
     * nothing matches.
     */
    public ArrayList<BrandItem> listBrandItems(int brandID){
        ArrayList<BrandItem> brandItemList = new ArrayList<>();
        String sqlQuery = "SELECT pak_Items.ItemId, pak_Items.BrandId, pak_Items.BrandExtension, pak_Items.DosageForm, pak_Items.DosageFormExtension, pak_Items.PackSize, pak_Items.Strength, pak_ItemPrice.RetailPrice"
                + " FROM pak_Items"
                + " INNER JOIN pak_ItemPrice ON pak_Items.ItemId = pak_ItemPrice.ItemId"
                + " WHERE pak_Items.BrandId = " + brandID
                + " ORDER BY pak_Items.DosageForm ASC";
        Cursor cursor = null;

        try{
            cursor = database.rawQuery(sqlQuery, null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();

                while(!cursor.isAfterLast()){
                    BrandItem brandItem = new BrandItem();
                    brandItem.itemId = cursor.getInt(cursor.getColumnIndex("ItemId"));
                    brandItem.brandId = cursor.getInt(cursor.getColumnIndex("BrandId"));
                    brandItem.brandExtension = cursor.getString(cursor.getColumnIndex("BrandExtension"));
                    brandItem.dosageForm = cursor.getString(cursor.getColumnIndex("DosageForm"));
                    brandItem.dosageFormExtension = cursor.getString(cursor.getColumnIndex("DosageFormExtension"));
                    brandItem.packSize = cursor.getString(cursor.getColumnIndex("PackSize"));
                    brandItem.strength = cursor.getString(cursor.getColumnIndex("Strength"));
                    brandItem.retailPrice = cursor.getString(cursor.getColumnIndex("RetailPrice"));

                    brandItemList.add(brandItem);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e){
            Log.e("clinicaltreatment","ListBrandItems: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return brandItemList;
    }

    /**
     * Splits the Ingredients column on runs of whitespace and resolves each id through
     * getFolderById, so "12 30" gives two lookups in that order. Returns null when the brand row
     * is missing; an entry is null for an id with no folder row; a null Ingredients value throws
     * after the list is created, so an empty list comes back.
     */
    public ArrayList<Choice> listIncludedDrugs(int brandID){
        String sqlQuery = "SELECT Ingredients FROM pak_brands WHERE BrandId = " + brandID;
        ArrayList<Choice> includedDrugsList = null;
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(sqlQuery, null);
            if(cursor.getCount() > 0){
                includedDrugsList = new ArrayList<>();
                cursor.moveToFirst();
                String[] drugIds = cursor.getString(cursor.getColumnIndex("Ingredients")).split("\\s+");
                for (int i = 0; i < drugIds.length; i++){
                    includedDrugsList.add(getFolderById(drugIds[i].trim()));
                }
            }
        } catch (Exception e){
            Log.e("clinicaltreatment","ListIncludedDrugs: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return includedDrugsList;
    }

    /**
     * Requires the Ingredients column to equal the id exactly and IngredientsCount to be 1, so
     * multi-ingredient brands are left to listMultiIngredientBrands. Unlike listBrandItems,
     * returns null when no row matches.
     */
    public ArrayList<Exam> listSingleIngredientBrands(String ingredientID){
        ArrayList<Exam> brandList = new ArrayList<>();
        String sqlQuery = "SELECT pak_brands.BrandId, pak_brands.BrandName, pak_brands.IngredientsCount, pak_companies.CompanyName" +
                " FROM pak_brands" +
                " INNER JOIN pak_companies ON pak_companies.CompanyId = pak_brands.CompanyId " +
                " WHERE pak_brands.Ingredients = ? AND pak_brands.IngredientsCount = 1" +
                " ORDER BY pak_brands.BrandName";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlQuery, new String[]{ingredientID});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Exam brand = new Exam();
                    brand.id = cursor.getInt(cursor.getColumnIndex("BrandId"));
                    brand.title = cursor.getString(cursor.getColumnIndex("BrandName"));
                    brand.companyName = cursor.getString(cursor.getColumnIndex("CompanyName"));
                    brand.dosageForms = getDosageForms(brand.id);
                    brandList.add(brand);
                    cursor.moveToNext();
                }
            } else {
                brandList = null;
            }

        } catch (Exception e){
            Log.e("clinicaltreatment","ListBrandByDrugID: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return brandList;
    }

    /**
     * Matching is by whole id among the whitespace-separated Ingredients, so an id of 1 does not
     * match "12 30". A % or _ inside the id acts as a LIKE wildcard. Returns null when nothing
     * matches.
     */
    public ArrayList<Exam> listMultiIngredientBrands(String ingredientID){
        ArrayList<Exam> brandList = new ArrayList<>();
        String sqlQuery = "SELECT pak_brands.BrandId, pak_brands.BrandName, pak_brands.IngredientsCount, pak_companies.CompanyName"
                + " FROM pak_brands"
                + " INNER JOIN pak_companies ON pak_companies.CompanyId = pak_brands.CompanyId "
                + " WHERE (pak_brands.Ingredients LIKE ?"
                + " OR pak_brands.Ingredients LIKE ?"
                + " OR pak_brands.Ingredients LIKE ?)"
                + " AND pak_brands.IngredientsCount > 1"
                + " ORDER BY pak_brands.BrandName";

        Cursor cursor = null;
        try {
            // The three patterns match the id as first, middle and last space-separated token;
            // e.g. id 12 gives "12 %", "% 12 %" and "% 12". A brand whose whole Ingredients value
            // is just the id matches none of them and is also excluded by IngredientsCount > 1.
            cursor = database.rawQuery(sqlQuery, new String[]{
                    ingredientID + " %", "% " + ingredientID + " %", "% " + ingredientID});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Exam brand = new Exam();
                    brand.id = cursor.getInt(cursor.getColumnIndex("BrandId"));
                    brand.title = cursor.getString(cursor.getColumnIndex("BrandName"));
                    brand.companyName = cursor.getString(cursor.getColumnIndex("CompanyName"));
                    brand.dosageForms = getDosageForms(brand.id);
                    brandList.add(brand);
                    cursor.moveToNext();
                }
            } else {
                brandList = null;
            }

        } catch (Exception e){
            Log.e("clinicaltreatment","ListBrandByDrugID: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return brandList;
    }

    /**
     * Builds prefix, suffix and substring patterns from brandName; because the conditions are ORed
     * in one WHERE clause, a brand matched by several patterns still appears once. Returns null
     * when nothing matches.
     */
    public ArrayList<Exam> searchBrandsByName(String brandName){
        ArrayList<Exam> brandList = new ArrayList<>();
        String sqlQuery = "SELECT pak_brands.BrandId, pak_brands.BrandName, pak_companies.CompanyName"
                + " FROM pak_brands"
                + " INNER JOIN pak_companies ON pak_companies.CompanyId = pak_brands.CompanyId "
                + " WHERE pak_brands.BrandName LIKE ?"
                + " OR pak_brands.BrandName LIKE ?"
                + " OR pak_brands.BrandName LIKE ?"
                + " ORDER BY BrandName";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlQuery, new String[]{
                    brandName + "%", "%" + brandName, "%" + brandName + "%"});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Exam brand = new Exam();
                    brand.id = cursor.getInt(cursor.getColumnIndex("BrandId"));
                    brand.title = cursor.getString(cursor.getColumnIndex("BrandName"));
                    brand.companyName = cursor.getString(cursor.getColumnIndex("CompanyName"));
                    brand.dosageForms = getDosageForms(brand.id);
                    brandList.add(brand);
                    cursor.moveToNext();
                }
            } else {
                brandList = null;
            }

        } catch (Exception e){
            Log.e("clinicaltreatment","ListBrandByDrugID: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return brandList;
    }


    /**
     * Uses the same three-pattern title search as searchBrandsByName but keeps only folders with
     * type = 1, sorted by title; returns null when nothing matches.
     */
    public ArrayList<Choice> searchFoldersByTitle(String searchText) {
        ArrayList<Choice> choices = new ArrayList<>();
        String sqlQuery = "SELECT * FROM pharma_folders WHERE (title LIKE ?"
                + " OR title LIKE ?"
                + " OR title LIKE ?) AND type = 1 ORDER BY title ASC ";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlQuery, new String[]{
                    searchText + "%", "%" + searchText + "%", "%" + searchText});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    Choice folder = new Choice();


                    folder.id =cursor.getString(cursor.getColumnIndex("id"));
                    folder.text =cursor.getString(cursor.getColumnIndex("title"));


                    choices.add(folder);
                    cursor.moveToNext();
                }
            } else {
                choices = null;
            }
        } catch (Exception e){
            Log.e("clinicaltreatment","ListPakDrugs: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return choices;
    }




}
