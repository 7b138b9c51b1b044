/*
 * Holds one week's pregnancy row, built from a database cursor or rebuilt from a Parcel so it can
 * travel between screens. The four text fields are read by column name from a cursor already
 * positioned on the row.
 */
package net.cybelia.baby.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class PregnancyData implements Parcelable {

	private String mMainPoint;
	private String mBabyChanged;
	private String mMotherChanged;
	private String mRequiredReading;

	public PregnancyData(Cursor cursor) {
		mMainPoint = cursor.getString(cursor.getColumnIndex("main_point"));
		mBabyChanged = cursor.getString(cursor.getColumnIndex("baby_changed"));
		mMotherChanged = cursor.getString(cursor.getColumnIndex("mother_changed"));
		mRequiredReading = cursor.getString(cursor.getColumnIndex("required_reading"));
	}

	/**
	 * Must read the strings in the same order writeToParcel writes them; changing the order on
	 * either side mixes up the fields.
	 */
	private PregnancyData(Parcel in) {
		mMainPoint = in.readString();
		mBabyChanged = in.readString();
		mMotherChanged = in.readString();
		mRequiredReading = in.readString();
	}

	public String getMainPoint() {
		return mMainPoint;
	}

	public String getBabyChanged() {
		return mBabyChanged;
	}

	public String getMotherChanged() {
		return mMotherChanged;
	}

	public String getRequiredReading() {
		return mRequiredReading;
	}

	@Override
	public int describeContents() {
		// No file descriptors are carried, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mMainPoint);
		dest.writeString(mBabyChanged);
		dest.writeString(mMotherChanged);
		dest.writeString(mRequiredReading);
	}

	/**
	 * Android looks up this field by name to rebuild instances from a Parcel.
	 */
	public static final Creator<PregnancyData> CREATOR = new Creator<PregnancyData>() {
		@Override
		public PregnancyData createFromParcel(Parcel in) {
			return new PregnancyData(in);
		}

		@Override
		public PregnancyData[] newArray(int size) {
			return new PregnancyData[size];
		}
	};
}
