/*
 * Follows a first launch from Splash to Home under Robolectric with native graphics. The test
 * answers Splash's storage permission request and waits for it to start Home. It then builds Home
 * from that same intent and waits for the today list to fill. After its checks it prints Home's
 * title, the shown fragment and each GeneralEntry row, and saveScreen draws the decor view into a
 * PNG. The waits poll with TestUtil.waitUntil because neither the copy nor the list is ready when
 * setup returns.
 */
package com.jalnotia.englishreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J1/J2 launch, as a new user: Splash asks for storage, copies assets/data to storage, opens Home;
 * Home shows the videos tab filled from the served new.db. Also the README's start command: it
 * prints what Home shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Before
    public void setUp() {
        TestUtil.startServer();
    }

    @Test
    public void splashCopiesDataAndOpensHomeWithVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);

        ShadowActivity.PermissionsRequest request = shadowSplash.getLastRequestedPermission();
        assertNotNull("storage permission asked", request);
        // The request must carry Splash's REQUEST_STORAGE code, since that code is handed back
        // unchanged below.
        assertEquals(SplashActivity.REQUEST_STORAGE, request.requestCode);
        // The permission is granted in the shadow application before the result is delivered, so a
        // permission check inside the callback also sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent[] next = new Intent[1];
        // Waits up to 20 s for a started intent that names a component; one without a component
        // would make getClassName below fail, so it is not accepted.
        TestUtil.waitUntil(() -> (next[0] = shadowSplash.getNextStartedActivity()) != null
                && next[0].getComponent() != null, 20000);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        File copied = UtilStorage.getCacheFile(app, "jalnotia.englishreadning/data", "english_reading_v1.db");
        assertNotNull("asset database copied to storage", copied);

        // visible() attaches the window and gives it a size, which the drawing saved at the end
        // needs.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().visible().get();
        ListView list = home.findViewById(R.id.lv_today);
        TestUtil.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);

        TextView title = home.findViewById(R.id.tv_title);
        assertEquals(home.getString(R.string.video_today), title.getText().toString());
        // The shown tab is looked up by the "fragment" tag that Home gives its content fragment.
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(shown instanceof com.jalnotia.englishreading.fragment.TodayVideoFragment);

        StringBuilder screen = new StringBuilder("=== Home ===\n");
        screen.append("title: ").append(title.getText()).append('\n');
        screen.append("selected tab: ").append(shown.getClass().getSimpleName()).append('\n');
        // Only GeneralEntry rows are printed; other adapter items are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof GeneralEntry) {
                GeneralEntry entry = (GeneralEntry) row;
                screen.append("  row: ").append(entry.getTitle()).append(" | ").append(entry.getTime()).append('\n');
            }
        }
        System.out.println(screen);
        saveScreen(home.getWindow().getDecorView(), new File("target/home.png"));
    }

    /**
     * Never fails the test: any exception, and a LinkageError from native graphics that cannot
     * load, is caught and only reported. Width and height are raised to at least 1 because
     * createBitmap rejects zero, as for a view not yet laid out.
     */
    private static void saveScreen(View view, File out) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screen saved: " + out.getAbsolutePath());
        } catch (Exception | LinkageError e) {
            System.out.println("screen not saved: " + e);
        }
    }
}
