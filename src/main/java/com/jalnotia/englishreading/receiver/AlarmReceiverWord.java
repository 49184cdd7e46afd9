package com.jalnotia.englishreading.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.englishreading.HomeActivity;
import com.jalnotia.englishreading.common.UtilRandom;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.PhraseEntry;

import java.util.ArrayList;

/**
 * On each broadcast, posts a notification for a random bookmarked word with its translation.
 * Tapping it opens the bookmarked words tab at that word.
 */
public class AlarmReceiverWord extends BroadcastReceiver {
    final int NOTIFY_ID = 112;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same list, in the same order, as BookMarkWordsFragment shows.
        ArrayList<PhraseEntry> entries = new BookMarkDB(context).getAllRemindEntryVocabulary();

        // No bookmarked words means no notification.
        if (entries == null || entries.size() == 0)
            return;

        int pos = UtilRandom.random(0, entries.size() - 1);

        Intent resultIntent = new Intent(context, HomeActivity.class);
        resultIntent.putExtra("EXTRA_PHRASE_ENTRY_POS_WORD", pos);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        AlarmReceiverLesson.showNotification(context, NOTIFY_ID, NOTIFY_ID, entries.get(pos).getTitle(),
                entries.get(pos).getTranslate(), resultIntent);
    }
}
