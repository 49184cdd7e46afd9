package com.jalnotia.englishreading.common;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Roots of the external storages: the primary one and those listed in SECONDARY_STORAGE.
 */
public class ExternalStorage {

	/**
	 * Never null; an element may be null when the primary storage is not available.
	 */
	public static File[] getExternalFilesDirs() {
		ArrayList<File> dirs = new ArrayList<>();
		dirs.add(Environment.getExternalStorageDirectory());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(secondary)) {
			for (String path : secondary.split(File.pathSeparator)) {
				if (!TextUtils.isEmpty(path)) dirs.add(new File(path));
			}
		}
		return dirs.toArray(new File[0]);
	}
}
