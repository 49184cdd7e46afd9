/*
 * Persists user settings as key-value pairs in the private preference file named by MY_REF. These
 * cover language, rating and pro flags, reminder sound and interval, an ad counter, translation
 * options, replay and video-UI switches, and a trial counter. Typed accessors either call
 * SharedPreferences directly or go through the public
 * putIntValue/getIntValue/putBoolValue/getBoolValue helpers, which accept any key and default to 0
 * or false. Every write except setProActive uses commit, which writes synchronously on the calling
 * thread. Every method needs a non-null context.
 */
package com.jalnotia.englishreading.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotia.englishreading.R;

/**
 * Static accessors over one SharedPreferences file in private mode. Each getter supplies its
 * own default when the key is absent.
 */
public class ReferenceControl {
	/**
	 * Name of the preference file; renaming it makes every stored setting read back as its
	 * default.
	 */
	private static final String MY_REF = "MY_REF";
	private static final String CODE_LANGUAGE = "CODE_LANGUAGE";
	private static final String LANGUAGE = "LANGUAGE";
	private static final String IS_RATED_APP = "IS_RATED_APP";
	private static final String IS_PRO_ACTIVE = "IS_PRO_ACTIVE";
	private static final String NUMBER_TRIAL_LIFE_SCIENCE = "NUMBER_TRIAL_LIFE_SCIENCE";


	// Reminder
	private static final String SOUND_WHEN_REMIND = "SOUND_WHEN_REMIND";
	private static final String INTERVAL_HALF_HOUR_REMIND = "INTERVAL_HALF_HOUR_REMIND";

	private static final String NUMBER_ADS_APP = "NUMBER_ADS_APP";
	private static final String IS_REPLAY = "IS_REPLAY";
	private static final String IS_VIDEO_UI = "IS_VIDEO_UI";





	// Translate

	private static final String INDEX_KEY_TRANSLATE = "INDEX_KEY_TRANSLATE";
	private static final String IS_TRANSLATE_SENTENCE = "IS_TRANSLATE_SENTENCE";
	private static final String IS_TRANSLATE_DICTIONARY = "IS_TRANSLATE_DICTIONARY";

	/**
	 * The code is stored under its own key, apart from the display language saved by setLanguage;
	 * nothing here keeps the two consistent.
	 */
	public static void setLanguageCode(Context context, String code) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedReference.edit();
		editor.putString(CODE_LANGUAGE, code);
		editor.commit();
	}

	public static String getLanguageCode(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		// Returns the empty string until a code has been saved.
		return sharedReference.getString(CODE_LANGUAGE, "");
	}

	public static void setLanguage(Context context, String language) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedReference.edit();
		editor.putString(LANGUAGE, language);
		editor.commit();
	}

	public static String getLanguage(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		// The fallback comes from app resources, resolved for the current configuration, and is
		// only used while no language has been saved.
		String defaultLanguage = context.getResources().getString(R.string.language_no_selected);
		return sharedReference.getString(LANGUAGE, defaultLanguage);
	}

	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed for
	 * putBoolean.
	 */
	public static void setRatedApp(Context context, Boolean isRated) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedReference.edit();
		editor.putBoolean(IS_RATED_APP, isRated);
		editor.commit();
	}

	public static Boolean isRatedApp(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		return sharedReference.getBoolean(IS_RATED_APP, false);
	}

	/**
	 * Goes through getIntValue, so an unset sound reads as 0.
	 */
	public static int getSoundRemind(Context context) {
		return getIntValue(context, SOUND_WHEN_REMIND);
	}

	public static void setSoundRemind(Context context, int soundRemind) {
		putIntValue(context, SOUND_WHEN_REMIND, soundRemind);
	}

	public static int getIntervalHalfHourReminder(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		// Defaults to 2 when unset, unlike the generic helpers' default of 0.
		return sharedReference.getInt(INTERVAL_HALF_HOUR_REMIND, 2);
	}

	public static void setIntervalHalfHourReminder(Context context, int interval) {
		putIntValue(context, INTERVAL_HALF_HOUR_REMIND, interval);
	}

	public static int getNumAdsApp(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		return sharedReference.getInt(NUMBER_ADS_APP, 0);
	}

	public static void setNumAdsApp(Context context, int numAdsApp) {
		putIntValue(context, NUMBER_ADS_APP, numAdsApp);
	}


	/**
	 * These generic helpers are shared by several typed accessors, and any caller can use them
	 * with its own key in the same file. A key written as an int and then read with getBoolValue,
	 * or the reverse, throws ClassCastException.
	 */
	public static int getIntValue(Context context, String keyRef) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		return sharedReference.getInt(keyRef, 0);
	}

	public static void putIntValue(Context context, String keyRef, int intValue) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedReference.edit();
		editor.putInt(keyRef, intValue);
		editor.commit();
	}

	public static void putBoolValue(Context context, String keyRef, boolean boolValue) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedReference.edit();
		editor.putBoolean(keyRef, boolValue);
		editor.commit();
	}

	public static boolean getBoolValue(Context context, String keyRef) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		return sharedReference.getBoolean(keyRef, false);
	}



	// ==========Translate and Replay=========

	public static boolean isTranslateSentence(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		// Sentence translation is on by default, while dictionary translation below defaults to
		// off.
		return sharedReference.getBoolean(IS_TRANSLATE_SENTENCE, true);
	}

	public static void setTranslateSentence(Context context, boolean isTranslateSentence) {
		putBoolValue(context, IS_TRANSLATE_SENTENCE, isTranslateSentence);
	}

	public static boolean isTranslateDict(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		return sharedReference.getBoolean(IS_TRANSLATE_DICTIONARY, false);
	}

	public static void setTranslateDict(Context context, boolean isTranslateDict) {
		putBoolValue(context, IS_TRANSLATE_DICTIONARY, isTranslateDict);
	}


	// ======================================


	public static boolean isReplay(Context context) {
		// Off until set, through getBoolValue's false default.
		return getBoolValue(context, IS_REPLAY);
	}

	public static void setReplay(Context context, boolean isReplay) {
		putBoolValue(context, IS_REPLAY, isReplay);
	}

	public static boolean isVideoUi(Context context) {
		return getBoolValue(context, IS_VIDEO_UI);
	}

	public static void setVideoUi(Context context, boolean isVideoUi) {
		putBoolValue(context, IS_VIDEO_UI, isVideoUi);
	}

	public static int getIndexKeyTranslate(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		return sharedReference.getInt(INDEX_KEY_TRANSLATE, 0);
	}

	public static void setIndexKeyTranslate(Context context, int indexKeyTranslate) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedReference.edit();
		editor.putInt(INDEX_KEY_TRANSLATE, indexKeyTranslate);
		editor.commit();
	}

	public static void setProActive(Context context, boolean isProActive) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_PRO_ACTIVE, isProActive);
		// apply makes the new value visible to reads in this process at once, but writes it to
		// disk later, so it can be lost if the process dies first.
		editor.apply();
	}

	public static boolean isProActive(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(IS_PRO_ACTIVE, false);
	}

	public static int getNumberTrialLifeScience(Context context) {
		SharedPreferences sharedReference = context.getSharedPreferences(MY_REF, Context.MODE_PRIVATE);
		// A never-written counter reads as 5; the setter stores whatever value it is given, with
		// no lower bound.
		return sharedReference.getInt(NUMBER_TRIAL_LIFE_SCIENCE, 5);
	}

	public static void setNumberTrialLifeScience(Context context, int numberTrialLifeScience) {
		putIntValue(context, NUMBER_TRIAL_LIFE_SCIENCE, numberTrialLifeScience);
	}
}
