/*
 * Runs the app's main screen, where a bottom tab bar swaps one of four fragments into a single
 * container and a slide-out menu opens the other screens. onCreate applies the chosen language,
 * binds views and click handlers, builds the toolbar and menu, and picks the first fragment from
 * the launching intent's extras. It then schedules learning alarms and, for users without pro, may
 * open the remove-ads screen or ask about notifications. onStart downloads a database file and
 * then calls getAppList, and finish may open a rating or promotion screen for online users without
 * pro.
 */
package com.jalnotia.englishreading;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.jalnotia.englishreading.awabeapp.AdmodJalnotiaAppActivity;
import com.jalnotia.englishreading.awabeapp.AppEntry;
import com.jalnotia.englishreading.awabeapp.JalnotiaAppActivity;
import com.jalnotia.englishreading.awabeapp.DefJalnotiaApp;
import com.jalnotia.englishreading.awabeapp.RatingJalnotiaAppActivity;
import com.jalnotia.englishreading.base.BaseMainActivity;
import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.UtilRandom;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.fragment.BookMarkWordsFragment;
import com.jalnotia.englishreading.fragment.LifeScienceFragment;
import com.jalnotia.englishreading.fragment.TodayLessonFragment;
import com.jalnotia.englishreading.fragment.TodayVideoFragment;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends BaseMainActivity implements View.OnClickListener {
    /**
     * Request code that onRequestPermissionsResult compares against before it reschedules alarms.
     */
    private static final int MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 100;
    /**
     * Drives the slide-out menu; assigned in setUpMenu, and read by the toolbar and menu click
     * handlers each time they fire, so those handlers work even though setUpHeader runs before
     * setUpMenu.
     */
    protected BaseActivityHelper helper;
    LinearLayout menu_app_jalnotia;
    LinearLayout menu_fav;
    LinearLayout menu_email;
    LinearLayout menuSetting;
    LinearLayout menu_rating;

    ImageView tabBottomHome;
    ImageView tabBottomToday;
    ImageView tabBottomLifeScience;
    ImageView tabBottomBookmarkWord;

    Toolbar toolbar;
    // The language Home was built in. Another one chosen in Settings rebuilds Home on return.
    String languageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated, and languageCode is captured here so onRestart can
        // later compare it with the current setting.
        UtilLanguage.updateLanguage(this);
        languageCode = UtilLanguage.getLanguageCode(this);
        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.toolbar);
        menu_app_jalnotia = findViewById(R.id.menu_app_jalnotia);
        menu_fav = findViewById(R.id.menu_fav);
        menu_rating = findViewById(R.id.menu_rating);
        menu_email = findViewById(R.id.menu_mail);
        menuSetting = findViewById(R.id.menu_setting);

        tabBottomHome = findViewById(R.id.tab_bottom_home);
        tabBottomToday = findViewById(R.id.tab_bottom_today);
        tabBottomLifeScience = findViewById(R.id.tab_bottom_life_science);
        tabBottomBookmarkWord = findViewById(R.id.tab_bottom_bookmark_word);


        menu_app_jalnotia.setOnClickListener(this);
        findViewById(R.id.menu_remove_ads).setOnClickListener(this);
        menu_fav.setOnClickListener(this);
        menu_rating.setOnClickListener(this);
        menu_email.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        findViewById(R.id.ln_menu_header).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.menu_level1).setOnClickListener(this);
        findViewById(R.id.menu_level2).setOnClickListener(this);
        findViewById(R.id.menu_level3).setOnClickListener(this);

        // Each tap builds a new fragment and replaces the container, so tapping the tab that is
        // already selected rebuilds its content rather than keeping the old instance.
        tabBottomHome.setOnClickListener(view -> {
            changeFragment(new TodayVideoFragment());
            setColorFilterTabBottom(tabBottomHome);
        });

        tabBottomToday.setOnClickListener(view -> {
            changeFragment(new TodayLessonFragment());
            setColorFilterTabBottom(tabBottomToday);
        });

        tabBottomLifeScience.setOnClickListener(view -> {
            changeFragment(new LifeScienceFragment());
            setColorFilterTabBottom(tabBottomLifeScience);
        });

        tabBottomBookmarkWord.setOnClickListener(view -> {
            changeFragment(new BookMarkWordsFragment());
            setColorFilterTabBottom(tabBottomBookmarkWord);
        });
        setUpHeader();
        setUpMenu();
        initFragment();
        // These alarms are scheduled on every create, which includes each recreate after a
        // language change.
        Util.setAlarmLearnDaily(this, 1);
        Util.setAlarmLearnWordFav(this);
        Util.setAlarmLearnLessonFav(this);
        initImageLoader(this);

        // remove ads
        if (ReferenceControl.isProActive(this)) {
            findViewById(R.id.menu_remove_ads).setVisibility(View.GONE);

            // From API 33 the notification permission is granted at runtime, so the prompt appears
            // only when it is still missing; the one-second delay lets the screen finish starting,
            // and showAskNotify skips the dialog if the activity is finishing by then.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(this::showAskNotify, 1000);
                }
            }

            // Returning here means a pro user never reaches the random remove-ads launch below.
            return;
        }

        // For users without pro, a random value below 3 opens the remove-ads screen after one
        // second. Any other value falls through to the notification prompt instead, so a single
        // launch never shows both.
        if (UtilRandom.random(0, 9) < 3) {
            new Handler().postDelayed(this::startRemoveAdsActivity, 1000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(this::showAskNotify, 1000);
            }
        }

    }

    private void startRemoveAdsActivity() {
        startActivity(new Intent(this, RemoveAdsActivity.class));
    }

    /**
     * Tints all four tabs grey and then re-tints the chosen one, so exactly one tab stands out;
     * for example, selecting Today leaves Home, Life Science and Bookmark grey.
     */
    private void setColorFilterTabBottom(ImageView selectedTab) {
        tabBottomHome.setColorFilter(getResources().getColor(R.color.grey_300));
        tabBottomToday.setColorFilter(getResources().getColor(R.color.grey_300));
        tabBottomLifeScience.setColorFilter(getResources().getColor(R.color.grey_300));
        tabBottomBookmarkWord.setColorFilter(getResources().getColor(R.color.grey_300));

        selectedTab.setColorFilter(getResources().getColor(R.color.main_jalnotia));
    }

    /**
     * Both extras default to -1, meaning absent. With neither set, the Home tab opens. With only
     * the word position set (say 5), BookMarkWordsFragment.newInstance(5) opens under the bookmark
     * tab. With only the lesson position set, Home opens and FavoriteLessonActivity is started on
     * top with that position.
     */
    private void initFragment() {
        int favLessonPos = getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", -1);
        int bookMarkWordPos = getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS_WORD", -1);

        if (favLessonPos == -1 && bookMarkWordPos == -1) {
            changeFragment(new TodayVideoFragment());
            setColorFilterTabBottom(tabBottomHome);
            return;
        }

        if (favLessonPos == -1) {
            changeFragment(BookMarkWordsFragment.newInstance(bookMarkWordPos));
            setColorFilterTabBottom(tabBottomBookmarkWord);
            return;
        }

        if (bookMarkWordPos == -1) {
            changeFragment(new TodayVideoFragment());
            setColorFilterTabBottom(tabBottomHome);

            Intent intent = new Intent(this, FavoriteLessonActivity.class);
            intent.putExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", favLessonPos);
            startActivity(intent);
        }
    }

    private void setUpHeader() {
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon and the ic_menu view both pass the helper's current state
        // back to changeStatus, the same call the menu items make before they navigate.
        toolbar.setNavigationOnClickListener((view) -> helper.changeStatus(helper.getState()));

        findViewById(R.id.ic_menu).setOnClickListener((view) -> helper.changeStatus(helper.getState()));

        findViewById(R.id.ic_search).setOnClickListener(view -> startActivity(new Intent(this, SearchActivity.class)));

        findViewById(R.id.ic_translate).setOnClickListener(view -> UtilFunction.startComboTranslate(this));
    }

    private void setUpMenu() {
        // Anonymous subclass that supplies the toolbar view id the icon attaches to;
        // setNeverDrawTouch(false) and helper.init then bind it to the decor view.
        MaterialMenuIconToolbar materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
            @Override
            public int getToolbarViewId() {
                return R.id.toolbar;
            }
        };
        materialMenu.setNeverDrawTouch(false);
        helper = new BaseActivityHelper();
        helper.init(getWindow().getDecorView(), materialMenu);

        // The menu panel takes the full height, and its width is a fraction of the screen: 0.55 in
        // landscape, 0.66 for a portrait tablet, and 0.77 for a portrait phone. For example, a
        // 1080-pixel-wide phone gets 1080 * 0.77 = 831.6, which the int cast truncates to 831.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View menu = findViewById(R.id.menu);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (UtilFunction.isLandScape(this)) {
            params.width = (int) (dm.widthPixels * 0.55);
        } else {
            if (UtilFunction.isTablet(this))
                params.width = (int) (dm.widthPixels * 0.66);
            else
                params.width = (int) (dm.widthPixels * 0.77);
        }

        menu.setLayoutParams(params);
    }


    /**
     * Replaces whatever sits in main_fragment under the tag "fragment" with a fade; commit()
     * schedules the transaction rather than running it at once.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, fragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Every menu item first calls changeStatus on the helper. All of them except the header
        // then start their action 300 ms later, some through a main-thread Handler and some
        // through a Timer.
        switch (v.getId()) {
            case R.id.menu_fav:
                helper.changeStatus(helper.getState());
                new Handler().postDelayed(() -> {
                    Intent favIntent = new Intent(HomeActivity.this, FavoriteLessonActivity.class);
                    // -1 is the same "no position" value that initFragment treats as absent, so
                    // the favourites screen opens without jumping to a particular lesson.
                    favIntent.putExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", -1);
                    startActivity(favIntent);
                }, 300);
                break;
            case R.id.menu_rating:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName());
                    }
                }, 300);
                break;

            case R.id.menu_setting:
                helper.changeStatus(helper.getState());
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                }, 300);
                break;
            case R.id.menu_app_jalnotia:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, JalnotiaAppActivity.class);
                        startActivity(intent);
                    }
                }, 300);

                break;

            case R.id.menu_mail:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UtilFunction.sendFeedback(HomeActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.email_deverloper));
                    }
                }, 300);

                break;
            // The header only changes the menu state and launches nothing.
            case R.id.ln_menu_header:
                helper.changeStatus(helper.getState());
                break;
            case R.id.menu_share:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UtilFunction.share(HomeActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.app_des));
                    }
                }, 300);

                break;


            case R.id.menu_remove_ads:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, RemoveAdsActivity.class);
                        startActivity(intent);
                    }
                }, 300);
                break;

            // The three level items differ only in the EXTRA_LESSON value they pass to
            // GroupLevelActivity: 1, 2 or 3.
            case R.id.menu_level1:
                helper.changeStatus(helper.getState());
                new Handler().postDelayed(() -> {
                    Intent levelIntent = new Intent(this, GroupLevelActivity.class);
                    levelIntent.putExtra("EXTRA_LESSON", 1);
                    startActivity(levelIntent);
                }, 300);

                break;
            case R.id.menu_level2:
                helper.changeStatus(helper.getState());
                new Handler().postDelayed(() -> {
                    Intent levelIntent = new Intent(this, GroupLevelActivity.class);
                    levelIntent.putExtra("EXTRA_LESSON", 2);
                    startActivity(levelIntent);
                }, 300);

                break;
            case R.id.menu_level3:
                helper.changeStatus(helper.getState());
                new Handler().postDelayed(() -> {
                    Intent levelIntent = new Intent(this, GroupLevelActivity.class);
                    levelIntent.putExtra("EXTRA_LESSON", 3);
                    startActivity(levelIntent);
                }, 300);

                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The screen is rebuilt only when the language saved in Settings differs from the one
        // captured in onCreate, so returning from any other screen leaves it as it is.
        if (!languageCode.equals(UtilLanguage.getLanguageCode(this))) recreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen attempts the download again.
        getJalnotiaAppDB();
    }

    private void getJalnotiaAppDB() {
        // Asks for a storage folder with at least 2 * 1024 * 1024 = 2,097,152 bytes free; a null
        // result or being offline skips the download entirely.
        File folderSdcard = UtilStorage.getStorageDirByMinFreeSpace(this, "com.jalnotia", 2 * 1024 * 1024, true);
        if (!UtilFunction.isOnline(this) || folderSdcard == null) return;

        String dirPath = folderSdcard.getAbsolutePath();
        // The URL is the server base plus a path from resources, and the file is saved in that
        // folder under a resource-defined name; the progress callback is left empty.
        AndroidNetworking.download(Contants.URL_SERVER + getResources().getString(R.string.url_database_jalnotia_app), dirPath,
                        getResources().getString(R.string.sdcard_jalnotia_db_new))
                .setTag("downloadJalnotiaApp")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Both outcomes of the download call getAppList, so it runs after every
                        // download attempt whether or not the file arrived.
                        getAppList();
                    }

                    @Override
                    public void onError(ANError error) {
                        getAppList();
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Acts only on this screen's request code; when the permission is now granted, the daily
        // and word-favourite alarms are set again, but the lesson-favourite alarm is not.
        if (requestCode == MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Util.setAlarmLearnDaily(this, 1);
                Util.setAlarmLearnWordFav(this);
            }
        }
    }


    @Override
    public void finish() {
        // The parent finish runs first, and the launches below still use this activity as their
        // context.
        super.finish();

        // Nothing more happens when offline or for a pro user.
        if (!UtilFunction.isOnline(this) || ReferenceControl.isProActive(this))
            return;


        // Order of choice: the rating screen comes first unless rating is marked as skipped.
        // Otherwise a promotion entry opens the ad screen, and if there is no entry the rating
        // screen opens only when the app is not yet rated. For example, with rating skipped and
        // the list empty, an unrated app still gets the rating screen.
        AppEntry appEntry = getAppEntryAdmod(this);
        if (!DefJalnotiaApp.isSkipRatingApp(this)) {
            startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
        } else if (appEntry != null) {
            Intent iJalnotiaAdmod = new Intent(this, AdmodJalnotiaAppActivity.class);
            iJalnotiaAdmod.putExtra("EXTRA_APP_ENTRY", appEntry);
            startActivity(iJalnotiaAdmod);
        } else if (!ReferenceControl.isRatedApp(this)) {
            startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
        }
    }

    /**
     * Returns the first entry in DefJalnotiaApp.appList that is not installed and whose stored int,
     * keyed by its package name, is below 1. A null or empty list, or no match, gives null.
     */
    private AppEntry getAppEntryAdmod(Context context) {
        if (DefJalnotiaApp.appList != null && !DefJalnotiaApp.appList.isEmpty()) {
            for (int i = 0; i < DefJalnotiaApp.appList.size(); i++) {
                AppEntry appEntry = DefJalnotiaApp.appList.get(i);
                // Entries whose package is already installed are passed over before the stored
                // value is even read.
                if (!UtilFunction.isAppInstall(context, appEntry.getStrpackage())) {
                    if (ReferenceControl.getIntValue(context, appEntry.getStrpackage()) < 1) {
                        return appEntry;
                    }
                }
            }
        }
        return null;
    }


    public void showAskNotify() {
        // The dialog has no title bar and can be dismissed with back or by touching outside it.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_ask_notify);

        // The dialog is 87% of the screen wide, and its window background is made transparent so
        // only the layout's own background shows.
        dialog.getWindow().setLayout(UtilFunction.getScreenWidth(this, 0.87),
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        // OK closes the dialog before leaving for the system settings; Cancel only closes it.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
            openNotificationSettings();
        });
        // The dialog is built in full but shown only while the activity is alive, since this runs
        // from a delayed Handler post that can fire after the user has left.
        if (isFinishing() || isDestroyed()) return;
        dialog.show();
    }


    private void openNotificationSettings() {
        Intent intent = new Intent();

        // From API 26 the app's own notification settings page opens, selected by the package
        // extra. Older versions open the general app details page through a "package:" URI. Both
        // paths add FLAG_ACTIVITY_NEW_TASK.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }
}
