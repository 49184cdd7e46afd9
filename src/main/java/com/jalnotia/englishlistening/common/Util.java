/*
 * Static helpers for the listening screens. They find the bundled database on storage, copy files,
 * format times and schedule two repeating alarms. They also turn a tap on a TextView into a word
 * or a sentence and send it to the translate helper. The tap path runs touchTranslate, then
 * getWordOrSentence, then getWordSingle or getWordSentence, which use isSpecialChar and
 * isEndSentence to find boundaries. The preference from ReferenceControl decides whether a word or
 * a sentence is picked.
 */
package com.jalnotia.englishlistening.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.englishlistening.controller.ReferenceControl;
import com.jalnotia.englishlistening.receiver.AlarmLearnLanguageReceiver;
import com.jalnotia.englishlistening.receiver.AlarmReceiver;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class Util {
	/**
	 * Word separators: whitespace, punctuation, symbols and digits. A tap on any of these yields
	 * an empty word.
	 */
	public static char[] specialChar = {' ', '\t', '\n', '`', '+', '\\', '[', ']', ';', ',', '"',
		'?', '?', '?', '?', '.', '/', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '_',
		'+', '|', '{', '}', ':', '\'', '<', '>', '?', '0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9' };
	/**
	 * Sentence boundaries. The character that ends a sentence is kept in the extracted sentence.
	 */
	public static char[] endSentenceChar ={'\t', '\n', ';', '.', '!', '?'};

	public static String getDatabaseCommunicatePath(Context context) {
		return getDatabasePath(context,getDatabaseCommunicateName());
	}
	/**
	 * Returns null when no storage directory with at least 5 MB free is found, or when
	 * data/<dbname> does not exist yet there. Callers must handle null before opening the
	 * database.
	 */
	public static String getDatabasePath(Context context, String dbname) {

		File dir = UtilStorage.getStorageDirByMinFreeSpace(context,
				".jalnotia.englishreadning", 1024 * 1024 * 5, true);
		if (dir == null) {
			return null;
		}

		File dbFile = new File(dir, "data" + File.separator
				+ dbname);
		if (!dbFile.exists()) {
			return null;
		}
		return dbFile.getAbsolutePath();
	}

	public static String getDatabaseCommunicateName() {
		return "english_reading.db";
	}

	/**
	 * Overwrites dst with the bytes of src in 8 KB chunks. It throws IOException when either file
	 * is null or src is missing, before any stream is opened.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (dst == null || src == null || !src.exists()) {
			throw new IOException("Old location does not exist when transferring "
					+ src + " to " + dst);
		}

		if (!dst.exists()) {
			dst.createNewFile();
		}
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(src));
		BufferedOutputStream out;
		// If the output stream cannot be opened, the already open input stream is closed before
		// the error is rethrown.
		try {
			out = new BufferedOutputStream(new FileOutputStream(dst, false));
		} catch (IOException e) {
			in.close();
			throw e;
		}
		byte[] buffer = new byte[8192];
		int len;
		try {

			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			throw new IOException("IOException when transferring " + src.getPath() + " to " + dst.getPath());
		} finally {
			// Both streams are closed on success and on failure, and any error while closing is
			// ignored.
			if (in != null) {
				try {
					in.close();
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Formats seconds as zero-padded mm:ss, for example 125 gives 02:05. Minutes are not capped at
	 * 59, so 3725 gives 62:05.
	 */
	public static String toMinuteString(int totalSecond) {
		return String.format("%02d", totalSecond / 60) + ":" + String.format("%02d", totalSecond % 60);
	}

	public static int getImageId(Context context, String imageName) {
		return context.getResources().getIdentifier(imageName, "drawable",
                context.getPackageName());
	}

	/**
	 * The alarm is cancelled first, so a repeat call replaces the previous schedule. The first
	 * alarm fires one full interval from now and then repeats with that same interval.
	 */
	public static void setAlarmLearnDaily(Context context, int timeIntervalDays) {

        Intent notifyIntent = new Intent(context,
                AlarmLearnLanguageReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                notifyIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // The day count is multiplied as a long so large intervals do not overflow.
        long startTimeAlarm = AlarmManager.INTERVAL_DAY;
        startTimeAlarm = startTimeAlarm * timeIntervalDays;

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + startTimeAlarm, startTimeAlarm, pendingIntent);

	}

    public static void setAlarmLearnWordFav(Context context){
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // 12 * 30 * 60 * 1000 is 21,600,000 ms, which is six hours. This is both the first delay
        // and the repeat interval.
        long startTimeAlarm = 12 * 30 * 60 * 1000;

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTimeAlarm, startTimeAlarm, pendingIntent);
    }

	/**
	 * Replaces any touch listener on tv. On finger-up, the character offset under the touch picks
	 * text from content, which must match the text shown in tv. Returning true consumes every
	 * touch event on the view.
	 */
	public static void touchTranslate(final Activity activity, final TextView tv, final String content) {
		tv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int offset = tv.getOffsetForPosition(event.getX(), event.getY());
					// The sentence preference defaults to false, so single-word mode is used until
					// the preference is set.
					boolean isTranslateWord = !ReferenceControl.isTranslateSentence(activity);
					String textTranslate = getWordOrSentence(content, offset, isTranslateWord).replace("? ", "");
					// A tap on a separator gives an empty string, and then nothing is translated.
					if (textTranslate.length()  >= 1) {
						UtilFunction.translate(activity, textTranslate, "en");
					}
				}
				return true;
			}
		});
	}

	/**
	 * Null text gives an empty string. The position is applied to the trimmed text.
	 */
	public static String getWordOrSentence(String text, int position, boolean isWord) {
		if (text == null) {
			return "";
		}
		text = text.trim();
		return  isWord ? getWordSingle(text, position) : getWordSentence(text, position);
	}

	/**
	 * Scans right from index to a separator or the last char, and left to a separator or 0.
	 * Example: "hello world" at 7 gives endIndex 10 and startIndex 6 (after the space at 5).
	 * Because 'd' at 10 is not special, endIndex becomes 11, giving "world". An index past the end
	 * is clamped to the last char.
	 */
	public static String getWordSingle(String text, int index) {
		String result = "";
		if (text.isEmpty()) {
			return result;
		}
		if (index >= text.length()) {
			index = text.length() - 1;
		}
		int endIndex = index;
		int startIndex = 0;
		for (; endIndex < text.length(); endIndex++) {
			if (isSpecialChar(text.charAt(endIndex)) || endIndex == text.length() - 1) {
				break;
			}
		}
		for (; index >= 0; index--) {
			if (isSpecialChar(text.charAt(index)) || index == 0) {
				// When the left scan stops on a separator, the word starts one past it. When it
				// reaches 0, or the separator is the tapped char itself, the start stays on it,
				// and the result is then empty or trimmed.
				startIndex = index > 0 && index < endIndex ? index + 1 : index;
				break;
			}
		}
		if (endIndex >= startIndex) {
			// substring excludes endIndex, so a word that runs to the end of the text needs
			// endIndex moved past its last char.
			if (text.length() - 1 == endIndex && !isSpecialChar(text.charAt(endIndex))) {
				endIndex = text.length();
			}
			result = text.substring(startIndex, endIndex).trim();
		}
		return result;
	}

	/**
	 * Works like getWordSingle but with sentence marks, and includes the closing mark. Example:
	 * "Hi. Go now." at 5 gives lastPos 10 and startPos 3, and the trimmed result is "Go now.".
	 */
	public static String getWordSentence(String text, int index) {
		String result = "";
		if (text.isEmpty()) {
			return result;
		}
		if (index >= text.length()) {
			index = text.length() - 1;
		}
		int lastPos = index;
		int startPos = 0;
		for (; lastPos < text.length(); lastPos++) {
			if (isEndSentence(text.charAt(lastPos)) || lastPos == text.length() - 1) {
				break;
			}
		}
		for (; index >= 0; index--) {
			if (isEndSentence(text.charAt(index)) || index == 0) {
				startPos = index > 0 && index < lastPos ? index + 1 : index;
				break;
			}
		}
		if (lastPos >= startPos) {
			result = text.substring(startPos, lastPos + 1).trim();
		}
		return result;
	}

	/**
	 * Linear scan over the array, which is small enough for a per-tap lookup.
	 */
	public static boolean isSpecialChar(char c) {
		for (char sc : specialChar) {
			if (c == sc) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEndSentence(char c) {
		for (char sc : endSentenceChar) {
			if (c == sc) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the device language code. For Taiwan and China the country is appended, as in
	 * "zh-TW". The old code "in" is mapped to "id", and any exception gives "en".
	 */
	public static String getLanguageCodeDevice() {
		String languageCode;
		try {
			languageCode = Locale.getDefault().getLanguage();
			String countryCode = Locale.getDefault().getCountry();
			if (countryCode.equalsIgnoreCase("TW") || countryCode.equalsIgnoreCase("CN")) {
				languageCode = languageCode + "-" + countryCode;
			}
		} catch (Exception e) {
			return "en";
		}
		return languageCode.equals("in") ? "id" : languageCode;
	}
}
