/*
 * Shows text in a short toast; UtilFunction uses it for the notice that no translate app is
 * installed.
 */
package com.jalnotia.englishreading.common;

import android.content.Context;
import android.widget.Toast;

public class UtilMyToast {

	public static void showMyMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
