/*
 * Holds the shared constants for the app list: the message ids that JalnotiaAppController switches
 * on, the result codes, the storage folder and old database file name, the icon URL parts and the
 * rating thresholds. appList is a static cache that the base activities fill in the background and
 * read when they choose what to show on finish.
 */
package com.jalnotia.englishreading.awabeapp;

import android.content.Context;

import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.controller.ReferenceControl;

import java.util.ArrayList;

/**
 * Declare const variables in table Jalnotia App
 */

public class DefJalnotiaApp {
    public static final int MESS_ID_GET_LIST_APP_JALNOTIA = 0;
    public static final int MESS_ID_HOME_COPY_JALNOTIA_APP_DB = 1;

    public static final int RST_CODE_OK = 200;
    public static final int RST_CODE_FAIL_SDCARD = 300;

    public static final int NUM_ADS_APP_TO_RATING = 3;
    public static final int NUM_ADS_APP_TO_RATING_MAX = 4;

    public static final String SDCARD_FOLDER = "com.jalnotia";
    public static final String SDCARD_JALNOTIA_DB_OLD = "jalnotia_app_v10.db";

    public static final String URL_ICON_APP = Contants.URL_SERVER + "/data/app/otherapp/icon/";

    public static final String TYPE_IMAGE_ICON_APP = ".png";

    /**
     * Starts empty; callers treat null or empty as not loaded yet and query the database again.
     */
    public static ArrayList<AppEntry> appList = new ArrayList<>();

    /**
     * Returns true when the app is already rated or the ads-app count is not exactly 4. For
     * example, a count of 3 skips (<= 3), 5 skips (> 4), and only 4 returns false.
     */
    public static Boolean isSkipRatingApp(Context context) {
        if (ReferenceControl.isRatedApp(context)) {
            return true;
        }
        //num app <= 3
        if (ReferenceControl.getNumAdsApp(context) <= NUM_ADS_APP_TO_RATING) {
            return true;
        }
        //num app > 4
        return ReferenceControl.getNumAdsApp(context) > NUM_ADS_APP_TO_RATING_MAX;

    }

}
