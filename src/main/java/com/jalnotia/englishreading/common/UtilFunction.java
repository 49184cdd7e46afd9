/*
 * Static helpers the screens call for device checks and outside intents. The connectivity,
 * install, orientation and tablet checks read a system service or the current configuration. The
 * store, share, mail and web helpers build an intent and start it, several of them catching
 * ActivityNotFoundException. Status bar colour changes all go through setStatusBarColor, and the
 * translate and screen-width helpers forward to Util.
 */
package com.jalnotia.englishreading.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.entry.PhraseEntry;

/**
 * Static helpers shared by the screens: network and install checks, store/share/mail intents,
 * screen and status bar helpers.
 */
public class UtilFunction {
	/**
	 * The market scheme is tried first; the web address is the fallback and is also the link put
	 * into shared text.
	 */
	private static final String URL_MARKET = "market://details?id=";
	private static final String URL_PLAY_STORE = "https://play.google.com/store/apps/details?id=";
	private static final String URL_FANPAGE_FB = "https://www.facebook.com/jalnotia";
	private static final String ACTION_TRANSLATE = "android.intent.action.TRANSLATE";

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, or one that is still connecting, the device counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	public static boolean isAppInstall(Context context, String packageName) {
		try {
			// A package that is not installed makes getPackageInfo throw NameNotFoundException,
			// which maps to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Also called from Timer threads, hence the new task flag.
	 */
	public static void gotoAppMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_MARKET + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse(URL_PLAY_STORE + packageName));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ignored) {
			}
		}
	}

	public static void openApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// The launch intent is null when the package is not installed or has no launcher activity,
		// and then nothing opens.
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	public static void share(Activity activity, String name, String des) {
		share(activity, name, des, activity.getPackageName());
	}

	public static void share(Activity activity, String name, String des, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		// The shared text has three lines: the name, the description, and the store web link for
		// the package.
		intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + des + "\n" + URL_PLAY_STORE + packageName);
		activity.startActivity(Intent.createChooser(intent, name));
	}

	public static void sendFeedback(Activity activity, String appName, String email) {
		// The mailto scheme limits the choice to mail apps; with none installed the call does
		// nothing.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
		}
	}

	public static void gotoJalnotiaFanpageFB(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FANPAGE_FB)));
		} catch (ActivityNotFoundException ignored) {
		}
	}

	public static int getScreenWidth(Context c, double rate) {
		return Util.getScreenWidth(c, rate);
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout, so both large and xlarge screens count as
		// tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Offers the installed apps that handle the translate action; a toast when there are none.
	 */
	public static void startComboTranslate(Activity activity) {
		Intent intent = new Intent(ACTION_TRANSLATE);
		// MATCH_DEFAULT_ONLY counts only activities in the default category, the ones
		// startActivity can reach. With none the chooser would be empty, so a toast is shown
		// instead.
		if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			UtilMyToast.showMyMessage(activity, activity.getString(R.string.common_no_translate_app));
			return;
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.common_translate_with)));
	}

	public static void translate(Activity activity, PhraseEntry entry) {
		Util.translate(activity, entry.getTitle(), "en");
	}

	public static void transEnglishWithDict(Activity activity, String word) {
		Util.transEnglishWithDict(activity, word);
	}

	public static boolean isSdcardConnected() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void sleep(long ms) {
		try {
			// An interrupt ends the wait early and the caller is not told.
			Thread.sleep(ms);
		} catch (InterruptedException ignored) {
		}
	}

	public static void fadeInView(View view, int duration) {
		if (view == null) return;
		// Alpha goes from fully transparent to opaque over duration milliseconds; the view's
		// visibility setting is not changed.
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(duration);
		view.startAnimation(fadeIn);
	}

	public static void fadein(Activity activity, int viewId, int duration) {
		fadeInView(activity.findViewById(viewId), duration);
	}

	/**
	 * color 0 means the app's own status bar colour (main_jalnotia_status_bar).
	 */
	public static void changeSystemStatusBarColor(int color, Activity activity) {
		// Because 0 is the marker, a fully transparent colour cannot be set here;
		// changeSystemStatusBarColorId takes a colour resource instead.
		if (color == 0) color = ContextCompat.getColor(activity, R.color.main_jalnotia_status_bar);
		setStatusBarColor(activity, color);
	}

	public static void changeSystemStatusBarColorId(int colorRes, Activity activity) {
		setStatusBarColor(activity, ContextCompat.getColor(activity, colorRes));
	}

	private static void setStatusBarColor(Activity activity, int color) {
		Window window = activity.getWindow();
		// A translucent status bar ignores the colour, and the window paints the bar background
		// only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flags are changed before
		// setStatusBarColor.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	public static void closeKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			// The field's window token tells the input method which keyboard to hide; a null
			// manager or field leaves the keyboard as it is.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
