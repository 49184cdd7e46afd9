/*
 * Stores a single one-way boolean flag in a private preferences file. setSendMailed sets it to
 * true, and isSendMail reads it, returning false until it has been set once.
 */
package com.jalnotia.englishlistening.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesControl {
    public static final String PREFS_NAME = "com.jalnotia.enlishreading";

    private static final String IS_SAVE_MAIL = "IsSaveMail";

    public static void setSendMailed (Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_SAVE_MAIL, true);
        // commit writes to disk synchronously, so a read made right after this call already sees
        // true.
        editor.commit();
    }

    public static boolean isSendMail(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_SAVE_MAIL, false);
    }
}
