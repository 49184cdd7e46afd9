/*
 * Tests touch-to-translate and the dictionary pop-up under Robolectric with native graphics, so a
 * TextView's Layout can turn a character offset into screen coordinates. setUp starts the test
 * server, sets Vietnamese as the target language and gives every media source a playable length.
 * The helpers build a lesson screen around a two-sentence transcript and send a finger-up on a
 * chosen word. They also start DictionaryActivity with the text and language extras that a touch
 * would send. The tests cover sentence and word modes, going offline, the companion app hand-off,
 * storing and reusing the looked-up word, kept punctuation in translations, and
 * Util.getWordOrSentence at its edges.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.entry.PhraseEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J12 touch-to-translate, J11 dictionary pop-up, J13 companion dictionary app, and the rules they
 * rest on (word/sentence picking, the . ? ! markers, one bookmark row per word).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DictionaryTest {

    /**
     * Two sentences split by ". " let a touch in the second one show that sentence mode stops at
     * the full stop.
     */
    private static final String TRANSCRIPT = "Every morning, Anna walks in the park. She sees birds in the old trees.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestUtil.startServer();
        // The target language comes from preferences, so "vi" set here is what a touch sends as
        // EXTRA_TO_TRANSLATE.
        ReferenceControl.setLanguageCode(app, "vi");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A lesson screen (lesson 1 of the shipped data) showing its transcript tab. */
    private LessonDetailActivity openLesson() {
        GeneralEntry lesson = new GeneralEntry();
        lesson.setId(1);
        lesson.setTitle("A Walk in the Park");
        lesson.setTranscript(TRANSCRIPT);
        // The transcript is passed inside the lesson entry, so the lesson screen shows this text
        // without loading it.
        Intent start = new Intent(app, LessonDetailActivity.class).putExtra("EXTRA_LESSON_ENTRY", lesson);
        return Robolectric.buildActivity(LessonDetailActivity.class, start).setup().visible().get();
    }

    /** Lifts a finger on the second letter of word in the view's text. */
    private static void touch(TextView view, String word) {
        Layout layout = view.getLayout();
        // The touch aims at the second letter so it falls inside the word, not on a boundary. In
        // TRANSCRIPT "birds" starts at index 48, so offset 49, the "i", is hit.
        int offset = view.getText().toString().indexOf(word) + 1;
        int line = layout.getLineForOffset(offset);
        // x is the middle of that letter, halfway between its left edge and the next one. Layout
        // coordinates leave out the view's padding, so the total left and top padding is added to
        // get view coordinates.
        float x = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2 + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // Only a finger-up event is sent; the screens act when the finger lifts, so no down event
        // is needed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private DictionaryActivity openDictionary(Intent intent) {
        // visible() is needed so the result views are measured and the visibility checks below
        // mean something.
        return Robolectric.buildActivity(DictionaryActivity.class, intent).setup().visible().get();
    }

    private static Intent dictionaryIntent(String text, String to) {
        return new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class)
                .putExtra("EXTRA_WORD_TRANSLATE", text).putExtra("EXTRA_FROM_TRANSLATE", "en").putExtra("EXTRA_TO_TRANSLATE", to);
    }

    private static String text(DictionaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void touchPicksSentenceOrWordOrSaysOffline() {
        LessonDetailActivity lesson = openLesson();
        TextView transcript = lesson.findViewById(R.id.tv_transcript);

        touch(transcript, "birds");
        // In the default mode the touch sends the whole sentence around the word, with the source
        // language fixed to "en".
        Intent next = shadowOf(lesson).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("She sees birds in the old trees.", next.getStringExtra("EXTRA_WORD_TRANSLATE"));
        assertEquals("en", next.getStringExtra("EXTRA_FROM_TRANSLATE"));
        assertEquals("vi", next.getStringExtra("EXTRA_TO_TRANSLATE"));

        // After switching to word mode the same spot sends only "birds".
        lesson.findViewById(R.id.radio_trans_word).performClick();
        touch(transcript, "birds");
        assertEquals("birds", shadowOf(lesson).getNextStartedActivity().getStringExtra("EXTRA_WORD_TRANSLATE"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen's connectivity check fail, so the touch
        // shows a toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        touch(transcript, "park");
        assertNull(shadowOf(lesson).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_internet_connect_translate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordModeOnALessonAfterTodaysDictionaryModeOpensThePopUp() {
        GeneralEntry reading = new GeneralEntry();
        reading.setId(101);
        reading.setType(3);
        reading.setAudio("reading_101");
        Intent today = new Intent(app, TodayLessonActivity.class).putExtra("EXTRA_LESSON_ENTRY", reading);
        // Today's screen is switched to dictionary mode first. The lesson screen's own word-mode
        // choice must still lead to DictionaryActivity, not to the companion app's install prompt.
        Robolectric.buildActivity(TodayLessonActivity.class, today).setup().get().findViewById(R.id.radio_trans_dict).performClick();

        LessonDetailActivity lesson = openLesson();
        lesson.findViewById(R.id.radio_trans_word).performClick();
        touch(lesson.findViewById(R.id.tv_transcript), "park");
        Intent next = shadowOf(lesson).getNextStartedActivity();
        assertNotNull("the pop-up, not the dictionary app's prompt", next);
        assertEquals(DictionaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("park", next.getStringExtra("EXTRA_WORD_TRANSLATE"));
    }

    @Test
    public void dictionaryShowsTranslationsPronunciationPlaysAndSavesWord() {
        // The padded, capitalised input is trimmed for the title, yet the bookmark row below
        // stores the word as "park" in lower case.
        DictionaryActivity dictionary = openDictionary(dictionaryIntent(" Park ", "vi"));
        assertEquals("Park", text(dictionary, R.id.txt_example_title));
        // Both lookups run in the background, so the test waits up to 10000 ms for the
        // pronunciation to appear and the second result to fill.
        TestUtil.waitUntil(() -> dictionary.findViewById(R.id.tv_pronounce).getVisibility() == View.VISIBLE
                && text(dictionary, R.id.tv_result_yandex).length() > 0, 10000);
        assertEquals("Công viên", text(dictionary, R.id.tv_result_google));
        assertEquals("Công viên", text(dictionary, R.id.tv_result_yandex));
        assertEquals("/pɑːrk/", text(dictionary, R.id.tv_pronounce));
        // The word's audio is saved under the mp3 cache folder and played, and the player is left
        // in STARTED.
        assertNotNull("word audio stored", UtilStorage.getCacheFile(app, "jalnotia.englishreadning/mp3", "park.mp3"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(dictionary.mp).getState());

        // The lookup saves the word with its translation and pronunciation into the reminder list;
        // there is exactly one entry because the database starts empty.
        List<PhraseEntry> words = new BookMarkDB(app).getAllRemindEntryVocabulary();
        assertEquals(1, words.size());
        assertEquals("park", words.get(0).getTitle());
        assertEquals("Công viên", words.get(0).getTranslate());
        assertEquals("/pɑːrk/", words.get(0).getPronounce());

        dictionary.findViewById(R.id.btnOk).performClick();
        assertTrue(dictionary.isFinishing());

        // looked up again: the stored audio plays, and the word keeps one row
        DictionaryActivity again = openDictionary(dictionaryIntent("park", "vi"));
        TestUtil.waitUntil(() -> again.findViewById(R.id.tv_pronounce).getVisibility() == View.VISIBLE, 10000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(again.mp).getState());
        assertEquals(1, new BookMarkDB(app).getAllBookMarkEntryVocabulary().size());
    }

    @Test
    public void dictionaryModeOffersInstallOrSendsWordToApp() {
        GeneralEntry reading = new GeneralEntry();
        reading.setId(101);
        reading.setType(3);
        reading.setTitle("A Library Card");
        reading.setAudio("reading_101");
        Intent start = new Intent(app, TodayLessonActivity.class).putExtra("EXTRA_LESSON_ENTRY", reading);
        TodayLessonActivity today = Robolectric.buildActivity(TodayLessonActivity.class, start).setup().visible().get();
        TextView transcript = today.findViewById(R.id.tv_transcript);
        // This reading's transcript is not in the entry; it is loaded from the server, so the test
        // waits up to 10000 ms for text before touching it.
        TestUtil.waitUntil(() -> transcript.getText().length() > 0, 10000);
        today.findViewById(R.id.radio_trans_dict).performClick();
        // Earlier starts from building the screen are cleared so each later getNextStartedActivity
        // sees only what a touch caused.
        shadowOf(today).clearNextStartedActivities();

        // not installed: the prompt; offline OK keeps it open, cancel closes it
        touch(transcript, "Lan");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.install_english_dictionary_app),
                ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the online half.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, OK only shows a toast and the prompt stays open. Cancel closes it, and nothing
        // has been started at all.
        prompt.findViewById(R.id.tv_ok).performClick();
        assertEquals(app.getString(R.string.no_internet_connect_download_app), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(today).getNextStartedActivity());

        // online OK goes to the store page of the app
        shadowOf(cm).setActiveNetworkInfo(network);
        touch(transcript, "Lan");
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.findViewById(R.id.tv_ok).performClick();
        assertFalse(prompt.isShowing());
        // Online, OK closes the prompt and starts a view intent whose data ends with the companion
        // app's store id.
        assertTrue(shadowOf(today).getNextStartedActivity().getDataString().endsWith("id=com.jalnotia.englishdictionary"));

        // installed: the word goes to the app
        PackageInfo dictionaryApp = new PackageInfo();
        dictionaryApp.packageName = "com.jalnotia.englishdictionary";
        // Registering the package makes it look installed. The next touch then sends the word, in
        // lower case, as an extra of the app's USER_ACTION intent.
        shadowOf(app.getPackageManager()).installPackage(dictionaryApp);
        touch(transcript, "Lan");
        Intent sent = shadowOf(today).getNextStartedActivity();
        assertEquals("com.jalnotia.englishdictionary.USER_ACTION", sent.getAction());
        assertEquals("lan", sent.getStringExtra("JALNOTIA_WORD"));
    }

    @Test
    public void wordAndSentencePickingAtEdges() {
        // In this text, offsets 0, 6, 13 and 26 hold a quote, a comma and spaces, and picking
        // there gives an empty string. 27 gives "o" and 29 gives "clock" because the apostrophe
        // splits words. 99 is past the end and falls back to the last word "now".
        String text = "\"Hello,\" said Tom. Is it 5 o'clock? Go now";
        String[][] words = {{"0", ""}, {"1", "Hello"}, {"3", "Hello"}, {"6", ""}, {"9", "said"}, {"15", "Tom"}, {"13", ""},
                {"26", ""}, {"27", "o"}, {"29", "clock"}, {"40", "now"}, {"99", "now"}};
        for (String[] w : words) {
            assertEquals("word at " + w[0], w[1], Util.getWordOrSentence(text, Integer.parseInt(w[0]), true));
        }
        // Sentences end at . ? or !, and the quotes and comma stay inside the first one. The last
        // sentence has no mark and runs to the end of the text, also for offsets past it.
        String[][] sentences = {{"0", "\"Hello,\" said Tom."}, {"20", "Is it 5 o'clock?"}, {"38", "Go now"}, {"99", "Go now"}};
        for (String[] s : sentences) {
            assertEquals("sentence at " + s[0], s[1], Util.getWordOrSentence(text, Integer.parseInt(s[0]), false));
        }
        // A newline also ends a sentence. Offset 15 lies in "Second", so only that line comes
        // back, without its newline. Null, blank and empty text all give an empty string.
        assertEquals("Second line", Util.getWordOrSentence("First line\nSecond line\n", 15, false));
        assertEquals("", Util.getWordOrSentence(null, 3, true));
        assertEquals("", Util.getWordOrSentence("  ", 0, true));
        assertEquals("", Util.getWordOrSentence("", 0, false));
    }

    @Test
    public void sentenceMarksSurviveBothTranslations() {
        // The input mixes quotes, a slash and all three sentence marks. Both translations keep
        // them in place, and the word after the slash stays untranslated in both.
        DictionaryActivity dictionary = openDictionary(dictionaryIntent("\"Hello.\" Is it rain/snow? Walk fast!", "vi"));
        TestUtil.waitUntil(() -> text(dictionary, R.id.tv_result_google).length() > 0
                && text(dictionary, R.id.tv_result_yandex).length() > 0, 10000);
        assertEquals("\"Xin chào.\" Là nó mưa/snow? Đi bộ nhanh!", text(dictionary, R.id.tv_result_google));
        assertEquals("\"Xin chào.\" Là nó mưa/snow? Đi bộ nhanh!", text(dictionary, R.id.tv_result_yandex));
        assertEquals(View.GONE, dictionary.findViewById(R.id.pb_dictionary_search).getVisibility());
    }

    @Test
    public void failedLookupsShowTheErrorPaths() {
        // the backends refuse a language they do not offer
        DictionaryActivity refused = openDictionary(dictionaryIntent("park", "xx"));
        TestUtil.waitUntil(() -> text(refused, R.id.txt_example_title).equals("ERROR TRANSLATE"), 10000);
        assertEquals(View.GONE, refused.findViewById(R.id.pb_dictionary_search).getVisibility());

        // offline: the no-internet panel instead of a search
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When offline at open, the screen shows its no-internet panel straight away and never
        // shows the progress bar.
        shadowOf(cm).setActiveNetworkInfo(null);
        DictionaryActivity offline = openDictionary(dictionaryIntent("park", "vi"));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.pb_dictionary_search).getVisibility());
    }
}
