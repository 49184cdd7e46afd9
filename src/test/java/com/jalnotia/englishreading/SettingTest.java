/*
 * Exercises the settings screen and Home's notification prompt. Each setting is changed by
 * clicking its row and picking an item in the latest AlertDialog. It is then checked through the
 * value stored in ReferenceControl, the row's label and its side effect: the word alarm set again,
 * or the activity recreated in the new locale. The language test switches Home to Vietnamese and
 * back through the settings screen and compares Home's tab titles and drawer labels with fixed
 * lists. The notification tests grant or withhold POST_NOTIFICATIONS and expect the settings row
 * and Home's prompt to follow.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.receiver.AlarmReceiverWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** J16 settings screen and J17 the notification prompt on Home. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private Application app;

    @Before
    public void setUp() {
        TestUtil.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(SettingActivity activity, int id) {
        // The cast fails the test if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsStoreLanguageSoundAndInterval() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        // The title is the settings label and the version label joined by " - ", followed by "
        // 1.0".
        assertEquals(setting.getString(R.string.menu_setting) + " - " + setting.getString(R.string.version) + " 1.0",
                text(setting, R.id.tv_title));

        setting.findViewById(R.id.ln_sound_remind).performClick();
        AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
        String[] soundNames = setting.getResources().getStringArray(R.array.sound_remind);
        // The dialog has one item per entry of the sound_remind array, which also supplies the
        // row's label.
        assertEquals(soundNames.length, sounds.getListView().getAdapter().getCount());
        // The sound is stored as the 0-based item index, so item 2 is stored as 2 and the row
        // shows soundNames[2].
        shadowOf(sounds).clickOnItem(2);
        assertEquals(2, ReferenceControl.getSoundRemind(setting));
        assertEquals(soundNames[2], text(setting, R.id.tv_sound_remind));

        // Item 3 is stored 1-based as 4 half hours and the word alarm is set again at that interval.
        setting.findViewById(R.id.ln_interval_remind).performClick();
        // Item 3 is stored as 3 + 1 = 4, so the alarm interval is 4 × 1800000 = 7200000 ms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(4, ReferenceControl.getIntervalHalfHourReminder(setting));
        assertEquals(setting.getResources().getStringArray(R.array.interval_remind)[3], text(setting, R.id.tv_interval_remind));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the settings screen was built, so the word alarm set by the interval choice is the
        // only one scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm word = alarms.getNextScheduledAlarm();
        assertEquals(AlarmReceiverWord.class.getName(), shadowOf(word.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(4 * 1800000L, word.getIntervalMs());

        setting.findViewById(R.id.ln_choose_language).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling runs the recreation the language choice posts, after which controller.get()
        // returns the new instance.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("vi", ReferenceControl.getLanguageCode(setting));
        SettingActivity recreated = controller.get();
        assertNotSame(setting, recreated);
        assertEquals("vi", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Tiếng Việt", text(recreated, R.id.tv_language));
        // Sound item 2 chosen earlier persists, and the recreated screen shows its label from the
        // Vietnamese array.
        assertEquals("Im lặng", text(recreated, R.id.tv_sound_remind));
    }

    /** Home's title on each bottom tab, then its drawer items. */
    private static List<String> homeTexts(HomeActivity home) {
        List<String> texts = new ArrayList<>();
        // Each tab is clicked and the looper idled before tv_title is read, because the title
        // follows the shown tab. Each drawer item is a group whose first child holds its label.
        for (int tab : new int[]{R.id.tab_bottom_home, R.id.tab_bottom_today, R.id.tab_bottom_life_science, R.id.tab_bottom_bookmark_word}) {
            home.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            texts.add(((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        }
        for (int item : new int[]{R.id.menu_level1, R.id.menu_level2, R.id.menu_level3, R.id.menu_fav, R.id.menu_setting,
                R.id.menu_app_jalnotia, R.id.menu_mail, R.id.menu_share, R.id.menu_rating, R.id.menu_remove_ads}) {
            texts.add(((TextView) ((ViewGroup) home.findViewById(item)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    @Test
    public void languageChosenInSettingsShowsOnHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Order matches homeTexts: four tab titles, then the ten drawer labels.
        List<String> english = Arrays.asList("Today's videos", "Today's readings", "Life science", "Bookmarked words",
                "Level 1 - Beginner", "Level 2 - Intermediate", "Level 3 - Advanced", "Favourite lessons", "Settings",
                "More apps", "Send feedback", "Share the app", "Rate the app", "Remove ads");
        assertEquals(english, homeTexts(home.get()));
        List<String> vietnamese = Arrays.asList("Video hôm nay", "Bài đọc hôm nay", "Khoa học đời sống", "Từ đã lưu",
                "Cấp độ 1 - Sơ cấp", "Cấp độ 2 - Trung cấp", "Cấp độ 3 - Nâng cao", "Bài học yêu thích", "Cài đặt",
                "Ứng dụng khác", "Gửi góp ý", "Chia sẻ ứng dụng", "Đánh giá ứng dụng", "Xóa quảng cáo");
        for (List<String> expected : Arrays.asList(vietnamese, english)) {
            // Home is paused and stopped as when settings opens on top of it, then restarted after
            // settings is destroyed. The new language must therefore show when Home returns, not
            // after a fresh build.
            home.pause().stop();
            ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
            setting.get().findViewById(R.id.ln_choose_language).performClick();
            // Item 0 is English and item 1 Vietnamese. Vietnamese runs first, so the second pass
            // checks the switch back.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(expected == english ? 0 : 1);
            shadowOf(Looper.getMainLooper()).idle();
            setting.pause().stop().destroy();               // back to Home
            home.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, homeTexts(home.get()));
        }
    }

    @Test
    public void notificationRowShowsOnlyWhileNotificationsAreOff() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        View row = setting.findViewById(R.id.ln_enable_notify);
        // POST_NOTIFICATIONS is not granted at this point, and the row is expected to show.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent open = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, open.getAction());
        assertEquals(setting.getPackageName(), open.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Back from the system screen with notifications allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Pausing and resuming stands in for coming back from the system screen, and the row must
        // hide on resume.
        controller.pause().resume();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void homeAsksForNotificationsWhenTheRemoveAdsDrawDoesNotRun() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One second of looper time lets Home's delayed launch work run before the dialog and
        // started activity are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Exactly one of the two launch branches ran (UtilRandom draws from Math.random).
        if (prompt == null) {
            assertEquals(RemoveAdsActivity.class.getName(), started.getComponent().getClassName());
            home.showAskNotify();
            prompt = ShadowDialog.getLatestDialog();
        } else {
            assertNull(started);
        }
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!prompt.isShowing());
        // Cancel dismisses the prompt and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.showAskNotify();
        Dialog again = ShadowDialog.getLatestDialog();
        // OK dismisses the prompt and opens the system notification settings for this package.
        again.findViewById(R.id.btn_ok).performClick();
        assertTrue(!again.isShowing());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, open.getAction());
        assertEquals(home.getPackageName(), open.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void noPromptOnceNotificationsAreAllowed() {
        // Granted before Home is built, so the same second of looper time shows no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
