/*
 * Robolectric tests of the lesson screens, run on the lesson database shipped in the assets and
 * the audio served by TestUtil's server. setUp copies the assets' data folder into storage, marks
 * external storage as mounted and makes every media source report 10 seconds, so lessons can open
 * and play with a known length. The helpers open screens as a user would (drawerItem through Home,
 * opened for the next lesson start, lesson straight from the database), wait for lists to reach an
 * exact count, and read back the drawable resource an ImageView was made from. BookMarkDB is
 * written directly to seed favourite and downloaded flags, and read afterwards to check what the
 * screens stored.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.database.ListeningDB;
import com.jalnotia.englishreading.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** J5-J8: lessons by level, favourite lessons, search and the lesson screen, on the shipped and served data. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    private Application app;

    @Before
    public void setUp() {
        TestUtil.startServer();
        app = RuntimeEnvironment.getApplication();
        // what Splash's request 4 does on first start: the lesson database into storage
        File root = UtilStorage.getStorageDirByMinFreeSpace(app, "jalnotia.englishreadning", 0, true);
        // Puts the shipped data folder under the root chosen above; without it the level, search
        // and lesson screens have no lessons to list.
        UtilStorage.copyFileOrDir(app.getAssets(), app, "data", root.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each source reports a 10000 ms duration and no preparation delay, so a lesson's audio
        // ends 10 s after it starts; the seek and end-of-track checks rely on that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Builds a fresh Home and clicks the item directly, without opening the drawer. It then passes
     * 300 ms of looper time so the delayed start happens, and fails if nothing was started.
     */
    private Intent drawerItem(int id) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Waits up to 10 s for an exact row count, not just a non-empty list, so a half-loaded or
     * still-unfiltered list fails the wait instead of being read.
     */
    private static ListView filledList(Activity activity, int id, int count) {
        ListView list = activity.findViewById(id);
        TestUtil.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000);
        return list;
    }

    /**
     * Builds a bare lesson with only an id, a title and the two flags; the title is "lesson " plus
     * the id, for example "lesson 5".
     */
    private static GeneralEntry stored(int id, boolean favourite, boolean downloaded) {
        GeneralEntry e = new GeneralEntry();
        e.setId(id);
        e.setTitle("lesson " + id);
        e.setFavorite(favourite);
        e.setDownloaded(downloaded);
        return e;
    }

    /**
     * Returns the resource id the ImageView's current drawable was created from, which lets tests
     * tell ic_downloaded_on from ic_downloaded_off without comparing pixels.
     */
    private static int resId(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asks the adapter for a fresh row with no recycled view; clicks on it run that row's own
     * listeners.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Consumes the next started intent, requires it to open LessonDetailActivity and returns the
     * lesson it carries as a serialized extra.
     */
    private static GeneralEntry opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        return (GeneralEntry) next.getSerializableExtra("EXTRA_LESSON_ENTRY");
    }

    /**
     * Null-checked at each step so polling before the streamer or its player exists reads false
     * instead of throwing.
     */
    private static boolean playing(LessonDetailActivity detail) {
        return detail.audioStreamer != null && detail.audioStreamer.getMediaPlayer() != null
                && detail.audioStreamer.getMediaPlayer().isPlaying();
    }

    /**
     * Scans every lesson in the shipped database and attaches the one with the given id; if none
     * matches, the screen starts with no lesson extra.
     */
    private ActivityController<LessonDetailActivity> lesson(int id) {
        Intent intent = new Intent(app, LessonDetailActivity.class);
        for (GeneralEntry e : new ListeningDB(app, "english_reading_v1.db").getAllLesson()) {
            if (e.getId() == id) intent.putExtra("EXTRA_LESSON_ENTRY", e);
        }
        return Robolectric.buildActivity(LessonDetailActivity.class, intent).setup();
    }

    @Test
    public void levelFromDrawerListsLessonsStarsAndOpensOne() {
        // Lesson 5 is seeded as downloaded and not starred, so its row shows ic_downloaded_on
        // while row 0 shows off.
        new BookMarkDB(app).addLessonBookmark(stored(5, false, true));
        Intent intent = drawerItem(R.id.menu_level2);
        assertEquals(GroupLevelActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GroupLevelActivity> ctrl = Robolectric.buildActivity(GroupLevelActivity.class, intent).setup();
        GroupLevelActivity level = ctrl.get();
        ListView list = filledList(level, R.id.listcategory, 3);
        assertEquals(app.getString(R.string.menu_group2), ((TextView) level.findViewById(R.id.tv_title)).getText());
        // Level 2 lists lessons 6, 5 and 4 in that order, with lesson 5 in row 1, as the click
        // below confirms.
        assertEquals(6, ((GeneralEntry) list.getAdapter().getItem(0)).getId());
        assertEquals(4, ((GeneralEntry) list.getAdapter().getItem(2)).getId());
        assertEquals(list.getAdapter(), ((GridView) level.findViewById(R.id.gridview_category)).getAdapter());

        assertEquals(R.drawable.ic_downloaded_on, resId(row(list, 1), R.id.img_downloaded));
        assertEquals(R.drawable.ic_downloaded_off, resId(row(list, 0), R.id.img_downloaded));
        View first = row(list, 0);
        // The first click stars lesson 6 and stores it as the only favourite; the second click
        // unstars it and empties the list.
        assertTrue(first.findViewById(R.id.img_fav).performClick());
        assertEquals(R.drawable.ic_star_on, resId(first, R.id.img_fav));
        assertEquals(app.getString(R.string.add_remind_sucessful), ShadowToast.getTextOfLatestToast());
        assertEquals(6, new BookMarkDB(app).getFavoriteLessonList().get(0).getId());
        assertTrue(first.findViewById(R.id.img_fav).performClick());
        assertEquals(app.getString(R.string.delete_remind), ShadowToast.getTextOfLatestToast());
        assertTrue(new BookMarkDB(app).getFavoriteLessonList().isEmpty());

        assertTrue(row(list, 1).performClick());
        assertEquals(5, opened(level).getId());
        // The star is written straight to BookMarkDB, then pause and resume must reload the flags
        // so row 1 shows ic_star_on.
        new BookMarkDB(app).addLessonBookmark(stored(5, true, true));   // starred on the lesson screen
        ctrl.pause().resume();
        assertEquals(R.drawable.ic_star_on, resId(row(list, 1), R.id.img_fav));
    }

    @Test
    public void favouritesFromDrawerEmptyThenListedAndMarked() {
        Intent intent = drawerItem(R.id.menu_fav);
        assertEquals(FavoriteLessonActivity.class.getName(), intent.getComponent().getClassName());
        FavoriteLessonActivity fav = Robolectric.buildActivity(FavoriteLessonActivity.class, intent).setup().get();
        // With no bookmarks the empty panel only appears once loading ends, hence the wait.
        TestUtil.waitUntil(() -> fav.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE, 5000);
        assertEquals(app.getString(R.string.empty_list_lesson),
                ((TextView) fav.findViewById(R.id.tv_empty_reminder)).getText().toString());
        assertEquals(app.getString(R.string.menu_favorite), ((TextView) fav.findViewById(R.id.tv_title)).getText());

        BookMarkDB db = new BookMarkDB(app);
        db.addLessonBookmark(stored(2, true, false));
        db.addLessonBookmark(stored(7, true, false));
        // Reuses the drawer intent with position 1, which must colour the second row's title
        // red_500 and leave the first row another colour.
        intent.putExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", 1);
        FavoriteLessonActivity marked = Robolectric.buildActivity(FavoriteLessonActivity.class, intent).setup().get();
        ListView list = filledList(marked, R.id.list_fav, 2);
        assertEquals(View.GONE, marked.findViewById(R.id.ln_empty).getVisibility());
        // 400 ms of looper time pass so the marking has been applied before the colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int red = app.getResources().getColor(R.color.red_500);
        assertEquals(red, ((TextView) row(list, 1).findViewById(R.id.title)).getCurrentTextColor());
        assertFalse(red == ((TextView) row(list, 0).findViewById(R.id.title)).getCurrentTextColor());
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals(((GeneralEntry) list.getAdapter().getItem(1)).getId(), opened(marked).getId());
    }

    @Test
    public void searchFiltersClearsAndOpensTheShownRow() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.findViewById(R.id.ic_search).performClick());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SearchActivity> ctrl = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        // With no filter, search lists all 9 shipped lessons.
        ListView list = filledList(ctrl.get(), R.id.listphrase, 9);

        ((TextView) ctrl.get().findViewById(R.id.etsearch)).setText("BICYCLE");  // title of lesson 3, and in its text
        // filledList below waits for the restored text to filter the new instance down to one row.
        SearchActivity search = ctrl.recreate().get();     // turned: the field keeps its text, the list comes later
        list = filledList(search, R.id.listphrase, 1);
        TextView field = search.findViewById(R.id.etsearch);
        assertEquals("BICYCLE", field.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.img_delete).getVisibility());
        assertEquals(3, ((GeneralEntry) list.getAdapter().getItem(0)).getId());
        // Lesson 3 must open both through the list's item click and through a click on the row
        // view itself.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(3, opened(search).getId());
        assertTrue(row(list, 0).performClick());
        assertEquals(3, opened(search).getId());

        field.setText("salt water");        // only in the text of lesson 8
        // Filtering after a text change runs on the main looper, so it is idled before the adapter
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, ((GeneralEntry) list.getAdapter().getItem(0)).getId());
        field.setText("no such lesson");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        // The delete icon clears the field, hides itself and brings back all 9 lessons.
        assertTrue(search.findViewById(R.id.img_delete).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.img_delete).getVisibility());
        assertEquals(9, list.getAdapter().getCount());
    }

    @Test
    public void searchKeepsItsFilterAfterALesson() {
        ActivityController<SearchActivity> ctrl = Robolectric.buildActivity(SearchActivity.class).setup();
        ListView list = filledList(ctrl.get(), R.id.listphrase, 9);
        ((TextView) ctrl.get().findViewById(R.id.etsearch)).setText("rain");
        TestUtil.waitUntil(() -> list.getAdapter().getCount() == 2, 5000);
        list.performItemClick(row(list, 0), 0, 0);
        opened(ctrl.get());
        // Takes the search screen through leaving for the lesson and coming back; the "rain"
        // filter must still apply, so the count stays 2 instead of refilling to 9.
        ctrl.pause().stop().restart().resume();              // back from the lesson
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void lessonScreenDownloadsPlaysAndHasItsTabs() {
        GroupLevelActivity level = Robolectric.buildActivity(GroupLevelActivity.class,
                new Intent(app, GroupLevelActivity.class).putExtra("EXTRA_LESSON", 1)).setup().get();
        ListView list = filledList(level, R.id.listcategory, 3);
        assertTrue(row(list, 2).performClick());
        Intent intent = shadowOf(level).getNextStartedActivity();
        ActivityController<LessonDetailActivity> ctrl = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup();
        LessonDetailActivity detail = ctrl.get();
        assertEquals("A Walk in the Park", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout tabs = detail.findViewById(R.id.tabHost);
        int bar = app.getColor(R.color.main_jalnotia);
        int selected = ((TextView) tabs.getChildAt(0)).getCurrentTextColor();
        int other = ((TextView) tabs.getChildAt(1)).getCurrentTextColor();
        // Both labels must differ from the bar colour, and the selected one must differ from the
        // other.
        assertTrue("both tab labels show on the bar, the selected one apart", selected != bar && other != bar && selected != other);

        // Opening the lesson downloads its audio and then plays it; the wait covers both steps.
        TestUtil.waitUntil(() -> playing(detail), 10000);
        File audio = UtilStorage.getCacheFile(app, ".jalnotia.englishreadning/audio", "1.mp3");
        // The cached file must match the 416 bytes of the served 1.mp3, and the bookmark row is
        // then flagged downloaded.
        assertEquals(416, audio.length());
        assertTrue(new BookMarkDB(app).getAllLessonBookMark().get(0).isDownloaded());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_play).getVisibility());
        // img_play toggles: the first click pauses and the second resumes.
        assertTrue(detail.findViewById(R.id.img_play).performClick());
        assertFalse(playing(detail));
        assertTrue(detail.findViewById(R.id.img_play).performClick());
        assertTrue(playing(detail));

        assertTrue(detail.findViewById(R.id.img_replay).performClick());
        assertEquals("Replay", ShadowToast.getTextOfLatestToast());
        assertTrue(ReferenceControl.isReplay(detail));
        assertTrue(detail.findViewById(R.id.img_favorite).performClick());
        assertEquals(app.getString(R.string.add_remind_sucessful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new BookMarkDB(app).getFavoriteLessonList().get(0).getId());
        // Choosing word translation turns sentence translation off in ReferenceControl.
        assertTrue(detail.findViewById(R.id.radio_trans_word).performClick());
        assertFalse(ReferenceControl.isTranslateSentence(detail));

        TextView transcript = detail.findViewById(R.id.tv_transcript);
        assertTrue(transcript.getText().toString().startsWith("Every morning, Anna walks in the park."));
        // An ACTION_UP at (5, 5) lands on the transcript's first word, so the dictionary opens
        // with "Every".
        transcript.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent translate = shadowOf(detail).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), translate.getComponent().getClassName());
        assertEquals("Every", translate.getStringExtra("EXTRA_WORD_TRANSLATE"));

        RecyclerView words = detail.findViewById(R.id.list_vocab);
        TestUtil.waitUntil(() -> words.getAdapter() != null, 10000);
        assertEquals(3, words.getAdapter().getItemCount());
        // Takes the lesson screen through to destroy before the test ends.
        ctrl.pause().stop().destroy();
    }

    @Test
    public void bookmarkFlagsMergeOntoLessonsById() {
        BookMarkDB db = new BookMarkDB(app);
        // Seeds three bookmark states: lesson 1 starred only, lesson 2 downloaded only, and lesson
        // 3 downloaded but unstarred through removeFavoriteLesson.
        db.addLessonBookmark(stored(1, true, false));
        db.addLessonBookmark(stored(2, false, true));
        db.removeFavoriteLesson(stored(3, true, true));   // unstarred, keeps its downloaded flag
        ArrayList<GeneralEntry> lessons = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            // setLessonBookMark must overwrite both flags of each lesson from the bookmark rows
            // matched by id; lesson 4 has no row, so both of its flags go false.
            lessons.add(stored(id, true, true));          // stale flags must not survive
        }
        db.setLessonBookMark(lessons);
        // Favourite and downloaded flags expected for lessons 1 to 4; for example, lesson 3 is
        // {false, true}.
        boolean[][] flags = {{true, false}, {false, true}, {false, true}, {false, false}};
        for (int i = 0; i < 4; i++) {
            assertEquals("favourite " + (i + 1), flags[i][0], lessons.get(i).isFavorite());
            assertEquals("downloaded " + (i + 1), flags[i][1], lessons.get(i).isDownloaded());
        }
        // Only lesson 1 is left as a favourite.
        assertEquals(1, db.getFavoriteLessonList().size());
    }

    @Test
    public void cachedAudioPlaysSeeksAndStopsOrReplaysAtTheEnd() throws Exception {
        // Seeds 64 KB as lesson 2's cached audio; because setUp fixed every source at 10 s, the
        // total time reads 00:10.
        File cached = UtilStorage.createCacheFile(app, 0, ".jalnotia.englishreadning", "audio", "2.mp3", false);
        Files.write(cached.toPath(), new byte[64 * 1024]);
        ActivityController<LessonDetailActivity> ctrl = lesson(2);
        LessonDetailActivity detail = ctrl.get();
        TextView total = detail.findViewById(R.id.tv_total_time);
        TestUtil.waitUntil(() -> playing(detail) && "00:10".equals(total.getText().toString()), 10000);
        // An unchanged length shows that playback used the cache and no download overwrote it.
        assertEquals(64 * 1024, cached.length());           // played from the cache, not downloaded again

        SeekBar bar = detail.findViewById(R.id.sb_player);
        // The stop-tracking callback performs the seek; the asserted 5000 to 5999 ms is about half
        // of the 10000 ms track.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        int at = detail.audioStreamer.getMediaPlayer().getCurrentPosition();
        assertTrue("seek to half: " + at, at >= 5000 && at < 6000);

        // Six more seconds run past the 10 s end, so playback stops and the play icon returns to
        // ic_play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(playing(detail));
        assertEquals(R.drawable.ic_play, resId(detail.getWindow().getDecorView(), R.id.img_play));

        // With replay on, the track restarts at its end, so after 11 s, more than one full length,
        // it is still playing.
        assertTrue(detail.findViewById(R.id.img_replay).performClick());
        assertTrue(detail.findViewById(R.id.img_play).performClick());
        assertTrue(playing(detail));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue("replayed", playing(detail));
        ctrl.pause().stop().destroy();
    }

    @Test
    public void audioDownloadErrorsAreReported() throws Exception {
        // A plain file with the folder's name blocks creating the audio folder, which the screen
        // reports as not enough space.
        File blocker = new File(app.getExternalFilesDir(null), ".jalnotia.englishreadning");
        assertTrue(blocker.createNewFile());
        lesson(1);                                           // the audio folder cannot be made
        TestUtil.waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.not_enough_space)), 10000);
        assertTrue(blocker.delete());

        // Lesson 3's audio download fails: the screen reports the error, keeps no file and flags
        // no lesson as downloaded.
        lesson(3);                                           // 3.mp3 is not on the server
        TestUtil.waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.error_downloading)), 10000);
        assertNull(UtilStorage.getCacheFile(app, ".jalnotia.englishreadning/audio", "3.mp3"));
        for (GeneralEntry e : new BookMarkDB(app).getAllLessonBookMark()) {
            assertFalse(e.isDownloaded());
        }

        // With no active network the download is refused with its own message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lesson(1);
        TestUtil.waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.no_internet_connect_download_audio)), 10000);

        // With storage removed the message shows without any wait, and no 1.mp3 is left in the
        // cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        lesson(1);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.not_found_sdcard)));
        assertNull(UtilStorage.getCacheFile(app, ".jalnotia.englishreadning/audio", "1.mp3"));
    }
}
