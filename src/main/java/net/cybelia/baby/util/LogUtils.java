/*
 * Forwards info-level messages to Android's log under the given tag.
 */
package net.cybelia.baby.util;

import android.util.Log;

public class LogUtils {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
