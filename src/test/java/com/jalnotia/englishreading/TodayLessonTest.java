/*
 * Tests TodayLessonActivity against the local stub server. Screens are opened with a GeneralEntry
 * extra, and downloads are awaited with TestUtil.waitUntil. Results are checked in the views and
 * in the files written under the external files dir's jalnotia.englishreadning folder, split into
 * txt and audio subfolders. Helpers build entries from id, type, video id and audio name, and list
 * a folder as a sorted set so that string comparisons do not depend on directory order. The tests
 * cover the first Today readings row with playback and translate modes, the Vietnamese UI, offline
 * start, file naming per type, the switch to the video screen and a failed download.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.fragment.TodayLessonFragment;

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
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * J9: the reading screen shows the transcripts, the suggestion panel, downloads and plays the
 * audio, sets the translate mode and switches to the video screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayLessonTest {

    @Before
    public void setUp() {
        TestUtil.startServer();
        // A mounted external storage state gives the downloads a place to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the host decodes no audio: every file plays as 3 s of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static String text(TodayLessonActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static TreeSet<String> files(String folder) {
        // Folder name is spelled as the app's paths use it; a different spelling would list an
        // empty folder.
        String[] names = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "jalnotia.englishreadning/" + folder).list();
        // File.list() returns null when the folder does not exist yet, which is treated as empty
        // so a fresh run compares to "[]".
        return new TreeSet<>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
    }

    static GeneralEntry entry(int id, int type, String videoId, String audio) {
        GeneralEntry entry = new GeneralEntry();
        entry.setId(id);
        entry.setType(type);
        entry.setVideoId(videoId);
        entry.setAudio(audio);
        entry.setTitle("Lesson " + id);
        return entry;
    }

    /**
     * The entry travels as a Serializable extra under EXTRA_LESSON_ENTRY, and setup() runs the
     * activity through create, start and resume.
     */
    static ActivityController<TodayLessonActivity> open(GeneralEntry entry) {
        return Robolectric.buildActivity(TodayLessonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TodayLessonActivity.class).putExtra("EXTRA_LESSON_ENTRY", entry)).setup();
    }

    @Test
    public void readingShowsTranscriptSuggestionAndPlaysAudio() {
        HomeActivity home = TodayTabsTest.home();
        // The intent comes from row 0 of Home's Today readings tab, so it is the one the app
        // itself builds.
        Intent intent = TodayTabsTest.openRow(home, TodayTabsTest.showTab(home, R.id.tab_bottom_today, TodayLessonFragment.class), 0);
        ActivityController<TodayLessonActivity> controller = Robolectric.buildActivity(TodayLessonActivity.class, intent).setup();
        TodayLessonActivity a = controller.get();
        assertEquals("The Library Card", text(a, R.id.tv_title));
        // Both texts come from downloaded transcript files, so the test waits until both start
        // with the expected text.
        TestUtil.waitUntil(() -> text(a, R.id.tv_transcript).startsWith("Today Lan gets her first library card.")
                && text(a, R.id.tv_suggest).startsWith("library card: a card"), 10000);
        View suggest = a.findViewById(R.id.img_suggest);
        // The suggestion panel stays hidden until img_suggest is clicked, and each click toggles
        // it. The Vietnamese transcript stays hidden in the English UI.
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_suggest).getVisibility());
        suggest.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_suggest).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_transcript_vi).getVisibility());
        suggest.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_suggest).getVisibility());

        // the audio is downloaded, then plays
        ImageView play = a.findViewById(R.id.img_play);
        // The play button shows only after the audio is downloaded, and the file is named from the
        // entry's audio name plus .mp3.
        TestUtil.waitUntil(() -> play.getVisibility() == View.VISIBLE, 10000);
        assertEquals("[reading_101.mp3]", files("audio").toString());
        // 200 ms of looper time lets playback start on the stubbed 3-second media.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(a.audioStreamer.getMediaPlayer().isPlaying());
        // While playing the button shows the pause icon, and a click pauses.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(a.audioStreamer.getMediaPlayer().isPlaying());

        // Three radio buttons map onto two stored flags: sentence sets only the sentence flag,
        // dict only the dictionary flag, and word clears both.
        a.findViewById(R.id.radio_trans_sentence).performClick();
        assertTrue(ReferenceControl.isTranslateSentence(a) && !ReferenceControl.isTranslateDict(a));
        a.findViewById(R.id.radio_trans_dict).performClick();
        assertTrue(!ReferenceControl.isTranslateSentence(a) && ReferenceControl.isTranslateDict(a));
        a.findViewById(R.id.radio_trans_word).performClick();
        assertTrue(!ReferenceControl.isTranslateSentence(a) && !ReferenceControl.isTranslateDict(a));

        a.findViewById(R.id.img_video).performClick();
        // This reading has no video, so the video button only shows a toast and the screen stays
        // open.
        assertEquals(a.getString(R.string.no_video_lesson), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void vietnameseUiShowsTranslationAndVietnameseSuggestion() {
        ReferenceControl.setLanguageCode(RuntimeEnvironment.getApplication(), "vi");
        // Type 3 entry 103 with an empty audio name.
        ActivityController<TodayLessonActivity> controller = open(entry(103, 3, null, ""));
        TodayLessonActivity a = controller.get();
        TestUtil.waitUntil(() -> a.findViewById(R.id.img_suggest).getVisibility() == View.VISIBLE
                && text(a, R.id.tv_transcript).length() > 0 && text(a, R.id.tv_transcript_vi).length() > 0, 10000);
        // In the Vietnamese UI three transcript files are fetched, suffixed _en, _svi and _vi,
        // listed here in sorted order.
        assertEquals("[103_en.txt, 103_svi.txt, 103_vi.txt]", files("txt").toString());
        a.findViewById(R.id.img_suggest).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_suggest).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_transcript_vi).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_transcript_vi).getVisibility());
        // no audio name: the player is hidden and nothing is downloaded
        assertEquals(View.GONE, a.findViewById(R.id.ln_audio).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fr_time_audio).getVisibility());
        assertEquals("[]", files("audio").toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void offlineSaysNoConnection() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<TodayLessonActivity> controller = open(entry(101, 3, null, "reading_101"));
        TestUtil.waitUntil(() -> app.getString(R.string.no_internet_connect_download_audio).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ln_empty).getVisibility());
        // Both folders stay empty, and their two "[]" strings joined give "[][]".
        assertEquals("[][]", files("txt").toString() + files("audio"));
        controller.pause().stop().destroy();
    }

    @Test
    public void transcriptAndAudioFileNamesPerType() {
        // Type 3 names its transcripts from the id with _en and _sen and its audio from the audio
        // name. Type 1 names both files after the video id. Type 2 names the transcript after the
        // video id and the audio after the id.
        String[][] expected = {
                {"[101_en.txt, 101_sen.txt]", "[reading_101.mp3]"},
                {"[Xk3vQ9mLp2A.txt]", "[Xk3vQ9mLp2A.mp3]"},
                {"[Lm2nB8vTq6R.txt]", "[301.mp3]"}};
        GeneralEntry[] entries = {entry(101, 3, null, "reading_101"), entry(201, 1, "Xk3vQ9mLp2A", null), entry(301, 2, "Lm2nB8vTq6R", null)};
        for (int i = 0; i < entries.length; i++) {
            // Snapshots before opening keep files from earlier entries out of the comparison,
            // since nothing is deleted between entries.
            TreeSet<String> txt = files("txt");
            TreeSet<String> audio = files("audio");
            ActivityController<TodayLessonActivity> controller = open(entries[i]);
            TodayLessonActivity a = controller.get();
            TestUtil.waitUntil(() -> a.findViewById(R.id.img_play).getVisibility() == View.VISIBLE
                    && text(a, R.id.tv_transcript).length() > 0, 10000);
            TreeSet<String> newTxt = files("txt");
            newTxt.removeAll(txt);
            TreeSet<String> newAudio = files("audio");
            newAudio.removeAll(audio);
            assertEquals(expected[i][0], newTxt.toString());
            assertEquals(expected[i][1], newAudio.toString());
            controller.pause().stop().destroy();
        }
        // a row with a video switches to the video screen
        ActivityController<TodayLessonActivity> controller = open(entries[1]);
        // A type 1 row with a video id stores the video UI choice, starts TodayVideoActivity with
        // the same entry and finishes this screen.
        controller.get().findViewById(R.id.img_video).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.use_video_ui), ShadowToast.getTextOfLatestToast());
        assertTrue(ReferenceControl.isVideoUi(controller.get()));
        Intent video = TodayTabsTest.started(controller.get(), TodayVideoActivity.class);
        assertEquals("Xk3vQ9mLp2A", ((GeneralEntry) video.getSerializableExtra("EXTRA_LESSON_ENTRY")).getVideoId());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // a video row without a video id: its transcript and audio are missing on the server,
        // so the error toast shows and no file is left
        ActivityController<TodayLessonActivity> missing = open(entry(204, 1, "", null));
        // Entry 204 has an empty video id, and the wait ends only when the error toast is the
        // latest one.
        TestUtil.waitUntil(() -> missing.get().getString(R.string.error_downloading).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("", text(missing.get(), R.id.tv_transcript));
        assertFalse(files("txt").contains(".txt") || files("audio").contains(".mp3"));
        missing.pause().stop().destroy();
    }
}
