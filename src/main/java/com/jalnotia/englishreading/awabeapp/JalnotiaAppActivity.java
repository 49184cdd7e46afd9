/*
 * Lists other apps fetched from a web service and lets the user install or open them. onCreate
 * starts a JalnotiaAppController task with a list request. Its reply arrives through handler and
 * becomes a new JalnotiaAppAdapter. The static image loader set up here is what that adapter uses
 * for icons.
 */
package com.jalnotia.englishreading.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

public class JalnotiaAppActivity extends Activity {
    ListView list;
    JalnotiaAppAdapter adapter;
    AppEntry entry = new AppEntry();
    ArrayList<AppEntry> lstapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the chosen language.
        UtilLanguage.updateLanguage(this);
        setContentView(R.layout.activity_appawabe);
        list = findViewById(R.id.list_app);
        // The request starts before initImageLoader, but handler processes the reply on the main
        // thread only after onCreate returns, so the loader is ready by then.
        getData();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initImageLoader(this);

    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        // The message id tells the controller which request to make; the reply comes back in the
        // same message type.
        mess.setMessId(DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA);
        JalnotiaAppController controller = new JalnotiaAppController(this, handler,
                mess);
        // Runs on the shared thread pool rather than the serial executor, so it does not wait
        // behind other AsyncTasks.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressWarnings("unchecked")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A null reply is dropped and the list stays empty; every other reply builds a fresh
            // adapter from the returned data.
            WebserviceMess mess = (WebserviceMess) msg.obj;
            if (mess == null)
                return false;
            lstapp = (ArrayList<AppEntry>) mess.getData();
            adapter = new JalnotiaAppAdapter(
                    JalnotiaAppActivity.this, lstapp);
            list.setAdapter(adapter);

            return false;
        }
    });

    /**
     * Static so JalnotiaAppAdapter can reach it. It is null until initImageLoader runs, and the
     * adapter checks for that.
     */
    public static ImageLoader imageloader;

    // Init ImageLoader
    public static void initImageLoader(Context context) {
        // Default display options fade each image in over 500 ms after a 50 ms delay and cache in
        // memory only. Two FIFO threads below normal priority share a 1 MB LRU memory cache.
        DisplayImageOptions config = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .delayBeforeLoading(50).cacheInMemory(true).cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler())
                .build();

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

        // The instance is process-wide, so both activities in this package end up using the same
        // loader.
        ImageLoader.getInstance().init(configuration);

        imageloader = ImageLoader.getInstance();

    }
}
