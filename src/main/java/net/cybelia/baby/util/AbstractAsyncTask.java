/*
 * Fixes the progress type to Void, so subclasses name only their parameter and result types.
 */
package net.cybelia.baby.util;

import android.os.AsyncTask;

public abstract class AbstractAsyncTask<Params, Result> extends
		AsyncTask<Params, Void, Result> {
}
