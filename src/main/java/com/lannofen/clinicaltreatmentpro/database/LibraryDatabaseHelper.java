/*
 * Opens a SQLCipher-encrypted drug library database and answers lookups of brands, ingredient
 * folders and per-brand dose lists. The constructor reads the passphrase and two other encrypted
 * preference values, stores those two in AppUtils statics, builds an AesCipher from them and opens
 * the database file directly. The query methods use that opened handle; the SQLiteOpenHelper
 * callbacks are empty. Each query maps rows into model objects, logs errors instead of throwing
 * them, and returns null when nothing matches or the failure comes before the first row.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.ContactInfo;
import com.lannofen.clinicaltreatmentpro.Models.NameOption;
import com.lannofen.clinicaltreatmentpro.Models.RecordData;
import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Set by the first getInstance call and never reset here, so only the context passed on that
	 * first call is kept.
	 */
	static private LibraryDatabaseHelper instance = null;
	Context context = null;
	AppPreferences2 prefs = null;
	SQLiteDatabase database = null;
	AesCipher cipher = null;
	/**
	 * Static, so each newly constructed helper overwrites it with the value read from preferences.
	 */
	public static String dbPassword;

	public static LibraryDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LibraryDatabaseHelper(context);
		}
		return instance;
	}

	public LibraryDatabaseHelper(Context context) {
		// Passes the name and schema version 20 to SQLiteOpenHelper, but onCreate and onUpgrade do
		// nothing. The tables the queries read must therefore already exist in the file.
		super(context, "libraryind.db", null, 20);
		this.context = context;

		prefs = new AppPreferences2(context);
		dbPassword = prefs.getEncryptedString(AppPreferences2.dbPassphraseKey);
		AppUtils.cachedValue = prefs.getEncryptedString(AppPreferences2.encKey);
		AppUtils.pendingValue = prefs.getEncryptedString(AppPreferences2.encIv);
		// The two values just stored in AppUtils become the cipher's inputs, with a new 16-byte
		// array as the third argument.
		cipher = AesCipher.create(AppUtils.cachedValue, AppUtils.pendingValue, new byte[16]);

		File databaseFile = context.getDatabasePath("libraryind.db");
		try {
			// If opening fails, the error is only logged and database stays null. Every later
			// query then hits a NullPointerException inside its try block, logs it and returns
			// null.
			database = SQLiteDatabase.openOrCreateDatabase(databaseFile, dbPassword, null);
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "Database Helper Constructor: " + ex.toString());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Puts a space before each entry and " |" after it, then drops the final "|". For example,
	 * ["A","B"] builds " A | B |" and returns " A | B ". An empty array makes substring(0, -1)
	 * throw, which is caught, so the result is "".
	 */
	public String formatDosageTypes(JSONArray array) {
		String result = "";
		try {
			for (int i = 0; i < array.length(); i++) {
				result = result + " " + array.getString(i) + " |";
			}
			result = result.substring(0, result.length() - 1);
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "GetForms: " + ex.toString());
		}
		return result;
	}

	public ArrayList<RecordData> findBrandsByIngredient(String ingredientId) {
		String sqlQuery = "SELECT * FROM pharma_brand WHERE ingredient = ? ORDER BY title ASC";

		ArrayList<RecordData> collection = null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sqlQuery, new String[] { ingredientId });
			// A query with no rows leaves collection null, so callers get null for both "no
			// results" and early failure.
			if (cursor.getCount() > 0) {
				collection = new ArrayList<RecordData>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					RecordData item = new RecordData();
					item.id = cursor.getString(cursor.getColumnIndex("_id"));
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					String ingredient_title_raw = cursor.getString(cursor.getColumnIndex("ingredient_title"));
					// Parentheses become square brackets, so "X (Y)" turns into "X [Y]". A NULL
					// ingredient_title, or a dosage_types value that is not a JSON array, throws
					// here. The catch then returns the list holding only the rows read before it.
					item.ingredientTitle = ingredient_title_raw.replace("(", "[").replace(")", "]");
					item.dosageForms = formatDosageTypes(new JSONArray(cursor.getString(cursor.getColumnIndex("dosage_types"))));
					item.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
					collection.add(item);
					cursor.moveToNext();
				}

			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "ListBrandsByIngredient: " + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return collection;
	}

	public ArrayList<RecordData> searchBrandsByIngredientList(String search_for) {
		String sqlQuery = "SELECT * FROM pharma_brand " +
				"WHERE ingredient_list LIKE ? OR ingredient_list LIKE ? OR ingredient_list LIKE ? " +
				"ORDER BY title ASC ";
		// Matches values that start with, end with or contain search_for. A row matching several
		// patterns is still returned once, and any % or _ in search_for acts as a LIKE wildcard.
		String[] queryArgs = new String[] { search_for + "%", "%" + search_for, "%" + search_for + "%" };

		ArrayList<RecordData> collection = null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sqlQuery, queryArgs);
			if (cursor.getCount() > 0) {
				collection = new ArrayList<RecordData>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					RecordData item = new RecordData();
					item.id = cursor.getString(cursor.getColumnIndex("_id"));
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					String ingredient_title_raw = cursor.getString(cursor.getColumnIndex("ingredient_title"));
					item.ingredientTitle = ingredient_title_raw.replace("(", "[").replace(")", "]");
					item.dosageForms = formatDosageTypes(new JSONArray(cursor.getString(cursor.getColumnIndex("dosage_types"))));
					item.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
					collection.add(item);
					cursor.moveToNext();
				}

			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "ListBrandsByIngredient: " + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return collection;
	}

	public ArrayList<RecordData> searchBrandsByTitle(String search_for) {
		String sqlQuery = "SELECT * FROM pharma_brand " +
				"WHERE title LIKE ? OR title LIKE ? OR title LIKE ? " +
				"ORDER BY title ASC ";
		// Same matching as searchBrandsByIngredientList, applied to title instead of
		// ingredient_list.
		String[] queryArgs = new String[] { search_for + "%", "%" + search_for, "%" + search_for + "%" };

		ArrayList<RecordData> collection = null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sqlQuery, queryArgs);
			if (cursor.getCount() > 0) {
				collection = new ArrayList<RecordData>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					RecordData item = new RecordData();
					item.id = cursor.getString(cursor.getColumnIndex("_id"));
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					String ingredient_title_raw = cursor.getString(cursor.getColumnIndex("ingredient_title"));
					item.ingredientTitle = ingredient_title_raw.replace("(", "[").replace(")", "]");
					item.dosageForms = formatDosageTypes(new JSONArray(cursor.getString(cursor.getColumnIndex("dosage_types"))));
					item.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
					collection.add(item);
					cursor.moveToNext();
				}

			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "ListBrandsByIngredient: " + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return collection;
	}

	public ArrayList<NameOption> searchIndiaDrugsByName(String name) {
		// Limited to pharma_folders rows with type 1. The code is read from the "id" column, not
		// the "_id" used for pharma_brand.
		String sqlQuery = "SELECt * FROM pharma_folders WHERE (title LIKE ? OR title LIKE ? OR title LIKE ?) AND type = 1 ORDER BY title ASC";
		String[] queryArgs = new String[] { name + "%", "%" + name, "%" + name + "%" };

		ArrayList<NameOption> collection = null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sqlQuery, queryArgs);
			if (cursor.getCount() > 0) {
				collection = new ArrayList<NameOption>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					NameOption item = new NameOption();
					item.code = cursor.getString(cursor.getColumnIndex("id"));

					String title = cursor.getString(cursor.getColumnIndex("title"));
					item.label = title.replace("(", "[").replace(")", "]");

					collection.add(item);
					cursor.moveToNext();
				}

			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "ListIndiaDrugsByName: " + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return collection;
	}

	public ArrayList<ContactInfo> getBrandDoses(String brandId) {
		String sqlQuery = "SELECT * FROM pharma_brand WHERE _id = ?";

		ArrayList<ContactInfo> collection = null;
		Cursor cursor = null;
		String buffer = null;
		try {
			JSONArray jsonBuffer = null;
			// Only the first matching row is read; the loop below walks the JSON array in
			// body_encrypt, not the cursor.
			cursor = database.rawQuery(sqlQuery, new String[] { brandId });
			if (cursor.getCount() > 0) {
				collection = new ArrayList<ContactInfo>();
				cursor.moveToFirst();
				buffer = cursor.getString(cursor.getColumnIndex("body_encrypt"));
				jsonBuffer = new JSONArray(buffer);
				// Each element must carry dose, dose_type and quantity. A missing key throws a
				// JSONException, leaving the list with only the elements already added.
				for (int i = 0; i < jsonBuffer.length(); i++) {
					JSONObject item = jsonBuffer.getJSONObject(i);
					ContactInfo newItem = new ContactInfo();
					newItem.dose = item.getString("dose");
					newItem.doseType = item.getString("dose_type");
					newItem.quantity = item.getString("quantity");
					if (item.has("price")) {
						// The price is the "value" field of a nested object, so
						// {"price":{"value":"12"}} gives "12".
						newItem.price = item.getJSONObject("price").getString("value");
					}
					else {
						// Entries without a price object get "0", so price is never null.
						newItem.price = "0";
					}
					collection.add(newItem);
				}
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "ListBrandItems: " + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return collection;
	}
}
