/*
 * Tests the Home tab of saved words under Robolectric with native graphics, so list rows are
 * really laid out and can be read by position. save writes an entry straight into BookMarkDB with
 * type 13 and remind on, so the tab sees what a dictionary lookup would leave. The first test
 * checks the empty panel, then saves two words and gives only park an mp3 file. It reopens the tab
 * to reload the rows and checks their text, the star toggling the reminder set, and speaking by
 * file or by the speech engine. The second test starts Home with a reminder position and checks
 * that the list scrolls to that row and colours it.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.PhraseEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J15: the bookmarked words tab of Home, filled with words as the dictionary pop-up saves them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMarkWordsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestUtil.startServer();
    }

    /** Saved the way DictionaryActivity saves a looked-up word. */
    private void save(String word, String translate, String pronounce) {
        PhraseEntry entry = new PhraseEntry();
        entry.setTitle(word);
        entry.setTranslate(translate);
        entry.setPronounce(pronounce);
        // Remind is set so the word is counted by getAllRemindEntryVocabulary; the star test below
        // relies on both words starting in that set.
        entry.setType(13);
        entry.setRemind(true);
        new BookMarkDB(app).addBookmarkEntryVocabulary(entry);
    }

    private static ListView waitForList(HomeActivity home) {
        // The list is found by id inside the tab and needs laid-out children before getChildAt
        // works, so this waits up to 10000 ms for both. That only happens because callers build
        // Home with visible().
        TestUtil.waitUntil(() -> home.findViewById(R.id.list_words) != null
                && ((ListView) home.findViewById(R.id.list_words)).getChildCount() > 0, 10000);
        return home.findViewById(R.id.list_words);
    }

    private static String text(View row, int id) {
        // Trimmed so any whitespace around the bound text does not break the comparisons.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void tabShowsSavedWordsTogglesRemindAndSpeaks() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(R.id.tab_bottom_bookmark_word).performClick();
        // With nothing saved yet the tab shows its empty panel, which proves the later rows come
        // from the saves below.
        TestUtil.waitUntil(() -> home.findViewById(R.id.ln_empty) != null
                && home.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE, 10000);

        save("park", "công viên", "/pɑːrk/");
        save("bird", "chim", "/bɝːd/");
        // The file goes under the app's external files folder in the same mp3 folder
        // DictionaryTest checks through UtilStorage. Only park gets a file, so the two words take
        // different speak paths.
        File audio = new File(app.getExternalFilesDir(null), "jalnotia.englishreadning/mp3/park.mp3");
        audio.getParentFile().mkdirs();
        Files.copy(new File("stubs/server-data/dictionarydata/app/dictionary/en/us/park.mp3").toPath(), audio.toPath());
        // Every media source is reported as 1000 ms long with no preparation delay, so the player
        // can be prepared and started without real audio decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The array lets the lambda hand back the MediaPlayer that the speak click creates.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        // Clicking the tab again reloads the rows from the database, which now holds the two saved
        // words.
        home.findViewById(R.id.tab_bottom_bookmark_word).performClick();
        ListView list = waitForList(home);
        assertEquals(home.getString(R.string.menu_bookmark_words), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, list.getCount());
        // bird was saved after park yet is row 0, so newer words come first.
        View bird = list.getChildAt(0), park = list.getChildAt(1);
        assertEquals("bird", text(bird, R.id.tvenglish));
        assertEquals("chim", text(bird, R.id.tvtranslate));
        assertEquals("/bɝːd/", text(bird, R.id.tvpronounce));
        assertEquals("/pɑːrk/", text(park, R.id.tvpronounce));

        // the star takes the word out of the reminders and back
        bird.findViewById(R.id.img_fav).performClick();
        assertEquals(home.getString(R.string.delete_remind), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new BookMarkDB(app).getAllRemindEntryVocabulary().size());
        list.getChildAt(0).findViewById(R.id.img_fav).performClick();
        assertEquals(home.getString(R.string.add_remind_sucessful), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new BookMarkDB(app).getAllRemindEntryVocabulary().size());

        // speak: the stored mp3 of park, the speech engine for bird
        list.getChildAt(1).findViewById(R.id.ic_speak).performClick();
        // park, at row 1, has a stored file, so its click starts the captured MediaPlayer rather
        // than the speech engine.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speech engine can only speak once its init listener reports SUCCESS, and the shadow
        // never calls it by itself, so the test does.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // rows bound again keep the engine that reported ready
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.ic_speak).performClick();
        // The speak click on bird, which has no file, goes to that same engine instance and speaks
        // the word's title.
        assertEquals("bird", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void reminderPositionScrollsToThatWord() {
        // Twenty words are saved, word0 to word19, so position 15 is well below the first screen
        // of rows.
        for (int i = 0; i < 20; i++) {
            save("word" + i, "từ " + i, "");
        }
        // The extra gives a list position, not a word. With newest first, position p holds word(19
        // − p), so position 15 is word4.
        Intent reminder = new Intent(app, HomeActivity.class).putExtra("EXTRA_PHRASE_ENTRY_POS_WORD", 15);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, reminder).setup().visible().get();
        ListView list = waitForList(home);
        TestUtil.waitUntil(() -> list.getFirstVisiblePosition() <= 15 && 15 <= list.getLastVisiblePosition(), 5000);
        // getChildAt counts from the first visible row, so the position is turned into a child
        // index by subtracting getFirstVisiblePosition.
        View row = list.getChildAt(15 - list.getFirstVisiblePosition());
        TextView title = row.findViewById(R.id.tvenglish);
        assertEquals("word4", title.getText().toString());
        // The red title marks the row named by the reminder. A first visible position above 0
        // shows that the list scrolled instead of the row simply fitting on the first screen.
        assertEquals(home.getColor(R.color.red_500), title.getCurrentTextColor());
        assertTrue(list.getFirstVisiblePosition() > 0);
    }
}
