/*
 * Robolectric test for TodayVideoActivity, opened from the first video row with video UI on. It
 * simulates the network coming up and the YouTube page's JavaScript bridge reporting ready, then
 * waits for the player to load the row's video id. Next it touches the transcript under each
 * translate mode. Last, the video icon switches back to the reading screen.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.fragment.TodayVideoFragment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * J10: the video screen hands the row's video id to the YouTube player, shows the transcript with
 * touch-to-translate, sets the translate mode and switches back to the reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayVideoTest {

    @Before
    public void setUp() {
        TestUtil.startServer();
    }

    /**
     * Depth-first search for the first WebView, because the player view keeps its WebView
     * somewhere inside its children.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Empties the started-activity queue first, so the intent read afterwards is the one this
     * touch started.
     */
    static String touchFirstWord(TodayVideoActivity a, TextView view) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (1,1) lands near the top-left corner, on the transcript's first word.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        return shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_WORD_TRANSLATE");
    }

    @Test
    public void videoScreenLoadsVideoAndTranscript() {
        HomeActivity home = TodayTabsTest.home();
        ReferenceControl.setVideoUi(home, true);
        Intent intent = TodayTabsTest.openRow(home, TodayTabsTest.showTab(home, R.id.tab_bottom_home, TodayVideoFragment.class), 0);
        ActivityController<TodayVideoActivity> controller = Robolectric.buildActivity(TodayVideoActivity.class, intent).setup().visible();
        TodayVideoActivity a = controller.get();

        // the player starts once the system reports a network, then the page's bridge says ready
        ShadowWebView player = shadowOf(webView(a.findViewById(R.id.youtube_player_view)));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calling onAvailable on every registered callback tells the player view a network has
        // appeared, which it waits for before loading its page.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        // The bridge is added to the WebView later, so poll until it is there.
        TestUtil.waitUntil(() -> player.getJavascriptInterface("YouTubePlayerBridge") != null, 5000);
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) player.getJavascriptInterface("YouTubePlayerBridge");
        // These two calls imitate the page's JavaScript. After ready, the player loads the video
        // id at start time 0.0 through a javascript: URL.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        TestUtil.waitUntil(() -> "javascript:loadVideo('Xk3vQ9mLp2A',0.0)".equals(player.getLastLoadedUrl()), 5000);

        TextView transcript = a.findViewById(R.id.tv_transcript);
        // The transcript arrives asynchronously from the server.
        TestUtil.waitUntil(() -> transcript.getText().toString().startsWith("Bees fly from flower to flower."), 10000);
        // In the starting mode, a touch on the first word sends the whole first sentence. After
        // the word option is picked, it sends only "Bees".
        assertEquals("Bees fly from flower to flower.", touchFirstWord(a, transcript));
        a.findViewById(R.id.radio_trans_word).performClick();
        // Word mode clears both flags, dictionary mode sets only the dictionary flag, and sentence
        // mode sets only the sentence flag.
        assertFalse(ReferenceControl.isTranslateSentence(a) || ReferenceControl.isTranslateDict(a));
        assertEquals("Bees", touchFirstWord(a, transcript));
        a.findViewById(R.id.radio_trans_dict).performClick();
        assertTrue(!ReferenceControl.isTranslateSentence(a) && ReferenceControl.isTranslateDict(a));
        a.findViewById(R.id.radio_trans_sentence).performClick();
        assertTrue(ReferenceControl.isTranslateSentence(a) && !ReferenceControl.isTranslateDict(a));

        // The video icon turns video UI off with a toast and starts the reading screen for entry
        // 201. started() skips other intents, such as an ad screen.
        a.findViewById(R.id.img_video).performClick();
        assertEquals(a.getString(R.string.use_default_ui), ShadowToast.getTextOfLatestToast());
        assertFalse(ReferenceControl.isVideoUi(a));
        Intent lesson = TodayTabsTest.started(a, TodayLessonActivity.class);
        assertEquals(201, ((GeneralEntry) lesson.getSerializableExtra("EXTRA_LESSON_ENTRY")).getId());
        assertTrue(a.isFinishing());
        // Tearing the controller down releases the player and the activity.
        controller.pause().stop().destroy();
    }
}
