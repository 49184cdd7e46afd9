/*
 * Covers buying pro and showing ads under Robolectric, with the local test server started before
 * each test. The unpaid test follows the drawer item into RemoveAdsActivity, buys with no store
 * answer, then restarts Home until its random offer opens that screen. becomePro hands a purchase
 * to the screen's billing client through TestPurchases and leaves the pro flag set in preferences.
 * ExitPromptTest also calls it. The other two tests compare the same Home list of 4 rows and
 * Search's ad container, once as pro and once without, where ads fail to load.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.ads.AdView;
import com.jalnotia.englishreading.controller.ReferenceControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * J23 remove ads (drawer item, Home's random offer, the billing stand-in answering unpaid; the pro
 * path with a purchase handed in by the test) and J25 banners and native ads, which never fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestUtil.startServer();
    }

    /** Opens RemoveAdsActivity and hands it the store's answer to a completed purchase. */
    static void becomePro() {
        // idle runs the tasks the new screen queued on the main looper before the purchase
        // arrives, so the listener fires on a fully started screen.
        RemoveAdsActivity remove = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestPurchases.purchased(remove.billingClient, RemoveAdsActivity.PRODUCT_REMOVE_ADS);
        // Finishing is how the screen reacts to an accepted purchase; the pro flag is then read
        // back from preferences through the application context, so callers in other test classes
        // see the same state.
        assertTrue(remove.isFinishing());
        assertTrue(ReferenceControl.isProActive(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void removeAdsFromDrawerAndOfferStaysUnpaid() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.menu_remove_ads).performClick();
        // MoreAppsTest.waitStarted waits up to 5000 ms for the drawer click to start
        // RemoveAdsActivity and returns that intent, so the screen is built from the same extras
        // the app sent.
        Intent intent = MoreAppsTest.waitStarted(RemoveAdsActivity.class, 5000);
        RemoveAdsActivity remove = Robolectric.buildActivity(RemoveAdsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Buying gets no purchase back, so the screen must show the not-completed toast, leave pro
        // off and stay open.
        remove.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(ReferenceControl.isProActive(app));
        assertFalse(remove.isFinishing());

        // Home's draw (0..9 < 3) offers remove ads a second after start, else asks for notifications
        for (int i = 0; ; i++) {
            assertTrue("no offer in 60 starts", i < 60);
            // Each pass clears the recorded dialogs so getLatestDialog can only be this start's
            // prompt, and it builds Home with create() alone before idling 1000 ms so the delayed
            // offer or prompt has fired. With an offer chance of 3 in 10 per start, 60 misses in a
            // row has a chance of about 0.7^60, roughly 5 in 10^10, so the cap only trips when the
            // offer never comes.
            ShadowDialog.reset();
            Robolectric.buildActivity(HomeActivity.class).create();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && RemoveAdsActivity.class.getName().equals(next.getComponent().getClassName())) break;
            assertTrue("no offer: notification prompt", ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void proHidesRemoveAdsAndEveryAd() {
        // The purchase toast is still the latest one here because nothing else has shown a toast
        // since becomePro.
        becomePro();
        assertEquals(app.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.menu_remove_ads).getVisibility());
        ListView list = home.findViewById(R.id.lv_today);
        // The list loads in the background, so the wait allows up to 20000 ms. A count of exactly
        // 4 means no ad row was put among the lessons.
        TestUtil.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        assertEquals("no ad row", 4, list.getAdapter().getCount());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // For a pro user Search adds no banner at all, so its ad container has no children.
        assertEquals("no banner", 0, ((ViewGroup) search.findViewById(R.id.ln_ads)).getChildCount());
    }

    @Test
    public void unfilledAdsLeaveScreensWorking() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv_today);
        TestUtil.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        // Without pro the native ad never fills, so the list has the same 4 rows as in the pro
        // test.
        assertEquals("no ad row", 4, list.getAdapter().getCount());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup banner = search.findViewById(R.id.ln_ads);
        // The banner AdView is added at once. Idling lets its load fail, and the failure handler
        // hides the whole container. Pressing back then checks that the screen still finishes
        // normally.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no fill: banner hidden", View.GONE, banner.getVisibility());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }
}
