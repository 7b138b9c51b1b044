/*
 * Reads and writes the app's settings in the private "config" preferences; each setter saves with
 * apply(), which writes to disk asynchronously. The once-a-day checks compare a stored day key
 * with today().
 */
package net.cybelia.baby.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Config {

	private SharedPreferences mPreferences;

	public Config(Context context) {
		mPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public long getLastMenstruationTime() {
		// Without a saved value this is the current time, so a first run shows week 0.
		return mPreferences.getLong("last_menstruation_time", System.currentTimeMillis());
	}

	public void setLastMenstruationTime(long time) {
		mPreferences.edit().putLong("last_menstruation_time", time).apply();
	}

	public boolean getAwardPointsForFirst() {
		return mPreferences.getBoolean("award_points_for_first", false);
	}

	public void setAwardPointsForFirst(boolean award) {
		mPreferences.edit().putBoolean("award_points_for_first", award).apply();
	}

	public boolean canAwardPointsForCheckIn() {
		// The default 0 never equals a real day key, so the first check-in on a fresh install is
		// allowed.
		return mPreferences.getInt("check_in_day", 0) != today();
	}

	public void setAwardPointsForCheckIn() {
		mPreferences.edit().putInt("check_in_day", today()).apply();
	}

	public boolean canAwardPointsForClickAds() {
		return mPreferences.getInt("click_ads_day", 0) != today();
	}

	public void setAwardPointsForClickAds() {
		mPreferences.edit().putInt("click_ads_day", today()).apply();
	}

	/** Without a saved one, the index of 100 in content_text_size_values. */
	public int getContentTextSizeIndex() {
		return mPreferences.getInt("content_text_size_index", 1);
	}

	public void setContentTextSizeIndex(int index) {
		mPreferences.edit().putInt("content_text_size_index", index).apply();
	}

	private static int today() {
		Calendar calendar = Calendar.getInstance();
		// Year times 1000 plus day of year. The day never exceeds 366, so each day gets a distinct
		// key; for example, day 45 of year Y gives Y*1000+45.
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}
}
