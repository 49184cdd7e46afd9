/*
 * Drives the more-apps flow under Robolectric. Home fills the shared static DefJalnotiaApp.appList
 * from the local stub server, and the drawer item starts JalnotiaAppActivity, whose rows are
 * checked for order, button labels and the intents each button starts. A second test counts
 * AsyncTask submissions through an overridden executor. It shows that a base screen fills the list
 * once and that a stop and start keeps the same list object. setUp resets the static list and the
 * loader singleton so that nothing left by an earlier test can satisfy a wait.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.englishreading.awabeapp.AppEntry;
import com.jalnotia.englishreading.awabeapp.DefJalnotiaApp;
import com.jalnotia.englishreading.awabeapp.JalnotiaAppActivity;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J21 more apps (drawer item, list from the served app-list database, buttons) and J22 the
 * app-list cache filled once by the base screens and Home.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Before
    public void setUp() {
        TestUtil.startServer();
        // Both tests wait on this list's size or emptiness, so a list left filled by an earlier
        // test would let those waits pass before any load ran.
        DefJalnotiaApp.appList = new ArrayList<>();
        // the loader is a singleton: set it up again for this test's app
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /** Drains the started activities until one of cls appears. */
    static Intent waitStarted(Class<?> cls, long ms) {
        // A one-element array lets the lambda hand the match out, since a lambda cannot assign a
        // local variable of the enclosing method.
        Intent[] found = new Intent[1];
        TestUtil.waitUntil(() -> {
            Intent i;
            // Each getNextStartedActivity call consumes one intent, so intents for other classes
            // started before the match are dropped. When the queue is empty, waitUntil idles the
            // main looper, sleeps 50 ms and calls this again.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, ms);
        // Null is not returned on a timeout, because waitUntil throws an AssertionError first.
        return found[0];
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by package name, so one list assertion checks both which entries
            // the adapter holds and their order.
            names.add(((AppEntry) list.getAdapter().getItem(i)).getStrpackage());
        }
        return names;
    }

    /** Installs pkg with a launcher screen. */
    static void install(String pkg) {
        // Registering both the activity and a MAIN/LAUNCHER filter makes the package resolvable as
        // launchable, which is what the test expects to turn that row's button to open.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void drawerOpensMoreAppsFromServedListWithButtons() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home downloads the served list (with English Speaking) and fills the cache from it
        TestUtil.waitUntil(() -> DefJalnotiaApp.appList.size() == 3, 20000);
        home.findViewById(R.id.menu_app_jalnotia).performClick();
        Intent intent = waitStarted(JalnotiaAppActivity.class, 5000);

        // Installed before the screen is built, so the adapter already sees grammar as installed
        // when it makes its rows.
        install("com.jalnotia.englishgrammar");
        JalnotiaAppActivity apps = Robolectric.buildActivity(JalnotiaAppActivity.class, intent).setup().get();
        ListView list = apps.findViewById(R.id.list_app);
        // The adapter is set only after background work, so the test polls for it.
        TestUtil.waitUntil(() -> list.getAdapter() != null, 10000);
        // English: global rows only, this app left out, installed grammar last
        assertEquals(List.of("com.jalnotia.englishdictionary", "com.jalnotia.englishspeaking",
                "com.jalnotia.englishgrammar"), rows(list));

        // A ListView creates child views only on layout. 2000 px of height leaves room for all
        // three rows, so getChildAt(0) to getChildAt(2) exist.
        list.layout(0, 0, 480, 2000);
        shadowOf(list).populateItems();
        TextView install = list.getChildAt(0).findViewById(R.id.tv_install);
        assertEquals(apps.getString(R.string.btn_install), install.getText().toString());
        assertEquals(apps.getString(R.string.btn_open),
                ((TextView) list.getChildAt(2).findViewById(R.id.tv_install)).getText().toString());
        // Row 0 (dictionary, not installed) starts a market: URI for its package. Row 2 (grammar,
        // installed) starts an intent for that package. Row 1's share button starts a chooser
        // wrapping a text intent that names the package.
        install.performClick();
        Intent market = shadowOf(apps).getNextStartedActivity();
        assertEquals("market://details?id=com.jalnotia.englishdictionary", market.getDataString());
        list.getChildAt(2).findViewById(R.id.tv_install).performClick();
        assertEquals("com.jalnotia.englishgrammar", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
        list.getChildAt(1).findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("com.jalnotia.englishspeaking"));

        // icons come from the local server into the image loader's disk cache
        String icon = ((AppEntry) list.getAdapter().getItem(0)).getLinkIcon();
        // Both a null result and a file not yet on disk count as not cached, so the wait ends only
        // once the icon bytes were fetched and written.
        TestUtil.waitUntil(() -> {
            File f = ImageLoader.getInstance().getDiskCache().get(icon);
            return f != null && f.exists();
        }, 10000);
    }

    @Test
    public void baseScreenFillsAppListOnceFromAssetCopy() {
        // Vietnamese is chosen before the screen is built, so the list it fills is the Vietnamese
        // set of rows.
        ReferenceControl.setLanguageCode(RuntimeEnvironment.getApplication(), "vi");
        AtomicInteger tasks = new AtomicInteger();
        // Every AsyncTask submission passes through this executor, which counts it and then runs
        // it on the real thread pool, so the counter measures how many background loads started.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        });
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        TestUtil.waitUntil(() -> !DefJalnotiaApp.appList.isEmpty(), 10000);
        List<AppEntry> filled = DefJalnotiaApp.appList;
        // Vietnamese: every row of the asset copy (with the Vietnamese-only one), this app left out
        List<String> names = new ArrayList<>();
        for (AppEntry e : filled) names.add(e.getName());
        assertEquals(List.of("Từ điển Anh Việt", "Ngữ pháp tiếng Anh", "Từ vựng tiếng Anh"), names);

        // The count is taken after the first fill, so any task submitted by the stop and start
        // would raise it.
        int before = tasks.get();
        search.stop().start();
        assertEquals("no second load", before, tasks.get());
        // assertSame checks that the static field still points at the very list filled first, not
        // a reloaded copy.
        assertSame(filled, DefJalnotiaApp.appList);
    }
}
