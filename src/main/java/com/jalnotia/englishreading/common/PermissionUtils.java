/*
 * Wraps runtime permission checks and requests for an activity. The check and request helpers
 * depend on the API level, and isGranted reads the result array passed to the activity's
 * permission callback.
 */
package com.jalnotia.englishreading.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

	public static boolean isPermissionGranted(Activity activity,
			String permission) {
		// Before API 23, permissions are granted at install, so the check always reports granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
		} else {
			return true;
		}
	}

	public static void requestPermission(Activity activity, int requestCode,
			final String... permissions) {
		// Below Jelly Bean no request is made, and no callback follows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityCompat.requestPermissions(activity, permissions,
					requestCode);
		}
	}

	/**
	 * Only the first result is checked. An empty array, from an interrupted request, counts as
	 * denied.
	 */
	public static boolean isGranted(int[] grantResults) {
		return grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
	}

}
