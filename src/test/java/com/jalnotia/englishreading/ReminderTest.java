/*
 * Checks reminder scheduling and delivery. Bookmarks are written to BookMarkDB, then Home is built
 * and sets three repeating alarms. Each alarm's PendingIntent is sent as the system would, so its
 * receiver posts one notification. That notification's content intent rebuilds Home on the
 * expected tab or starts the favourite lessons screen. Other tests check that the sound chosen in
 * settings sets the channel's sound and vibration. They also check that Home opens nothing when
 * given both tab extras, and that receivers post nothing with no bookmarks.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.entry.PhraseEntry;
import com.jalnotia.englishreading.fragment.BookMarkWordsFragment;
import com.jalnotia.englishreading.fragment.TodayVideoFragment;
import com.jalnotia.englishreading.receiver.AlarmDailyReceiver;
import com.jalnotia.englishreading.receiver.AlarmReceiverLesson;
import com.jalnotia.englishreading.receiver.AlarmReceiverWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** J18-J20: Home sets the daily, word and lesson alarms; each receiver notifies; a tap opens Home where it should. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Set fresh in setUp, as is alarms, so the helpers only see alarms scheduled since the test
     * began.
     */
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestUtil.startServer();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns null when no alarm targets the receiver, and callers then fail on the null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by the component class of the intent saved in their
            // PendingIntent. assertNull fails the test if two alarms target one receiver, rather
            // than letting it pick one of them.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                assertNull("one alarm per receiver", found);
                found = alarm;
            }
        }
        return found;
    }

    /** Fires the alarm as the system would and returns the notification its receiver posted. */
    private Notification fire(Class<?> receiver) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first leaves only this receiver's notification in the posted list, so the size
        // check of one holds across the three fires in one test.
        manager.cancelAll();
        alarmFor(receiver).operation.send();
        // send() delivers the broadcast, and idling the main looper runs the receiver before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private HomeActivity tap(Notification n) {
        // The first saved intent of the content PendingIntent is what a tap would start, so
        // building Home with it stands in for the tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, open).setup().get();
    }

    @Test
    public void homeSetsAlarmsAndEachReceiverNotifiesAndOpensHome() throws Exception {
        BookMarkDB db = new BookMarkDB(app);
        // Two favourite lessons give the lesson receiver a list to pick from. The single word with
        // remind set is the word receiver's only candidate, so its title and translation must show
        // in the notification.
        String[] lessons = {"A park walk", "The river"};
        for (int i = 0; i < lessons.length; i++) {
            GeneralEntry lesson = new GeneralEntry();
            lesson.setId(i + 1);
            lesson.setTitle(lessons[i]);
            lesson.setDescription("about " + lessons[i]);
            lesson.setFavorite(true);
            db.addLessonBookmark(lesson);
        }
        PhraseEntry word = new PhraseEntry();
        word.setId(5);
        word.setTitle("bicycle");
        word.setTranslate("xe đạp");
        word.setRemind(true);
        db.addBookmarkEntryVocabulary(word);

        // Taken before Home schedules, so the lesson trigger can be checked as an offset from this
        // moment.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(3, alarms.getScheduledAlarms().size());
        // 86400000 ms is 24 hours. The word alarm repeats every 2 × 1800000 ms (one hour) and the
        // lesson alarm every 12 × 1800000 ms (six hours).
        assertEquals(86400000L, alarmFor(AlarmDailyReceiver.class).getIntervalMs());
        assertEquals(2 * 1800000L, alarmFor(AlarmReceiverWord.class).getIntervalMs());
        assertEquals(12 * 1800000L, alarmFor(AlarmReceiverLesson.class).getIntervalMs());
        long firstLesson = alarmFor(AlarmReceiverLesson.class).getTriggerAtMs() - before;
        // The first lesson alarm must fall one interval after setup, with under a minute for
        // building Home. An offset of 21600000 ms passes, while 21660000 fails the strict upper
        // bound.
        assertTrue(firstLesson >= 12 * 1800000L && firstLesson < 12 * 1800000L + 60000);

        Notification daily = fire(AlarmDailyReceiver.class);
        assertEquals(app.getString(R.string.notify_daily_message),
                String.valueOf(daily.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Fragment tab = tap(daily).getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(tab instanceof TodayVideoFragment);

        Notification wordNote = fire(AlarmReceiverWord.class);
        assertEquals("bicycle", title(wordNote));
        assertEquals("xe đạp", String.valueOf(wordNote.extras.getCharSequence(Notification.EXTRA_TEXT)));
        HomeActivity home = tap(wordNote);
        // Idling lets the tab change Home posts run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tab = home.getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(tab instanceof BookMarkWordsFragment);
        // The only reminder word sits at position 0, and that position is handed to the tab as an
        // argument.
        assertEquals(0, tab.requireArguments().getInt("EXTRA_PHRASE_ENTRY_POS_WORD"));

        Notification lessonNote = fire(AlarmReceiverLesson.class);
        home = tap(lessonNote);
        // A lesson tap makes Home start the favourite lessons screen. The position extra indexes
        // the favourite list read back from the database, and the lesson there must carry the
        // notification's title.
        Intent favourites = shadowOf(home).getNextStartedActivity();
        assertEquals(FavoriteLessonActivity.class.getName(), favourites.getComponent().getClassName());
        int pos = favourites.getIntExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", -1);
        ArrayList<GeneralEntry> shown = db.getFavoriteLessonList();
        assertEquals(title(lessonNote), shown.get(pos).getTitle());
    }

    @Test
    public void remindersFollowTheSoundChosenInSettings() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each pass picks one sound item and runs the daily receiver directly. The notification
        // with id 110 then names the channel it was posted to.
        for (int choice = 0; choice < 3; choice++) {            // Sound, Vibrate, Silent
            setting.findViewById(R.id.ln_sound_remind).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            new AlarmDailyReceiver().onReceive(app, new Intent());
            // from O on the notification's channel decides sound and vibration
            NotificationChannel channel = manager.getNotificationChannel(shadowOf(manager).getNotification(110).getChannelId());
            // Only choice 0 keeps a sound; choices 0 and 1 vibrate and choice 2 does neither.
            assertEquals("sound " + choice, choice == 0, channel.getSound() != null);
            assertEquals("vibration " + choice, choice < 2, channel.shouldVibrate());
        }
    }

    @Test
    public void homeOpensTheTabItsExtrasName() {
        Intent both = new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_PHRASE_ENTRY_POS_WORD", 1).putExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, both).setup().get();
        // With both tab extras set, Home shows no tagged fragment and starts no activity.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Nothing bookmarked: the receivers stay silent.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty database gives both receivers nothing to remind of, and no notification is
        // posted.
        new AlarmReceiverWord().onReceive(app, new Intent());
        new AlarmReceiverLesson().onReceive(app, new Intent());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
