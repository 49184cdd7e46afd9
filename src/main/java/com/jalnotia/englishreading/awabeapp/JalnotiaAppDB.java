/*
 * Finds the app database on external storage and reads the app list from it. The constructor fixes
 * filePath once: it prefers the file named by R.string.sdcard_jalnotia_db_new, falls back to
 * SDCARD_JALNOTIA_DB_OLD, and leaves null when neither exists. getListApp opens the file, picks
 * rows and text columns by device language, and drops this app's own entry. It returns apps not
 * installed first, then installed ones, and opens and closes its own connection on each call.
 */
package com.jalnotia.englishreading.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.UtilStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Local database, copy from assets of app and get data from it
 */
public class JalnotiaAppDB {
    protected SQLiteDatabase sqlLiteDB = null;

    protected Context context;

    protected String filePath;

    public JalnotiaAppDB(Context context) {
        this.context = context;
        // Requires 5 * 1024 * 1024 = 5,242,880 bytes free in the chosen folder; with no such
        // folder, filePath stays null and getListApp returns an empty list.
        File buildFolder = UtilStorage.getStorageDirByMinFreeSpace(context, DefJalnotiaApp.SDCARD_FOLDER, 5 * 1024 * 1024, true);
        if (buildFolder == null) {
            filePath = null;
        } else {
            File checkFile = new File(buildFolder, context.getString(R.string.sdcard_jalnotia_db_new));

            if (!checkFile.exists()) {
                // Fallback to the older file name when the current one is missing.
                File checkFileV10 = new File(buildFolder, DefJalnotiaApp.SDCARD_JALNOTIA_DB_OLD);
                if (!checkFileV10.exists()) {
                    filePath = null;
                } else {
                    filePath = checkFileV10.getAbsolutePath();
                }
            } else {
                filePath = checkFile.getAbsolutePath();
            }
        }
    }

    /**
     * Open database
     *
     * @return SQLiteDatabase
     */
    private SQLiteDatabase getWritableDatabase() {
        // Never throws: no path, a missing file, an exception from exists, or a failed open all
        // return null, which callers must check.
        SQLiteDatabase sqlLiteDB = null;
        if (filePath == null) {
            return sqlLiteDB;
        }

        File checkFile = new File(filePath);
        try {
            if (!checkFile.exists()) {
                return sqlLiteDB;
            }
        } catch (Exception e) {
            return sqlLiteDB;
        }

        // Opening here and the query in getListApp both synchronize on the database-name resource
        // string.
        synchronized (context.getString(R.string.sdcard_jalnotia_db_new)) {
            try {
                // Without CREATE_IF_NECESSARY a missing file fails to open instead of being
                // created; NO_LOCALIZED_COLLATORS skips the locale table setup.
                sqlLiteDB = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                sqlLiteDB = null;
            }
        }
        return sqlLiteDB;
    }

    /**
     * @return get all Jalnotia App in db
     */
    public ArrayList<AppEntry> getListApp() {
        // Apps not installed go first and installed ones are appended after them, so each group
        // keeps the weight order.
        ArrayList<AppEntry> appList = new ArrayList<>();
        ArrayList<AppEntry> installedList = new ArrayList<>();

        SQLiteDatabase sqlLiteDB = getWritableDatabase();

        if (sqlLiteDB == null) {
            return appList;
        }

        // Vietnamese devices query every row; others only rows with is_global = '1'; both are
        // sorted by weight ascending.
        String sqlGetAllApp = String.format(Locale.ENGLISH, "SELECT * FROM app order by weight asc");
        String sqlGetGlobalApp = String.format(Locale.ENGLISH, "SELECT * FROM app WHERE is_global = '1' order by weight asc");

        synchronized (context.getString(R.string.sdcard_jalnotia_db_new)) {
            Cursor cursor = null;
            try {
                if (UtilLanguage.isVietnamese(context)) {
                    cursor = sqlLiteDB.rawQuery(sqlGetAllApp, null);
                } else {
                    cursor = sqlLiteDB.rawQuery(sqlGetGlobalApp, null);
                }

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AppEntry data = new AppEntry();

                        // Columns are looked up by name; a missing column makes a getter throw,
                        // and the catch then ends reading, keeping the rows already added.
                        data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        if (UtilLanguage.isVietnamese(context)) {
                            data.setName(cursor.getString(cursor.getColumnIndex("name_vi")));
                            data.setDes(cursor.getString(cursor.getColumnIndex("des_vi")));
                        } else {
                            data.setName(cursor.getString(cursor.getColumnIndex("name_en")));
                            data.setDes(cursor.getString(cursor.getColumnIndex("des_en")));
                        }
                        data.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                        // For example, icon "abc" gives Contants.URL_SERVER +
                        // "/data/app/otherapp/icon/abc.png".
                        String icon = DefJalnotiaApp.URL_ICON_APP + data.getIcon() + DefJalnotiaApp.TYPE_IMAGE_ICON_APP;
                        data.setLinkIcon(icon);
                        data.setStrpackage(cursor.getString(cursor.getColumnIndex("package")));
                        // Skips this app's own row: running as package p skips the row for p, and
                        // running as "ppro" skips both "ppro" and "p".
                        if (!context.getPackageName().equals(data.getStrpackage()) && !context.getPackageName().equals(data.getStrpackage() + "pro")) {
                            if (!UtilFunction.isAppInstall(context, data.getStrpackage())) {
                                appList.add(data);
                            } else {
                                installedList.add(data);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            // Closing happens inside the lock and after any read error, so the cursor and
            // connection are always released once opened.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
            try {
                sqlLiteDB.close();
            } catch (Exception e) {

            }
        }
        // The installed apps go after all the uninstalled ones.
        if (installedList.size() > 0) {
            appList.addAll(installedList);
        }
        return appList;
    }
}
