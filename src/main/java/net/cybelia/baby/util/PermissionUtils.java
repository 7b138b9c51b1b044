/*
 * Runtime-permission helpers. checkMorePermissions sorts a set of permissions into three cases:
 * all granted, some refused with a rationale due, or refused otherwise. It reports the case
 * through the callback. After a request, onRequestMorePermissionsResult repeats the same check,
 * reading the live grant state rather than any results array. The message builders name the
 * missing permission groups for a dialog, and openAppSetting opens this app's system settings
 * page. checkSelfPermission and requestPermissions exist from API 23, which canMakeSmores tests
 * for.
 */
package net.cybelia.baby.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.R;

public class PermissionUtils {

	public interface PermissionCheckCallBack {
		void onHasPermission();

		void onUserHasAlreadyTurnedDown(String... permission);

		/** Never asked, or denied with "don't ask again". */
		void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
	}

	public static boolean canMakeSmores() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static void checkMorePermissions(Activity activity, String[] permissions,
			PermissionCheckCallBack callBack) {
		List<String> denied = new ArrayList<String>();
		// True if any refused permission still wants a rationale, so a single such permission
		// picks the asking-again branch for all of them.
		boolean rationale = false;
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
				rationale |= activity.shouldShowRequestPermissionRationale(permission);
			}
		}
		String[] deniedPermissions = denied.toArray(new String[denied.size()]);
		if (denied.isEmpty()) {
			callBack.onHasPermission();
		} else if (rationale) {
			callBack.onUserHasAlreadyTurnedDown(deniedPermissions);
		} else {
			callBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedPermissions);
		}
	}

	public static void onRequestMorePermissionsResult(Activity activity,
			String[] permissions, PermissionCheckCallBack callBack) {
		checkMorePermissions(activity, permissions, callBack);
	}

	public static void requestMorePermissions(Activity activity, String[] permissions,
			int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static String getAllowAppPermissionMessage(Context context, String[] permissions) {
		return getPermissionMessage(context, R.string.allow_permission_message, permissions);
	}

	public static String getOpenAppPermissionMessage(Context context, String[] permissions) {
		return getPermissionMessage(context, R.string.open_permission_message, permissions);
	}

	/** Names the permissions' groups in words, each once; null when there is none to name. */
	private static String getPermissionMessage(Context context, int formatResId,
			String[] permissions) {
		List<String> names = new ArrayList<String>();
		for (String permission : permissions) {
			// Matched by suffix, so READ_ and WRITE_EXTERNAL_STORAGE both map to storage and count
			// once, and fine and coarse location both map to location; any other permission is
			// skipped.
			int resId = permission.endsWith("PHONE_STATE") ? R.string.permission_phone
					: permission.endsWith("EXTERNAL_STORAGE") ? R.string.permission_storage
					: permission.endsWith("LOCATION") ? R.string.permission_location : 0;
			if (resId != 0 && !names.contains(context.getString(resId))) {
				names.add(context.getString(resId));
			}
		}
		// Group names are joined with "、" in the order they are first met, then put into the
		// format string.
		return names.isEmpty() ? null
				: context.getString(formatResId, TextUtils.join("、", names));
	}

	public static void openAppSetting(Activity activity) {
		// The package URI points the settings screen at this app's own details page.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}
}
