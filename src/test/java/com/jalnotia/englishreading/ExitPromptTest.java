/*
 * Tests the prompts started when a screen finishes online: the rating screen, and a promo for one
 * app from DefJalnotiaApp.appList. That list is static, so it is emptied before and after each
 * test and filled by useApps with package-only entries. Each started intent is read back through
 * shown() as a short string. Which prompt appears depends on state kept in preferences: the promo
 * count, a per-package shown mark, the rated flag and pro. Home's exit also depends on the loaded
 * app list. The lesson screen adds a random draw; the search screen has no promo.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.jalnotia.englishreading.awabeapp.AdmodJalnotiaAppActivity;
import com.jalnotia.englishreading.awabeapp.AppEntry;
import com.jalnotia.englishreading.awabeapp.DefJalnotiaApp;
import com.jalnotia.englishreading.awabeapp.RatingJalnotiaAppActivity;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.entry.GeneralEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * J24 exit prompts: the rating screen and the one-app promo shown when a screen finishes online,
 * by the rules of HomeActivity.finish, BaseActionBarActivity.displayAds and BaseActivity.finish.
 * Home's back is sent as finish(): Robolectric's Activity.onBackPressed does not call the override.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitPromptTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestUtil.startServer();
        // Resetting here stops apps loaded by one test's Home from leaking into the next test.
        DefJalnotiaApp.appList = new ArrayList<>();
    }

    @After
    public void tearDown() {
        DefJalnotiaApp.appList = new ArrayList<>();
    }

    private void useApps(String... packages) {
        for (String pkg : packages) {
            AppEntry e = new AppEntry();
            e.setStrpackage(pkg);
            DefJalnotiaApp.appList.add(e);
        }
    }

    /**
     * Robolectric records every start made through the application, so each call takes the oldest
     * one not yet read, whichever screen made it.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Discards the starts made while building the screens, so later checks see only starts caused
     * by an exit.
     */
    private void drain() {
        while (next() != null) ;
    }

    /** The started screen's class, the promoted package after '/' for the promo, or the data. */
    private String shown() {
        Intent i = next();
        if (i == null) return null;
        // A store link has no component, so its data URI is returned. For a screen, the short
        // class name is joined with "/" and the promoted package when the intent carries an
        // AppEntry, as in PROMO + "com.jalnotia.englishgrammar".
        if (i.getComponent() == null) return i.getDataString();
        AppEntry e = (AppEntry) i.getSerializableExtra(AdmodJalnotiaAppActivity.EXTRA_APP_ENTRY);
        return i.getComponent().getShortClassName() + (e == null ? "" : "/" + e.getStrpackage());
    }

    private static final String RATING = ".awabeapp.RatingJalnotiaAppActivity";
    private static final String PROMO = ".awabeapp.AdmodJalnotiaAppActivity/";

    @Test
    public void homeExitShowsPromoThenRatingOnlineOnly() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home fills the app list from the server in the background; the wait allows up to 20000
        // ms for the three apps.
        TestUtil.waitUntil(() -> DefJalnotiaApp.appList.size() == 3, 20000);
        drain();

        home.finish();
        Intent promo = next();
        // One finish starts only the promo, for the first app. The promo marks that package as
        // shown with the value 1 and raises the promo count to 1.
        assertNull("one prompt per exit", next());
        AdmodJalnotiaAppActivity admod = Robolectric.buildActivity(AdmodJalnotiaAppActivity.class, promo).setup().get();
        assertEquals("English Dictionary", ((TextView) admod.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, ReferenceControl.getIntValue(app, "com.jalnotia.englishdictionary"));
        assertEquals(1, ReferenceControl.getNumAdsApp(app));
        // Install opens the app's store page as a market URI and closes the promo.
        admod.findViewById(R.id.tv_install).performClick();
        assertEquals("market://details?id=com.jalnotia.englishdictionary", shown());
        assertTrue(admod.isFinishing());

        // With the count raised to the maximum, the next exit shows the rating screen instead of a
        // promo. The same intent is then built three times to test each button from a fresh
        // screen.
        ReferenceControl.setNumAdsApp(app, DefJalnotiaApp.NUM_ADS_APP_TO_RATING_MAX);
        home.finish();
        Intent rating = next();
        assertEquals(RatingJalnotiaAppActivity.class.getName(), rating.getComponent().getClassName());
        RatingJalnotiaAppActivity later = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
        // Remind later only closes the screen. Cancel and rate both set the rated flag, so it is
        // cleared between tries, and rate also opens this app's own store page.
        later.findViewById(R.id.tv_remind_later).performClick();
        assertTrue(later.isFinishing());
        assertFalse(ReferenceControl.isRatedApp(app));
        RatingJalnotiaAppActivity cancel = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
        cancel.findViewById(R.id.tv_cancel).performClick();
        assertTrue(ReferenceControl.isRatedApp(app));
        ReferenceControl.setRatedApp(app, false);
        RatingJalnotiaAppActivity rate = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
        rate.findViewById(R.id.tv_rating).performClick();
        assertTrue(ReferenceControl.isRatedApp(app));
        assertEquals("market://details?id=" + app.getPackageName(), shown());

        ReferenceControl.setRatedApp(app, false);
        // With no network, finishing Home starts no prompt, even though the app has not been
        // rated.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.finish();
        assertNull("offline: no prompt", next());
    }

    @Test
    public void ratingCountWindowAndPromoPick() {
        // For counts 0 to 5, rating is skipped unless the count is 4. Once the app is rated,
        // rating is skipped whatever the count.
        for (int n = 0; n <= 5; n++) {
            ReferenceControl.setNumAdsApp(app, n);
            assertEquals("count " + n, n != 4, DefJalnotiaApp.isSkipRatingApp(app));
        }
        ReferenceControl.setRatedApp(app, true);
        assertTrue(DefJalnotiaApp.isSkipRatingApp(app));
        ReferenceControl.setRatedApp(app, false);

        useApps("com.jalnotia.englishdictionary", "com.jalnotia.englishgrammar", "com.jalnotia.englishspeaking");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        drain();
        ReferenceControl.setNumAdsApp(app, 4);
        // At count 4 the rating screen wins over the promo even though an app is still eligible.
        home.finish();
        assertEquals("count 4: rating before promo", RATING, shown());
        ReferenceControl.setNumAdsApp(app, 0);
        MoreAppsTest.install("com.jalnotia.englishdictionary");
        ReferenceControl.putIntValue(app, "com.jalnotia.englishgrammar", 1);
        // Back at count 0, the dictionary app is installed and grammar is marked shown, so the
        // promo skips both and picks speaking, the third app. When speaking is marked too, no app
        // is left and the exit falls back to rating; once the app is rated, nothing starts.
        home.finish();
        assertEquals("first app neither installed nor shown", PROMO + "com.jalnotia.englishspeaking", shown());
        ReferenceControl.putIntValue(app, "com.jalnotia.englishspeaking", 1);
        home.finish();
        assertEquals("none left: rating", RATING, shown());
        ReferenceControl.setRatedApp(app, true);
        home.finish();
        assertNull(next());
    }

    @Test
    public void lessonScreenExitRules() {
        useApps("com.jalnotia.englishgrammar");
        GeneralEntry lesson = new GeneralEntry();
        lesson.setId(3);
        lesson.setTitle("Lesson three");
        Intent intent = new Intent(app, LessonDetailActivity.class).putExtra("EXTRA_LESSON_ENTRY", lesson);
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        drain();
        // a draw of 0 or 1 (in 0..9) shows a prompt: exit until one is shown
        assertEquals(PROMO + "com.jalnotia.englishgrammar", exitUntilShown(detail));
        ReferenceControl.putIntValue(app, "com.jalnotia.englishgrammar", 1);
        assertEquals(RATING, exitUntilShown(detail));
        ReferenceControl.setRatedApp(app, true);
        // Thirty backs give the draw many chances to pick a prompt. None is started, because the
        // app is rated and no app is left.
        for (int i = 0; i < 30; i++) {
            detail.onBackPressed();
        }
        assertNull("rated, no app left: nothing", next());

        ReferenceControl.setRatedApp(app, false);
        ReferenceControl.putIntValue(app, "com.jalnotia.englishgrammar", 0);
        // A pro user gets the rating screen on the very first back and nothing else, so pro skips
        // both the draw and the promo.
        AdsTest.becomePro();
        detail.onBackPressed();
        assertEquals("pro: rating only, no draw", RATING, shown());
        assertNull(next());
    }

    private String exitUntilShown(LessonDetailActivity detail) {
        // Returns null after 200 backs with no start, which fails the equality check in the
        // caller.
        for (int i = 0; i < 200; i++) {
            detail.onBackPressed();
            String shown = shown();
            if (shown != null) return shown;
        }
        return null;
    }

    @Test
    public void searchScreenExitRules() {
        useApps("com.jalnotia.englishgrammar");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        drain();
        // Search asks for no house ad (initAds(.., .., false)) and the interstitial never fills
        search.onBackPressed();
        // Without pro, a back on Search starts nothing, neither promo nor rating. As pro it goes
        // straight to the rating screen, and once the app is rated, back starts nothing.
        assertNull(next());
        AdsTest.becomePro();
        search.onBackPressed();
        assertEquals(RATING, shown());
        ReferenceControl.setRatedApp(app, true);
        search.onBackPressed();
        assertNull(next());
    }
}
