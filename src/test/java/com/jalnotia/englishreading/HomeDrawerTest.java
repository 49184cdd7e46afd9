/*
 * Robolectric tests that drive Home's side menu with clicks and then check three things: the menu
 * view's visibility, the toggle icon's state and the intents Home starts. setUp builds one Home
 * per test and lets a second of main-looper time pass. It then dismisses any launch dialog and
 * drains the intents already started, so getNextStartedActivity in a test sees only what that
 * test's clicks caused. tapItem bundles the open, tap, check-closed and capture steps that the
 * item test repeats for each menu entry.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.jalnotia.englishreading.awabeapp.JalnotiaAppActivity;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable.IconState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J2/J3: Home's drawer opens and closes from the icon, toolbar and header; each item and header icon does its work. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    private HomeActivity home;
    private ShadowActivity shadowHome;
    /**
     * The drawer panel: VISIBLE means open and GONE means closed in every assertion below.
     */
    private View menu;

    @Before
    public void setUp() {
        // Started before Home is built, so the local server is already up if Home fetches from it
        // during setup.
        TestUtil.startServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowHome = shadowOf(home);
        menu = home.findViewById(R.id.menu);
        // Let the launch draw (remove ads or the notification prompt) happen and clear it away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null) prompt.dismiss();
        while (shadowHome.getNextStartedActivity() != null) ;
    }

    /**
     * Reads the toggle icon's state from Home's helper: the assertions pair ARROW with an open
     * drawer and BURGER with a closed one.
     */
    private IconState icon() {
        return home.helper.getState();
    }

    @Test
    public void menuIconToolbarAndHeaderToggleTheDrawer() {
        assertEquals(View.GONE, menu.getVisibility());
        home.findViewById(R.id.ic_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(IconState.ARROW, icon());
        // Idles the looper so layout has run and the menu's top and the toolbar's bottom hold
        // measured values before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.widget.Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue("the open drawer leaves the toolbar's icons in reach", menu.getTop() >= toolbar.getBottom());
        home.findViewById(R.id.ln_menu_header).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(IconState.BURGER, icon());
        // The navigation button has no id here, so it is found as the toolbar child ImageButton
        // whose drawable is the toolbar's navigation icon; clicking it must reopen the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        assertEquals(View.VISIBLE, menu.getVisibility());
        home.findViewById(R.id.ic_menu).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** Opens the drawer, taps the item, checks the drawer closed and returns what was started 300 ms later. */
    private Intent tapItem(int id) {
        home.findViewById(R.id.ic_menu).performClick();
        home.findViewById(id).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(IconState.BURGER, icon());
        // One-slot array so the lambda, which may capture only effectively final locals, can hand
        // back the intent it polled.
        Intent[] started = new Intent[1];
        // The item's screen starts after a delay, so 300 ms of looper time pass first; waitUntil
        // then retries for up to 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestUtil.waitUntil(() -> (started[0] = shadowHome.getNextStartedActivity()) != null, 5000);
        return started[0];
    }

    @Test
    public void drawerItemsCloseTheDrawerAndOpenTheirScreens() {
        // Index i maps to level i + 1 in EXTRA_LESSON; for example, menu_level3 at i = 2 must
        // carry 3.
        int[] levels = {R.id.menu_level1, R.id.menu_level2, R.id.menu_level3};
        for (int i = 0; i < levels.length; i++) {
            Intent level = tapItem(levels[i]);
            assertEquals(GroupLevelActivity.class.getName(), level.getComponent().getClassName());
            assertEquals(i + 1, level.getIntExtra("EXTRA_LESSON", 0));
        }
        Intent fav = tapItem(R.id.menu_fav);
        assertEquals(FavoriteLessonActivity.class.getName(), fav.getComponent().getClassName());
        // The default 0 given to getIntExtra means a missing extra fails the check against -1.
        assertEquals(-1, fav.getIntExtra("EXTRA_PHRASE_ENTRY_POS_LESSON", 0));
        assertEquals(SettingActivity.class.getName(), tapItem(R.id.menu_setting).getComponent().getClassName());
        assertEquals(JalnotiaAppActivity.class.getName(), tapItem(R.id.menu_app_jalnotia).getComponent().getClassName());
        assertEquals(RemoveAdsActivity.class.getName(), tapItem(R.id.menu_remove_ads).getComponent().getClassName());

        // Mail builds a SENDTO with a mailto URI of the developer address string, share wraps a
        // SEND in a chooser, and rating views the store page of this package.
        Intent mail = tapItem(R.id.menu_mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.email_deverloper), mail.getDataString());
        Intent share = tapItem(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent rate = tapItem(R.id.menu_rating);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
    }

    @Test
    public void headerIconsOpenSearchAndTranslate() {
        home.findViewById(R.id.ic_search).performClick();
        // Read at once, with no idling, so the search screen must be started synchronously by the
        // click.
        assertEquals(SearchActivity.class.getName(), shadowHome.getNextStartedActivity().getComponent().getClassName());

        // No app handles the translate action: a toast, nothing started.
        home.findViewById(R.id.ic_translate).performClick();
        assertNull(shadowHome.getNextStartedActivity());
        assertEquals(home.getString(R.string.common_no_translate_app), ShadowToast.getTextOfLatestToast());

        // Registers a fake handler for the TRANSLATE action in the shadow package manager, so the
        // second tap finds it and starts a chooser wrapping that action.
        ResolveInfo translator = new ResolveInfo();
        translator.activityInfo = new ActivityInfo();
        translator.activityInfo.packageName = "org.example.translator";
        translator.activityInfo.name = "Translate";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TRANSLATE"), translator);
        home.findViewById(R.id.ic_translate).performClick();
        Intent chooser = shadowHome.getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("android.intent.action.TRANSLATE",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
