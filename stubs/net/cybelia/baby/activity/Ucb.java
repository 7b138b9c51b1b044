package net.cybelia.baby.activity;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the runtime of a code packer that the activities call but these sources do not
 * hold: it has nothing to load, and back takes the screen back by finishing it.
 */
public class Ucb {

	public static void ln(Context context) {
	}

	public static void b(Activity activity, int type) {
		activity.finish();
	}
}
