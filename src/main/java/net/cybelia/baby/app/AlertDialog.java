/*
 * Wraps the platform dialog builder so that each setter returns this Builder subclass and calls
 * chain without casting. Every method forwards to the matching platform setter.
 */
package net.cybelia.baby.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialog: button 1 is the cancel side, button 2 the action.
 */
public class AlertDialog {

	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Builder setDialogTitle(int resId) {
			setTitle(resId);
			return this;
		}

		public Builder setDialogMessage(String message) {
			setMessage(message);
			return this;
		}

		public Builder setButton1(int resId, DialogInterface.OnClickListener listener) {
			setNegativeButton(resId, listener);
			return this;
		}

		public Builder setButton2(int resId, DialogInterface.OnClickListener listener) {
			setPositiveButton(resId, listener);
			return this;
		}

		public Builder setDialogCancelable(boolean cancelable) {
			setCancelable(cancelable);
			return this;
		}
	}
}
