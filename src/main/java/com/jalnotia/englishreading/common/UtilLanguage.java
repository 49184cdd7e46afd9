/*
 * Keeps the app's language choice and applies it. The code and its display name are stored
 * together through ReferenceControl. An empty stored code means nothing has been chosen yet, and
 * reads then fall back to the device language if it is offered, else English. updateLanguage
 * pushes the result into a context's resources, so screens call it before inflating their layouts.
 */
package com.jalnotia.englishreading.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.controller.ReferenceControl;

import java.util.Locale;

/**
 * The languages the app offers (code and name in the language itself), stored in ReferenceControl.
 */
public class UtilLanguage {
	/**
	 * Parallel arrays: the same index gives a code and its name, and saveLanguage relies on that.
	 */
	private static final String[] LANGUAGE_CODES = {"en", "vi"};
	private static final String[] LANGUAGE_NAMES = {"English", "Tiếng Việt"};

	/**
	 * On first start store the device language if offered, else English.
	 */
	public static void setLanguageCode(Context context) {
		// An empty stored code means first start; a code that is already stored is kept.
		if (!ReferenceControl.getLanguageCode(context).equals("")) return;
		// getDeviceLanguageCode returns only offered codes, so the index is never -1 here; for
		// example, a French device gives "en" and index 0.
		int index = indexOf(getDeviceLanguageCode());
		saveLanguage(context, index);
	}

	public static String getLanguageCode(Context context) {
		String code = ReferenceControl.getLanguageCode(context);
		return code.equals("") ? getDeviceLanguageCode() : code;
	}

	public static String getLanguage(Context context) {
		return ReferenceControl.getLanguage(context);
	}

	public static boolean isVietnamese(Context context) {
		return getLanguageCode(context).equals("vi");
	}

	/**
	 * Applies the stored language to the resources of the context.
	 */
	public static void updateLanguage(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(new Locale(getLanguageCode(context)));
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Single choice dialog of the offered languages; the choice is stored, then callback.onClick(null).
	 */
	public static void chooseLanguage(final Activity activity, final View.OnClickListener callback, boolean isCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.common_choose_language);
		builder.setCancelable(isCancelable);
		// If the current code is not offered, the index is -1 and no item starts checked.
		builder.setSingleChoiceItems(LANGUAGE_NAMES, indexOf(getLanguageCode(activity)), (dialog, which) -> {
			saveLanguage(activity, which);
			dialog.dismiss();
			if (callback != null) callback.onClick(null);
		});
		builder.create().show();
	}

	private static void saveLanguage(Context context, int index) {
		ReferenceControl.setLanguageCode(context, LANGUAGE_CODES[index]);
		ReferenceControl.setLanguage(context, LANGUAGE_NAMES[index]);
	}

	private static String getDeviceLanguageCode() {
		String code = Locale.getDefault().getLanguage();
		return indexOf(code) >= 0 ? code : "en";
	}

	private static int indexOf(String code) {
		for (int i = 0; i < LANGUAGE_CODES.length; i++) {
			if (LANGUAGE_CODES[i].equals(code)) return i;
		}
		return -1;
	}
}
