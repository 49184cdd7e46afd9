package com.jalnotia.englishreading.base;

import android.content.Context;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.englishreading.awabeapp.JalnotiaAppActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;


/**
 * Base of the home screen: the shared image loader and the jalnotia app list.
 */
public class BaseMainActivity extends AppCompatActivity {

    /**
     * Static so the adapters can reach it. It is null until initImageLoader runs.
     */
    public static ImageLoader imageloader;

    private static DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    // Init ImageLoader: the same process-wide loader JalnotiaAppActivity sets up
    protected void initImageLoader(Context context) {
        JalnotiaAppActivity.initImageLoader(context);
        imageloader = ImageLoader.getInstance();
    }

    public static void mDisplayImage(String url, ImageView imageView) {
        if (imageloader == null) {
            return;
        }
        imageloader.displayImage(url, imageView, optionsImage);
    }

    /**
     * get application list from Jalnotia Database
     */
    protected void getAppList() {
        BaseActivity.getAppList(this);
    }
}
