/*
 * Reads the app's reference content from an SQLCipher database file named calc_v4.db and stores
 * bookmarks in it. The one shared instance comes from getInstance, whose constructor fetches the
 * passphrase from AppPreferences2 and opens the file itself, so onCreate and onUpgrade are not
 * reached through this code. Every data method catches and logs any exception and returns null,
 * false or -1 instead of throwing. Those that read close their cursor in finally, and list methods
 * return null rather than an empty list when no rows match.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.Answer;
import com.lannofen.clinicaltreatmentpro.Models.Guideline;
import com.lannofen.clinicaltreatmentpro.Models.Option;
import com.lannofen.clinicaltreatmentpro.Models.Progress;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CalculatorDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Holds the single instance created by getInstance; nothing here resets it, so the Context
	 * passed first is the one kept.
	 */
	static CalculatorDatabaseHelper instance;

	// default passphrase, replaced by the stored one when the database is opened
	public static String key = "YOUR_DB_PASSPHRASE";
	/**
	 * Opened in the constructor and stays null if opening fails; then each method below hits a
	 * NullPointerException inside its try and returns its fallback value.
	 */
	SQLiteDatabase database;
	AppPreferences2 prefs;
	Context context;
	public CalculatorDatabaseHelper(Context context) {
		// Version 4 is passed to the superclass, but the database used here is opened directly
		// below rather than through getWritableDatabase.
		super(context, "calc_v4.db", null,
				4);
		this.context = context;
		prefs= new AppPreferences2(context);
		File dbFile = context.getDatabasePath("calc_v4.db");
		try{
			// The passphrase must be read before the open on the next line; a failure in either
			// step is only logged, leaving database null.
			key= prefs.getEncryptedString(AppPreferences2.dbPassphraseKey);
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, key, null);
		}catch(Exception ex){
			Log.e("clinicaltreatment", "Database Helper Constructor: "+ex.toString());
		}
	}

	public static CalculatorDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Native SQLCipher libraries are loaded before the first construction because the
			// constructor opens the database straight away.
			SQLiteDatabase.loadLibs(context);
			instance = new CalculatorDatabaseHelper(context);
		}
		return instance;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// no create
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// no upgrades available
	}
	// inserts bookmarks
	public long addBookmark(Answer answer) {
		// Starts at -1 so a caught exception returns the same value that insert gives on failure.
		long id = -1;
		ContentValues values = new ContentValues();
		try {
			values.put("document_id", answer.id);
			values.put("name", answer.text);

			id = database.insert("bookmarks", null, values);
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		}
		return id;

	}

	// db version
	public Progress getDbVersion() {
		// Only the first row of dbversion is read; an empty table or an error leaves this null.
		Progress dbVersion = null;
		Cursor c = null;
		try {

			c = database.rawQuery("SELECT * FROM dbversion",
					null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				Progress version = new Progress();
				version.id = c.getInt(c.getColumnIndex("_id"));
				version.version = c.getInt(c.getColumnIndex("version"));
				version.updated = c.getString(c.getColumnIndex("updated"));
				dbVersion = version;

			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", "DBVERSION: "+ex.toString());
		}finally {
			if (c != null)
				c.close();
		}
		return dbVersion;
	}
	// returns boolean if document is bookmarked
	public boolean isBookmarked(Answer answer) {
		boolean status = false;
		// Any number of matching rows counts as bookmarked, so duplicate bookmarks for one
		// document still yield true.
		String query = "SELECT * FROM bookmarks WHERE document_id = " + answer.id;
		Cursor c = null;
		try {

			c = database.rawQuery(query, null);
			if (c.getCount() > 0) {
				status = true;
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return status;
	}


	// get bookmarks
	public ArrayList<Answer> getBookmarks() {
		// Stays null when there are no bookmarks, so callers must check for null rather than an
		// empty list.
		ArrayList<Answer> all = null;
		Cursor c = null;
		try {

			// Sorted by the name column, which addBookmark fills from answer.text.
			c = database.rawQuery("SELECT * FROM bookmarks ORDER BY name ASC", null);
			if (c.getCount() > 0) {
				all = new ArrayList<Answer>();

				c.moveToFirst();
				// iterating bookmarks
				while (!c.isAfterLast()) {
					Answer answer = new Answer();
					answer.id = c.getInt(c.getColumnIndex("document_id"));
					answer.text = c.getString(c.getColumnIndex("name"));

					all.add(answer);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return all;
	}
	//get home index items
	public ArrayList<Option> getIndexItems() {
		ArrayList<Option> all = null;
		Cursor c = null;
		try {

			// Only rows with indextype_id 2 are listed, sorted by name.
			c = database.rawQuery("SELECT * FROM indexitem WHERE indextype_id = 2 ORDER BY name ASC",
					null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				all = new ArrayList<Option>();
				// iterating index items
				while (!c.isAfterLast()) {
					Option obj = new Option();
					obj.id = c.getInt(c.getColumnIndex("id"));
					obj.label = c.getString(c.getColumnIndex("name"));
					all.add(obj);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return all;
	}

	// get documents of chapter 11763
	public ArrayList<Answer> getDocuments() {
		ArrayList<Answer> all = null;
		Cursor c = null;
		try {

			c = database.rawQuery(
					"SELECT * FROM document WHERE chapter_id = 11763 ORDER BY title ASC",
					null);
			if (c.getCount() > 0) {
				all = new ArrayList<Answer>();

				c.moveToFirst();
				// iterating documents
				while (!c.isAfterLast()) {
					Answer answer = new Answer();
					answer.id = c.getInt(c.getColumnIndex("id"));
					// Every row here has chapter_id 11763 because of the WHERE clause.
					answer.chapterId = c.getInt(c.getColumnIndex("chapter_id"));
					answer.text = c.getString(c.getColumnIndex("title"));
					all.add(answer);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return all;
	}
	public ArrayList<Answer> getDocumentsByIndexItem(int index) {
		ArrayList<Answer> all = null;
		Cursor c = null;
		// Joining through indexitem_document links one index item to many documents; an item with
		// no linked documents yields null.
		String query= "select * from indexitem_document INNER JOIN document ON indexitem_document.document_id = document.id " +
				" where indexitem_id = " + index + " ORDER BY document.title ASC";
		try {

			c = database.rawQuery(query, null);
			if (c.getCount() > 0) {
				all = new ArrayList<Answer>();

				c.moveToFirst();
				// iterating documents
				while (!c.isAfterLast()) {
					Answer answer = new Answer();
					answer.id = c.getInt(c.getColumnIndex("id"));
					answer.chapterId = c.getInt(c.getColumnIndex("chapter_id"));
					answer.text = c.getString(c.getColumnIndex("title"));
					all.add(answer);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return all;
	}

	// get fields by document id
	public ArrayList<Guideline> getFieldsByDocument(int documentId) {
		ArrayList<Guideline> all = null;
		Cursor c = null;
		// Each row holds a field's content and label, ordered by viewfield.sequence.
		String query = "select field.content, viewfield.label from field "
				+" inner join viewfield on field.fieldtype_id = viewfield.fieldtype_id " +
				" where field.document_id = "+documentId+" and viewfield.view_id = 35031 " +
				" AND field.fieldtype_id NOT IN(94, 406, 244, 2578)  order by viewfield.sequence ASC";
		try {

			c = database.rawQuery(query, null);
			if (c.getCount() > 0) {
				all = new ArrayList<Guideline>();

				c.moveToFirst();
				// iterating fields
				while (!c.isAfterLast()) {
					Guideline guidelineField = new Guideline();
					guidelineField.content = c.getString(c.getColumnIndex("content"));
					guidelineField.label = c.getString(c.getColumnIndex("label"));

					all.add(guidelineField);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		} finally {
			if (c != null)
				c.close();
		}

		return all;
	}
	// get fields by a comma-separated list of document ids
	public ArrayList<Guideline> getFieldsByDocumentIds(String ids) {
		ArrayList<Guideline> all = null;
		Cursor c = null;
		// bind each id as a parameter instead of concatenating the list into the SQL
		String[] idArgs = ids == null ? new String[0] : ids.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int n = 0; n < idArgs.length; n++) {
			idArgs[n] = idArgs[n].trim();
			placeholders.append(n == 0 ? "?" : ", ?");
		}
		String query = "select * from field where document_id in ("+placeholders+")";
		try {

			c = database.rawQuery(query, idArgs);
			if (c.getCount() > 0) {
				all = new ArrayList<Guideline>();

				c.moveToFirst();
				// iterating fields
				while (!c.isAfterLast()) {
					Guideline field = new Guideline();
					// id takes the field type, not the field's own row id, and label is left
					// unset.
					field.id = c.getInt(c.getColumnIndex("fieldtype_id"));
					field.content = c.getString(c.getColumnIndex("content"));
					all.add(field);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e("clinicaltreatment", ex.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return all;
	}
}
