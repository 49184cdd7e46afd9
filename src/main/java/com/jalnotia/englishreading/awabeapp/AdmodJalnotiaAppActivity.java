/*
 * Shows a promotion for another app as a small dialog-style screen and records how often it was
 * shown. The AppEntry comes from the intent; without one the screen closes at once. Counters are
 * raised through ReferenceControl before the layout is built, and the icon loads through the
 * shared ImageLoader. Back presses and outside touches are ignored, so the screen closes only
 * through its cancel or install buttons.
 */
package com.jalnotia.englishreading.awabeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class AdmodJalnotiaAppActivity extends Activity {
    public final static String EXTRA_APP_ENTRY = "EXTRA_APP_ENTRY";
    /**
     * Replaced in onCreate by the entry from the intent.
     */
    private AppEntry entry = new AppEntry();

    public final static int NUM_ADS_APP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = (AppEntry) getIntent().getSerializableExtra(EXTRA_APP_ENTRY);
        // A missing extra finishes the screen before any counter changes or layout work.
        if (entry == null) {
            finish();
            return;
        }
        // Display count per promoted app, keyed by package name; e.g. a stored 2 becomes 3 when
        // this screen opens.
        int shownCount = ReferenceControl.getIntValue(this, entry.getStrpackage());
        ReferenceControl.putIntValue(this, entry.getStrpackage(), shownCount + 1);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_admod_appawabe);
        // Width comes from UtilFunction.getScreenWidth with factor 0.9 and height wraps the
        // content, so the screen sits like a dialog over the caller.
        getWindow().setLayout(UtilFunction.getScreenWidth(this, 0.9), ActionBar.LayoutParams.WRAP_CONTENT);
        // Transparent, so only the area the layout itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        imgIconApp = findViewById(R.id.img_icon_app);
        tvAppName = findViewById(R.id.tv_title);
        tvAppDes = findViewById(R.id.tv_des);
        tvAppName.setText(entry.getName());
        tvAppDes.setText(entry.getDes());
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the store page for the promoted package, then closes this screen.
        findViewById(R.id.tv_install).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilFunction.gotoAppMarket(
                        AdmodJalnotiaAppActivity.this, entry.getStrpackage());
                finish();
            }
        });
        // Sets up the loader before the icon request; imageloader stays null until this runs.
        initImageLoader(this);
        if (imageloader != null)
            imageloader.displayImage(entry.getLinkIcon(), imgIconApp, optionsImage);
        // Counts every promotion shown, separately from the per-package count above.
        ReferenceControl.setNumAdsApp(this, ReferenceControl.getNumAdsApp(this) + 1);

    }

    /**
     * Left empty so back does not close the promotion.
     */
    @Override
    public void onBackPressed() {
        //disable back button
    }

    @Override
    public void finish() {
        super.finish();
    }

    TextView tvAppName;
    TextView tvAppDes;
    ImageView imgIconApp;

    ImageLoader imageloader;
    /**
     * Shows a placeholder icon while loading and when loading fails, and caches on disk and in
     * memory. These options are passed with the icon request in place of the loader defaults.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_android_app)
            .showImageOnLoading(R.drawable.ic_android_app).cacheOnDisk(true)
            .cacheInMemory(true).considerExifParams(true).build();

    // Init ImageLoader
    private void initImageLoader(Context context) {
        // Defaults for requests without their own options: fade in over 500 ms, wait 50 ms before
        // loading, cache in memory only, and decode in full ARGB_8888 colour.
        DisplayImageOptions config = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .delayBeforeLoading(50).cacheInMemory(true).cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler())
                .build();

        // Two download threads run at just below normal priority and serve requests first in,
        // first out. They share a 1 MB LRU memory cache that keeps one size per image.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                .memoryCacheSize(1 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(config).build();

        // ImageLoader is a process-wide singleton, shared with JalnotiaAppActivity's static loader.
        ImageLoader.getInstance().init(configuration);

        imageloader = ImageLoader.getInstance();
    }
}
