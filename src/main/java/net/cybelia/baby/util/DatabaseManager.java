/*
 * Keeps one manager per application context. importInitDatabase builds the file from assets, and
 * reads are wrapped in openDatabase, a query and closeDatabase. Queries return null while the
 * database is closed or missing, so callers treat that like an empty result.
 */
package net.cybelia.baby.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import net.cybelia.baby.data.PregnancyData;

/** The database, imported from tab-separated assets whose first line names the columns. */
public class DatabaseManager {

	private static final String DATABASE_NAME = "baby.db";

	private static DatabaseManager sInstance;

	private Context mContext;
	private SQLiteDatabase mDatabase;

	public static synchronized DatabaseManager getInstance(Context context) {
		// A different application context replaces the instance, so a new Application gets a fresh
		// manager.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new DatabaseManager();
			sInstance.mContext = context.getApplicationContext();
		}
		return sInstance;
	}

	public boolean needImportDatabase() {
		return !mContext.getDatabasePath(DATABASE_NAME).exists();
	}

	public boolean importInitDatabase() {
		File file = mContext.getDatabasePath(DATABASE_NAME);
		// Building into a .tmp file and renaming it last keeps needImportDatabase true until a
		// complete file exists; a leftover .tmp from a failed run is deleted first.
		File temp = new File(file.getPath() + ".tmp");
		file.getParentFile().mkdirs();
		temp.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
		try {
			db.execSQL("CREATE TABLE pregnancy_check (_id INTEGER PRIMARY KEY, times INTEGER, week INTEGER, description TEXT)");
			db.execSQL("CREATE TABLE pregnancy (_id INTEGER PRIMARY KEY, week INTEGER, main_point TEXT, baby_changed TEXT, mother_changed TEXT, required_reading TEXT)");
			importTable(db, "pregnancy_check");
			importTable(db, "pregnancy");
			db.close();
			// Returns false when the rename fails, which leaves the import to be tried again.
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			return false;
		}
	}

	private void importTable(SQLiteDatabase db, String table) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				mContext.getAssets().open(table + ".txt"), "UTF-8"));
		// Each later line is split on tabs and its fields are paired with these names by position.
		// A line with fewer fields than the header throws, and the whole import then returns
		// false.
		String[] columns = reader.readLine().split("\t");
		String line;
		while ((line = reader.readLine()) != null) {
			String[] fields = line.split("\t");
			ContentValues values = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				values.put(columns[i], fields[i]);
			}
			db.insertOrThrow(table, null, values);
		}
		reader.close();
	}

	public void openDatabase() {
		// The check comes first because openOrCreateDatabase would create an empty file, after
		// which needImportDatabase would report false with no tables present.
		if (!needImportDatabase()) {
			mDatabase = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
	}

	public void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	public Cursor getAllPregnancyCheck() {
		// The caller owns the returned cursor and must close it.
		return mDatabase == null ? null
				: mDatabase.rawQuery("SELECT * FROM pregnancy_check ORDER BY times", null);
	}

	public PregnancyData getPregnancy(int week) {
		if (mDatabase == null) {
			return null;
		}
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM pregnancy WHERE week = ?",
				new String[] { String.valueOf(week) });
		// Only the first row for the week is used; if there is none, the result is null.
		PregnancyData data = cursor.moveToFirst() ? new PregnancyData(cursor) : null;
		cursor.close();
		return data;
	}
}
