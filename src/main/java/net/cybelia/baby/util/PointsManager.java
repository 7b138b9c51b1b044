/*
 * Stores the points balance as a float in the private "points" preferences, reached through a
 * static instance.
 */
package net.cybelia.baby.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The points balance; the application hands over its context with init(). */
public class PointsManager {

	private static PointsManager sInstance;

	private SharedPreferences mPreferences;

	private PointsManager(Context context) {
		mPreferences = context.getSharedPreferences("points", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Each call replaces the instance; getInstance returns null until this has run.
		sInstance = new PointsManager(context);
	}

	public static PointsManager getInstance() {
		return sInstance;
	}

	public boolean awardPoints(int points) {
		// Reads the balance and writes the sum back with commit(), which saves synchronously and
		// returns whether it worked; for example, 5 plus 2 stores 7.
		return mPreferences.edit().putFloat("points", queryPoints() + points).commit();
	}

	public float queryPoints() {
		return mPreferences.getFloat("points", 0f);
	}
}
