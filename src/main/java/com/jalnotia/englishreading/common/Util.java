package com.jalnotia.englishreading.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.englishreading.DictionaryActivity;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.receiver.AlarmDailyReceiver;
import com.jalnotia.englishreading.receiver.AlarmReceiverLesson;
import com.jalnotia.englishreading.receiver.AlarmReceiverWord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	/**
	 * These characters bound a single word. Digits are included, so numbers split words.
	 */
	public static char[] specialChar = {' ', '\t', '\n', '`', '+', '\\', '[', ']', ';', ',', '"', '?', '?', '?', '?',
			'.', '/', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '_', '+', '|', '{', '}', ':', '\'', '<',
			'>', '?', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	/**
	 * A sentence is bounded by these characters.
	 */
	public static char[] endSentenceChar = {'\t', '\n', ';', '.', '!', '?'};

	/**
	 * Get path to file database
	 */
	public static String getDatabasePath(Context c, String fileName) {
		// A storage directory is used only if it has at least 5,242,880 bytes (5 MiB) free.
		File root = UtilStorage.getStorageDirByMinFreeSpace(c, "jalnotia.englishreadning", 5242880L, true);
		if (root == null) return null;
		File fullPath = new File(root, "data" + File.separator + fileName);
		// Returns null when the file is not there yet, so callers must handle null.
		if (!fullPath.exists()) {
			return null;
		}
		return fullPath.getAbsolutePath();
	}

	/**
	 * output file oldFile to newFile
	 */
	public static void copyFile(File oldFile, File newFile) throws IOException {
		if (newFile == null || oldFile == null || !oldFile.exists()) {
			throw new IOException("Old location does not exist when transferring " + oldFile.getPath() + " to "
					+ newFile.getPath());
		}
		if (!newFile.exists()) {
			newFile.createNewFile();
		}
		BufferedInputStream from = new BufferedInputStream(new FileInputStream(oldFile));
		// Append is false, so any existing content of newFile is overwritten.
		BufferedOutputStream to;
		try {
			to = new BufferedOutputStream(new FileOutputStream(newFile, false));
		} catch (IOException e) {
			from.close();
			throw e;
		}

		try {
			byte[] buffer = new byte[8 * 1024];
			int bytesRead = 0;

			while ((bytesRead = from.read(buffer, 0, buffer.length)) != -1) {
				to.write(buffer, 0, bytesRead);
			}
			// A failed flush of the last buffer (a full disk) fails the copy.
			to.flush();
		} catch (IOException e) {
			throw new IOException("IOException when transferring " + oldFile.getPath() + " to " + newFile.getPath());
		} finally {
			try {
				// The output was flushed above. Errors while closing are ignored.
				from.close();
				to.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Convert number of second to minute string
	 *
	 * @param count
	 * @return string minute you want
	 */
	public static String toMinuteString(int count) {
		int minute = count / 60;
		int second = count % 60;
		// Minutes do not wrap at 60: 125 gives "02:05" and 3700 gives "61:40".
		return String.format("%02d", minute) + ":" + String.format("%02d", second);
	}

	public static int getImageId(Context context, String imageName) {
		// Android returns 0 when no drawable has this name.
		return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
	}

	public static void setAlarmLearnDaily(Context context, int days) {
		Intent intentGoodMorning = new Intent(context, AlarmDailyReceiver.class);
		// Request code 0 with the same receiver class matches the earlier PendingIntent, so cancel
		// replaces the old alarm. Each receiver class has its own alarm.
		PendingIntent morningSender = PendingIntent.getBroadcast(context, 0, intentGoodMorning, PendingIntent.FLAG_IMMUTABLE);
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//remove if exist
		am.cancel(morningSender);
		//set new time, repeat every given number of days
		long interval = days * AlarmManager.INTERVAL_DAY;
		// The first alarm fires one full interval from now, not immediately. For days = 1 that is
		// 86,400,000 ms later.
		long start = System.currentTimeMillis() + interval;
		am.setRepeating(AlarmManager.RTC_WAKEUP, start, interval, morningSender);
	}

	public static void setAlarmLearnLessonFav(Context context) {
		Intent intent = new Intent(context, AlarmReceiverLesson.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//remove if exist
		am.cancel(pendingIntent);
		//set time, half an hour in milliseconds
		long interval = AlarmManager.INTERVAL_HALF_HOUR;
		// 1,800,000 ms × 12 = 21,600,000 ms, so the alarm repeats every six hours.
		long start = System.currentTimeMillis() + interval * 12;
		am.setRepeating(AlarmManager.RTC_WAKEUP, start, interval * 12, pendingIntent);
	}

	public static void setAlarmLearnWordFav(Context context) {
		Intent intent = new Intent(context, AlarmReceiverWord.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//remove if exist
		am.cancel(pendingIntent);
		//time reminder
		int timeReminder = ReferenceControl.getIntervalHalfHourReminder(context);
		//set time, half an hour in milliseconds
		long interval = AlarmManager.INTERVAL_HALF_HOUR;
		// timeReminder counts half hours. A value of 4 gives 7,200,000 ms, two hours.
		long start = System.currentTimeMillis() + interval * timeReminder;
		am.setRepeating(AlarmManager.RTC_WAKEUP, start, interval * timeReminder, pendingIntent);
	}

	/**
	 * On touch text view, get text happen by pos in line
	 */
	public static void touchTranslate(final Activity activity, final TextView textView, final String text) {
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//get position touch
					float x = event.getX();
					float y = event.getY();
					int offset = textView.getOffsetForPosition(x, y);
					boolean isSingleWord = !ReferenceControl.isTranslateSentence(activity);
					// Every "? " pair is removed from the chosen word or sentence.
					String wordOrSentence = Util.getWordOrSentence(text, offset, isSingleWord).replace("? ", "");
					// An empty selection still consumes the touch but translates nothing.
					if (wordOrSentence.length() < 1) return true;
					//check translate dict app or dialog dict
					if (ReferenceControl.isTranslateDict(activity)) {
						// The dictionary app gets lowercase text. The online screen gets the
						// original case.
						Util.transEnglishWithDict(activity, wordOrSentence.toLowerCase());
					} else {
						Util.translate(activity, wordOrSentence, "en");
					}
				}
				// Every event is consumed, not only ACTION_UP.
				return true;
			}
		});
	}

	/**
	 * If online open dictionary screen to translate text
	 *
	 * @param text, text you want translate
	 */
	public static void translate(Activity activity, final String text, String from) {
		//If not internet
		if (!UtilFunction.isOnline(activity)) {
			UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_translate));
			return;
		}
		Intent transIntent = new Intent(activity, DictionaryActivity.class);
		transIntent.putExtra("EXTRA_WORD_TRANSLATE", text);
		transIntent.putExtra("EXTRA_FROM_TRANSLATE", from);
		String to = UtilLanguage.getLanguageCode(activity);
		transIntent.putExtra("EXTRA_TO_TRANSLATE", to);
		activity.startActivity(transIntent);
		//overridePendingTransition
		activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * get word or sentence
	 */
	public static String getWordOrSentence(String text, int offset, boolean isSingleWord) {
		if (text == null) return "";
		text = text.trim();
		return (isSingleWord) ? getWordSingle(text, offset) : getWordSentence(text, offset);
	}

	/**
	 * get word around offset
	 */
	public static String getWordSingle(String text, int offset) {
		// Empty text has no character to touch. A touch past the end of the text is moved onto its
		// last character.
		if (text.isEmpty()) return "";
		if (offset >= text.length()) offset = text.length() - 1;
		int indexEnd = offset;
		int indexStart = 0;
		//get position end
		for (; indexEnd < text.length(); indexEnd++) {
			// The end is the first special character at or after offset, or the last index.
			if (isSpecialChar(text.charAt(indexEnd)) || indexEnd == text.length() - 1) {
				break;
			}
		}
		//get position start
		while (offset >= 0) {
			if (isSpecialChar(text.charAt(offset)) || offset == 0) {
				if (isSpecialChar(text.charAt(offset)) && offset < indexEnd) indexStart = offset + 1;
				else indexStart = offset;
				break;
			}
			offset--;
		}
		String str = (indexEnd >= indexStart) ?
				text.substring(indexStart, (text.length() - 1 == indexEnd && !isSpecialChar(text.charAt(indexEnd))) ? text.length() : indexEnd) : "";
		return str.trim();
	}

	/**
	 * get sentence around offset
	 */
	public static String getWordSentence(String text, int offset) {
		if (text.isEmpty()) return "";
		if (offset >= text.length()) offset = text.length() - 1;
		int indexEnd = offset;
		int indexStart = 0;
		//get position end
		for (; indexEnd < text.length(); indexEnd++) {
			if (isEndSentence(text.charAt(indexEnd)) || indexEnd == text.length() - 1) {
				break;
			}
		}
		//get position start
		while (offset >= 0) {
			if (isEndSentence(text.charAt(offset)) || offset == 0) {
				if (offset > 0 && offset < indexEnd) indexStart = offset + 1;
				else indexStart = offset;
				break;
			}
			offset--;
		}
		// The sentence keeps its closing mark. For "Hi. Go now." at offset 5, end is the '.' at 10
		// and start is 3, so " Go now." trims to "Go now.".
		String str = (indexEnd >= indexStart) ? text.substring(indexStart, indexEnd + 1) : "";
		return str.trim();
	}

	/**
	 * Check char is special or not
	 *
	 * @return if special return true else false
	 */
	public static boolean isSpecialChar(char c) {
		for (char aSpecial : specialChar) {
			if (c == aSpecial) return true;
		}
		return false;
	}

	/**
	 * Check char is close sentence or not
	 *
	 * @return if close sentence return true else false
	 */
	public static boolean isEndSentence(char c) {
		for (char aEndSentence : endSentenceChar) {
			if (c == aEndSentence) return true;
		}
		return false;
	}

	/**
	 * Get primary key of two element
	 */
	public static String getPrimaryKey(String order, String value) {
		// For example, ("3", "apple") gives "3|apple".
		return order + "|" + value;
	}

	/**
	 * Get width screen
	 *
	 * @param c, context
	 * @param rate, width ratio you want
	 */
	public static int getScreenWidth(Context c, double rate) {
		// The result is truncated: rate 0.5 on 1080 px gives 540.
		return (int) (c.getResources().getDisplayMetrics().widthPixels * rate);
	}

	/**
	 * Translate english word with dictionary app
	 */
	public static void transEnglishWithDict(final Activity activity, final String word) {
		if (!UtilFunction.isAppInstall(activity, "com.jalnotia.englishdictionary")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			View alertDialogView = activity.getLayoutInflater().inflate(R.layout.alert_dialog_general, null);
			builder.setView(alertDialogView);
			TextView tvContent = alertDialogView.findViewById(R.id.tv_message);
			TextView tvCancel = alertDialogView.findViewById(R.id.tv_cancel);
			TextView tvOk = alertDialogView.findViewById(R.id.tv_ok);
			tvContent.setText(R.string.install_english_dictionary_app);
			final AlertDialog alertDialog = builder.create();
			try {
				alertDialog.show();
				alertDialog.setCanceledOnTouchOutside(true);
			} catch (Exception ignored) {
			}
			//event ok
			tvOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilFunction.isOnline(activity)) {
						UtilFunction.gotoAppMarket(activity, "com.jalnotia.englishdictionary");
						// When offline the dialog stays open, so the user can retry.
						alertDialog.dismiss();
					} else {
						UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_download_app));
					}
				}
			});
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		} else {
			Intent intent = new Intent("com.jalnotia.englishdictionary.USER_ACTION");
			// A null or empty word sends the action without the extra.
			if (word != null && !word.equals("")) {
				intent.putExtra("JALNOTIA_WORD", word);
			}
			try {
				// From Android O on, the action starts an activity. Earlier releases receive it as
				// a broadcast. Failures are ignored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startActivity(intent);
				else activity.sendBroadcast(intent);
			} catch (Exception ignored) {
			}
		}
	}
}
