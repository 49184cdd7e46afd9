package com.jalnotia.englishreading.common;

import android.os.Environment;

import java.io.File;

/**
 * Roots of the external storages: the primary one.
 */
public class ExternalStorage {

	/**
	 * Never null; the element is null when the primary storage is not available.
	 */
	public static File[] getExternalFilesDirs() {
		return new File[]{Environment.getExternalStorageDirectory()};
	}
}
