/*
 * Keeps int and boolean settings in one private preferences file. Generic get and put helpers take
 * any key, and named wrappers cover the sentence-translation and replay switches. Missing keys
 * read as 0 or false.
 */
package com.jalnotia.englishlistening.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class ReferenceControl {
    private static final String IS_TRANSLATE_SENTENCE = "IS_TRANSLATE_SENTENCE";
    private static final String IS_REPLAY = "IS_REPLAY";
    /**
     * Name of the preferences file shared by every method here. It is separate from the file used
     * by SharedPreferencesControl.
     */
    private static final String MY_REF = "MY_REF";


    /** get value int */
    public static int getIntValue(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);

        // A key never written reads as 0.
        return pref.getInt(name, 0);
    }

    public static void putIntValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit is synchronous, so the value is on disk before this returns.
        editor.commit();
    }

    /* Bool */
    public static void putBoolValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolValue(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);

        // A missing key reads as false, so both switches start off.
        return pref.getBoolean(name, false);
    }

    /**
     * When this is true, tapped text is translated as a whole sentence, and otherwise as one word.
     */
    public static boolean isTranslateSentence(Context context) {
        return getBoolValue(context, IS_TRANSLATE_SENTENCE);
    }

    public static void setTranslateSentence(Context context, boolean value) {
        putBoolValue(context, IS_TRANSLATE_SENTENCE, value);
    }

    public static boolean isReplay(Context context) {
        return getBoolValue(context, IS_REPLAY);
    }

    public static void setReplay(Context context, boolean value) {
        putBoolValue(context, IS_REPLAY, value);
    }
}
