/*
 * Robolectric tests that drive HomeActivity's bottom tabs against a local test server, which is
 * started before each test. Background downloads finish later, so every check on them goes through
 * TestUtil.waitUntil. The static helpers build the home screen, switch to a tab and return its
 * list once filled, render one row, and tap a row to get the Intent it starts. The tests cover
 * three things: each tab's title, downloaded file, rows, thumbnail and tab tints; what is listed
 * when the server is down or the device is offline; and which screen a row opens under the
 * video-UI setting. TodayVideoTest reuses these helpers.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.fragment.LifeScienceFragment;
import com.jalnotia.englishreading.fragment.TodayLessonFragment;
import com.jalnotia.englishreading.fragment.TodayVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J4: the three today tabs download their database from the local server (through the
 * com.androidnetworking stand-in), list its rows, and open the reading or video screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayTabsTest {

    @Before
    public void setUp() {
        // Creating HomeActivity and showing a tab both download from this server, so it must be
        // running before any test builds the activity.
        TestUtil.startServer();
    }

    static HomeActivity home() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window, so clicks and view lookups work on a laid-out hierarchy.
        return Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
    }

    /** Taps a bottom tab and waits until its fragment lists rows read by ServerDataController. */
    static ListView showTab(HomeActivity home, int tabId, Class<? extends Fragment> type) {
        // Tapping the tab puts its fragment under the tag "fragment". The poll below ends only
        // when that fragment has the expected class, has a view, and its lv_today has an adapter,
        // which is the sign that rows are listed.
        home.findViewById(tabId).performClick();
        // A one-element array lets the lambda hand the found list out, because captured locals
        // must be effectively final.
        ListView[] list = new ListView[1];
        TestUtil.waitUntil(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("fragment");
            // While the previous tab's fragment is still shown, or the new one has no view yet,
            // the wait goes on.
            if (!type.isInstance(shown) || shown.getView() == null) return false;
            list[0] = shown.getView().findViewById(R.id.lv_today);
            return list[0].getAdapter() != null;
        }, 20000);
        return list[0];
    }

    static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row that is not attached to
        // the list, so it can be inspected or clicked on its own.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row and returns the screen it opens. */
    static Intent openRow(HomeActivity home, ListView list, int position) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The started-activity queue was emptied just before, so the next intent read is the one
        // this tap started. The click goes to the item_today child, not to the row.
        row(list, position).findViewById(R.id.item_today).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The screen of that class among those started (the exit may also start an ad screen). */
    static Intent started(Activity activity, Class<?> type) {
        // Intents are taken from the queue in order, and those of other classes are dropped. The
        // result is null when none matches.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    static File dataDir(Context context) {
        // The downloaded databases are looked for in the "data" folder under the directory
        // UtilStorage returns for this name.
        return new File(UtilStorage.getStorageDirByMinFreeSpace(context, "jalnotia.englishreadning", 0, true), "data");
    }

    @Test
    public void eachTabListsItsDownloadedDatabase() {
        HomeActivity home = home();
        // Each entry holds the tab button, the fragment class, the title resource, the database
        // file, the row count, and the first row's title and time text. A null time means the time
        // view must be empty, as on the reading tab.
        Object[][] tabs = {
                {R.id.tab_bottom_home, TodayVideoFragment.class, R.string.video_today, "new.db", 4, "How Bees Make Honey", "2024-05-03"},
                {R.id.tab_bottom_today, TodayLessonFragment.class, R.string.lesson_today, "reading.db", 3, "The Library Card", null},
                {R.id.tab_bottom_life_science, LifeScienceFragment.class, R.string.menu_life_science, "life_science.db", 3, "Why the Sky Is Blue", "2024-04-20"}};
        for (Object[] tab : tabs) {
            // All tabs are visited in turn on one activity, so each switch also leaves the
            // previous tab.
            ListView list = showTab(home, (Integer) tab[0], (Class<? extends Fragment>) tab[1]);
            assertEquals(home.getString((Integer) tab[2]), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
            // A non-empty file shows the download really wrote the database into dataDir.
            assertTrue("downloaded " + tab[3], new File(dataDir(home), (String) tab[3]).length() > 0);
            assertEquals(tab[4], list.getAdapter().getCount());
            // The progress bar must be hidden once rows are listed.
            assertEquals(View.GONE, home.findViewById(R.id.pb_download).getVisibility());
            View first = row(list, 0);
            assertEquals(tab[5], ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(tab[6] == null ? "" : tab[6], ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
            ImageView thumbnail = first.findViewById(R.id.img_today);
            // the served thumbnail replaces the frame shown while loading
            TestUtil.waitUntil(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.frame_youtube, 10000);
            int main = home.getResources().getColor(R.color.main_jalnotia);
            int grey = home.getResources().getColor(R.color.grey_300);
            // Only the selected tab's icon is tinted with the main colour. The other three,
            // including the bookmark tab, are grey. Equality of PorterDuffColorFilter compares
            // both colour and mode.
            for (int id : new int[]{R.id.tab_bottom_home, R.id.tab_bottom_today, R.id.tab_bottom_life_science, R.id.tab_bottom_bookmark_word}) {
                assertEquals(new PorterDuffColorFilter(id == (Integer) tab[0] ? main : grey, PorterDuff.Mode.SRC_ATOP),
                        ((ImageView) home.findViewById(id)).getColorFilter());
            }
            // With the video-UI setting as it is at start, the first row of every tab opens the
            // reading screen, and the row travels as a GeneralEntry extra.
            Intent open = openRow(home, list, 0);
            assertEquals(TodayLessonActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(tab[5], ((GeneralEntry) open.getSerializableExtra("EXTRA_LESSON_ENTRY")).getTitle());
        }
        ListView list = showTab(home, R.id.tab_bottom_home, TodayVideoFragment.class);
        // The translate icon of the second video row sends that row's title to the dictionary
        // screen.
        row(list, 1).findViewById(R.id.img_translate).performClick();
        Intent dictionary = shadowOf(home).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), dictionary.getComponent().getClassName());
        assertEquals("A Day at the Train Station", dictionary.getStringExtra("EXTRA_WORD_TRANSLATE"));
    }

    @Test
    public void failedDownloadOrOfflineListsWhatIsStored() {
        HomeActivity home = home();
        assertEquals(4, showTab(home, R.id.tab_bottom_home, TodayVideoFragment.class).getAdapter().getCount());
        File stored = new File(dataDir(home), "new.db");
        // After one row is removed from the stored copy, a count of 3 proves the stored file was
        // listed, because a fresh download would give 4 again.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(stored.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("new", "_id = ?", new String[]{"204"});
        db.close();
        // the server cannot be reached: the error path lists the stored rows
        TestUtil.stopServer();
        try {
            assertEquals(3, showTab(home, R.id.tab_bottom_home, TodayVideoFragment.class).getAdapter().getCount());
        } finally {
            TestUtil.startServer();
        }
        // offline: no download, the stored rows
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A null active network is how the app sees offline, so no download is tried and the 3
        // stored rows are listed.
        assertEquals(3, showTab(home, R.id.tab_bottom_home, TodayVideoFragment.class).getAdapter().getCount());
        // offline with nothing stored: an empty list, the progress bar gone
        assertEquals(0, showTab(home, R.id.tab_bottom_today, TodayLessonFragment.class).getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.pb_download).getVisibility());
        // Going offline must also not have left a reading.db cache file.
        assertNull(UtilStorage.getCacheFile(home, "jalnotia.englishreadning/data", "reading.db"));
    }

    @Test
    public void rowOpensVideoScreenOnlyInVideoModeWithVideoId() {
        HomeActivity home = home();
        // With video UI on, a row opens TodayVideoActivity only when it carries a video id. Row 3
        // of the video tab is expected to have none, and reading-tab rows always open the reading
        // screen.
        ReferenceControl.setVideoUi(home, true);
        ListView videos = showTab(home, R.id.tab_bottom_home, TodayVideoFragment.class);
        assertEquals(TodayVideoActivity.class.getName(), openRow(home, videos, 0).getComponent().getClassName());
        assertEquals(TodayLessonActivity.class.getName(), openRow(home, videos, 3).getComponent().getClassName());
        ListView science = showTab(home, R.id.tab_bottom_life_science, LifeScienceFragment.class);
        assertEquals(TodayVideoActivity.class.getName(), openRow(home, science, 0).getComponent().getClassName());
        ListView readings = showTab(home, R.id.tab_bottom_today, TodayLessonFragment.class);
        assertEquals(TodayLessonActivity.class.getName(), openRow(home, readings, 0).getComponent().getClassName());
        // Turning the setting off applies to the list already shown, without showing the tab
        // again.
        ReferenceControl.setVideoUi(home, false);
        assertEquals(TodayLessonActivity.class.getName(), openRow(home, videos, 0).getComponent().getClassName());
    }
}
