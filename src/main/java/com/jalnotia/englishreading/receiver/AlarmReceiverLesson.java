/*
 * Posts reminder notifications for favourite lessons and holds the notification code that
 * AlarmReceiverWord reuses. onReceive reads the favourite lessons from BookMarkDB, picks an index,
 * and puts it into an intent for HomeActivity. showNotification wraps that intent in a
 * PendingIntent through a TaskStackBuilder and posts it. From Android O on, sound and vibration
 * come from a channel picked by the reminder sound setting. On earlier versions they are set as
 * defaults on the notification itself.
 */
package com.jalnotia.englishreading.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnotia.englishreading.HomeActivity;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilRandom;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * On each broadcast, posts a notification for a random favourite lesson. Tapping it opens the
 * favourite lessons at that lesson.
 */
public class AlarmReceiverLesson extends BroadcastReceiver {
    private final int PRE_O_NOTIFY_ID = 602;
    /**
     * Holds the index this instance picked last and is passed back to getRandomIndex on the next
     * broadcast; it is -1 before the first pick.
     */
    int pos = -1;
    ArrayList<GeneralEntry> entries;
    final int NOTIFY_ID = 111;

    @Override
    public void onReceive(Context context, Intent intent) {
        BookMarkDB bookMarkDB = new BookMarkDB(context);
        entries = bookMarkDB.getFavoriteLessonList();

        // A null or empty favourites list posts nothing, and it also keeps the upper bound below
        // from becoming -1.
        if (entries == null || entries.size() == 0)
            return;

        // The bounds cover every list index, so with 5 favourites the pick falls in 0..4.
        pos = UtilRandom.getRandomIndex(pos, 0, entries.size() - 1);
        String title = entries.get(pos).getTitle();
        String message = entries.get(pos).getDescription();

        Intent resultIntent = new Intent(context, HomeActivity.class);
        // HomeActivity opens the favourite lessons at this position.
        resultIntent.putExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", pos);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        showNotification(context, NOTIFY_ID, PRE_O_NOTIFY_ID, title, message, resultIntent);
    }

    /**
     * Posts a notification that opens resultIntent, under notifyId from Android O on and under
     * preOId before.
     */
    static void showNotification(Context context, int notifyId, int preOId, String title, String message, Intent resultIntent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);

        // With requestCode fixed at the receiver's notify id and FLAG_UPDATE_CURRENT, every alarm
        // of one receiver reuses one PendingIntent and overwrites its extras.
        int requestCode = notifyId;
        PendingIntent resultPendingIntent = null;
        // From Android S on, a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            intentFlags = intentFlags | PendingIntent.FLAG_MUTABLE;
            resultPendingIntent = stackBuilder.getPendingIntent(requestCode, intentFlags);
        } else {
            int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            resultPendingIntent = stackBuilder.getPendingIntent(requestCode, intentFlags);
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // setNotificationCompatBuilder returns a builder only on O and later, so it is called only
        // in this branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            notificationManager.notify(notifyId, setNotificationCompatBuilder(context, title, message, resultPendingIntent).build());

        } else {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message);
            mBuilder.setContentIntent(resultPendingIntent);
            // The reminder sound setting (Sound, Vibrate, Silent) picks the defaults.
            mBuilder.setDefaults(new int[]{Notification.DEFAULT_ALL, Notification.DEFAULT_VIBRATE, 0}[ReferenceControl.getSoundRemind(context)]);

            Notification notification = mBuilder.build();
            // FLAG_INSISTENT repeats the sound until the notification is opened or cancelled, and
            // FLAG_AUTO_CANCEL removes it when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            notificationManager.notify(preOId, notification);
        }
    }

    private static NotificationCompat.Builder setNotificationCompatBuilder(Context context, String title, String message, PendingIntent resultPendingIntent) {
        // From O the channel decides sound and vibration, so each reminder sound setting (Sound,
        // Vibrate, Silent) has a channel of its own.
        int soundRemind = ReferenceControl.getSoundRemind(context);
        // Setting 0 keeps the plain id, while setting 2 gives "my_package_channel_1_2", so each
        // setting keeps a channel of its own.
        String channelId = soundRemind == 0 ? "my_package_channel_1" : "my_package_channel_1_" + soundRemind;
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = notifManager.getNotificationChannel(channelId);
            // A channel's sound and vibration are fixed once it is created, so these settings
            // apply only the first time a given id is seen.
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("my_package_first_channel"); // appears in Settings
                // Worked through: setting 0 vibrates with sound, setting 1 vibrates without sound,
                // and setting 2 neither vibrates nor makes a sound.
                mChannel.enableVibration(soundRemind < 2);
                if (soundRemind < 2)
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                if (soundRemind > 0)
                    mChannel.setSound(null, null);
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message);
        }
        // Stays null below Android O.
        return builder;
    }
}
