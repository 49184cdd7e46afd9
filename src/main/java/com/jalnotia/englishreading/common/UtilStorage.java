/*
 * Locates and prepares storage for the app's data files. It picks a writable root directory by
 * free space, searches several storage roots for an existing file of at least a given length, and
 * copies bundled assets onto disk. createCacheFile builds on getStorageDirByMinFreeSpace, which on
 * API level 29 and above hands off to getCommonDocumentDirPath. copyFileOrDir walks the asset tree
 * and passes each leaf to copyFile. Failures show up as a null result or an early return.
 */
package com.jalnotia.englishreading.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilStorage {
	private static final String TAG = UtilStorage.class.getCanonicalName();
	/**
	 * Default minimum length in bytes for getCacheFile; with 1, a zero-length file counts as
	 * missing and the search moves on to the next root.
	 */
	public static final int MIN_LENGTH_DEFAULT = 1;
	
	/**
	 * Returns a File for rootFolder/folder/fileName under the chosen storage root, creating only
	 * the directories and not the file itself. A null or empty folder puts the file directly in
	 * rootFolder. Null comes back when no root qualifies or the directories cannot be made.
	 */
	public static File createCacheFile(Context context, long minFreeSpace,
			String rootFolder, String folder, String fileName, boolean getFilesDir) {
		File rootFolderPath = getStorageDirByMinFreeSpace(context, rootFolder, minFreeSpace, getFilesDir);
		if (rootFolderPath == null) {
			return null;
		}
		if (folder != null && !folder.equals("")) {
			rootFolderPath = new File(rootFolderPath.getAbsolutePath() + File.separator + folder);
		}
		if (!rootFolderPath.exists()) {
			// Make it, if it doesn't exist
			if (!rootFolderPath.mkdirs()) {
				return null;
			}
		}

		return new File(rootFolderPath, fileName);
	}
	
	public static File getCacheFile(Context context, String folder, String fileName) {
		return getCacheFile(context, folder, fileName, MIN_LENGTH_DEFAULT);
	}

	public static File getCacheFile(Context context, String folder, String fileName, long minLength) {
		return getCacheFileByMin(context, folder, fileName, minLength);
	}

	/**
	 * Searches the roots in a fixed order and returns the first folder/fileName that exists with
	 * length >= minLength. For example, with minLength 1 a zero-byte copy on the first external
	 * volume is skipped, and a full copy under getFilesDir() is still found.
	 */
	public static File getCacheFileByMin(Context context, String folder, String fileName, long minLength) {
		if (context == null || folder == null || fileName == null) {
			return null;
		}

		// 1 Try to get the specific folder from all accessible storages.
		// (1) First, try to get the specific folder from all external storage volumes of the app.
		File[] initialDirs = context.getExternalFilesDirs(null);
		if (initialDirs != null) {
			for (File initialDir : initialDirs) {
				if (initialDir != null) {
					File specificFolderCacheFile = new File(initialDir.getAbsoluteFile() + File.separator + folder + File.separator + fileName);
					if (specificFolderCacheFile.exists() && specificFolderCacheFile.length() >= minLength) {
						return specificFolderCacheFile;
					}
				}
			}
		}

		// (2) Then try the external storage directories found by ExternalStorage.
		File[] externalDirs = ExternalStorage.getExternalFilesDirs();
		for (File rootPath : externalDirs) {
            if (rootPath != null) {
				File specificFolderCacheFile = new File(rootPath.getAbsoluteFile() + File.separator +
                        folder + File.separator + fileName);
                if (specificFolderCacheFile.exists() && specificFolderCacheFile.length() >= minLength) {
                    return specificFolderCacheFile;
                }
            }
        }

		// 2 Try to get the specific folder from storage volumes (external and internal memory) obtained by Environment.getExternalStorageDirectory().
		File rootPath = Environment.getExternalStorageDirectory();
		if (rootPath != null) {
			File specificFolderCacheFile = new File(rootPath.getAbsoluteFile() + File.separator + folder + File.separator + fileName);
			if (specificFolderCacheFile.exists() && specificFolderCacheFile.length() >= minLength) {
				return specificFolderCacheFile;
			}
		}



		// 3 Try to get the specific folder from private storage volumes (internal memory).
		rootPath = context.getFilesDir();
		if (rootPath != null) {
			File specificFolderCacheFile = new File(rootPath.getAbsoluteFile() + File.separator + folder + File.separator + fileName);
			if (specificFolderCacheFile.exists() && specificFolderCacheFile.length() >= minLength) {
				return specificFolderCacheFile;
			}
		}

		return null;
	}

	/**
	 * Chooses a root directory and returns root/folder, creating it if needed. On API level 29 and
	 * above, minFreeSpace and getFilesDir are ignored and the app's external files directory is
	 * used.
	 */
	public static File getStorageDirByMinFreeSpace(final Context context,
			final String folder, final long minFreeSpace, boolean getFilesDir) {
		if (context == null || folder == null) {
			return null;
		}

		if(Build.VERSION.SDK_INT >= 29) {
			return getCommonDocumentDirPath(context, folder);
		}

		File rootPath = null;
		// 1. Try to use external storage space, because it has larger space than internal storage space
		File[] initialDirs = context.getExternalFilesDirs(null);
		if (initialDirs != null) {
			// Each volume with enough space overwrites rootPath, so the last qualifying entry in
			// the array wins, not the first.
			for (File initialDir : initialDirs) {
				if (initialDir != null && initialDir.getFreeSpace() > minFreeSpace) {
					rootPath = initialDir;
				}
			}
		}

		// The primary external storage directory takes precedence when it has enough free space
		File externalStorageDir = Environment.getExternalStorageDirectory();
		if (externalStorageDir != null && externalStorageDir.getFreeSpace() > minFreeSpace) {
			rootPath = externalStorageDir;
		}

		// 2. Try to use the internal storage space, if no external storage space is usable
		if (rootPath == null) {
			// The private files directory is a candidate only when the caller passes getFilesDir
			// as true.
			if (getFilesDir) {
				File filesDir = context.getFilesDir();
				if (filesDir != null && filesDir.getFreeSpace() > minFreeSpace) {
					rootPath = filesDir;
				}
			}
		}

		if (rootPath != null) {
			File cacheFolderPath = new File(rootPath, folder);
			if (!cacheFolderPath.exists()) {
				// Make it, if it doesn't exist
				if (!cacheFolderPath.mkdirs()) {
					return null;
				}
			}
			return cacheFolderPath;
		} else {
			return null;
		}
	}

	/**
	 * Recursively copies the asset at path into tar_path and keeps the asset's relative path, so
	 * asset "data/a.db" with tar_path "/x" ends up as "/x/data/a.db". An empty listing is taken to
	 * mean path is a file, so a path with no assets under it also goes to copyFile.
	 */
	public static void copyFileOrDir(AssetManager mgr, final Context context,
			String path, String tar_path) {
		if(context == null || mgr == null || path == null || tar_path == null) {
			return;
		}

		String assets[];
		try {
			assets = mgr.list(path);
		} catch (IOException e) {
			return;
		}
		if (assets.length == 0) {
			copyFile(mgr, context, path, tar_path);
		} else {
			String fullPath = tar_path + "/" + path;
			File dir = new File(fullPath);
			// mkdir makes one level only. This works because each parent was created by the
			// enclosing call before it recursed, but tar_path itself must already exist.
			if (!dir.exists())
				dir.mkdir();
			for (String asset : assets) {
				copyFileOrDir(mgr, context, path + "/" + asset, tar_path);
			}
		}
	}

    /**
     * Streams one asset to outDir/fileName in 8 KiB chunks. An existing target is left untouched,
     * so a file already on disk is never replaced by the asset.
     */
    public static void copyFile(AssetManager mgr, Context context, String fileName, String outDir) {
		if(context == null || mgr == null || fileName == null || outDir == null) {
			return;
		}

		String fullName = outDir + "/" + fileName;
		File tempFile = new File(fullName);
        if (tempFile.exists()) {
            Log.d(TAG, fileName + " EXIST");
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = mgr.open(fileName);
                out = new FileOutputStream(tempFile);
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }

            if (in != null && out != null) {
                byte[] buffer = new byte[8 * 1024];
                int read;

                try {
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    // A truncated copy is not kept, so the next start copies the asset again.
                    tempFile.delete();
                }
            }

			// Each close has its own try, so a failure closing one stream does not skip closing
			// the other.
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Returns the external files dir plus subfolder, creating it if absent. Gives null when the
	 * context is null, external files storage is unavailable, or mkdirs fails.
	 */
	public static File getCommonDocumentDirPath(Context context, String subfolder) {
		if (context == null) {
			return null;
		}

		if (context.getExternalFilesDir(null) == null) {
			return null;
		}

		String fullPath= context.getExternalFilesDir(null) + "/" + subfolder;
		File directory = new File(fullPath);

		if(directory.exists()) {
			return directory;
		} else {
			if (directory.mkdirs()) {
				return directory;
			} else {
				return null;
			}
		}
	}
}
