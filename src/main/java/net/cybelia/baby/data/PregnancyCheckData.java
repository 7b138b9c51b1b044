/*
 * Holds one pregnancy_check row, read by column name from a cursor the caller has already moved
 * onto that row. The values are copied, so the cursor may move on afterwards.
 */
package net.cybelia.baby.data;

import android.database.Cursor;

public class PregnancyCheckData {

	private int mTimes;
	private int mWeek;
	private String mDescription;

	public PregnancyCheckData(Cursor cursor) {
		mTimes = cursor.getInt(cursor.getColumnIndex("times"));
		mWeek = cursor.getInt(cursor.getColumnIndex("week"));
		mDescription = cursor.getString(cursor.getColumnIndex("description"));
	}

	public int getTimes() {
		return mTimes;
	}

	public int getWeek() {
		return mWeek;
	}

	public String getDescription() {
		return mDescription;
	}
}
