/*
 * Posts the fixed daily reminder through AlarmReceiverLesson.showNotification; tapping it opens
 * HomeActivity with no extras.
 */
package com.jalnotia.englishreading.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.englishreading.HomeActivity;
import com.jalnotia.englishreading.R;

/**
 * On each broadcast, posts the daily reminder to read today's lesson. Tapping it opens Home.
 */
public class AlarmDailyReceiver extends BroadcastReceiver {
    final int NOTIFY_ID = 110;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent resultIntent = new Intent(context, HomeActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // One id serves both branches, so each reminder replaces the last; it differs from ids 111
        // and 112 of the other receivers.
        AlarmReceiverLesson.showNotification(context, NOTIFY_ID, NOTIFY_ID, context.getString(R.string.app_name),
                context.getString(R.string.notify_daily_message), resultIntent);
    }
}
