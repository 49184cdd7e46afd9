package com.jalnotia.englishreading.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.englishreading.awabeapp.AppEntry;
import com.jalnotia.englishreading.awabeapp.DefJalnotiaApp;
import com.jalnotia.englishreading.awabeapp.JalnotiaAppActivity;
import com.jalnotia.englishreading.awabeapp.JalnotiaAppController;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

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
        // Loads the list only while the shared cache is empty.
        if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
            return;
        }

        final WebserviceMess processWSMess = new WebserviceMess();
        processWSMess.setMessId(DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA);
        JalnotiaAppController jalnotiaAppController = new JalnotiaAppController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                DefJalnotiaApp.appList = (ArrayList<AppEntry>) ((WebserviceMess) msg.obj).getData();
                return false;
            }
        }), processWSMess);
        jalnotiaAppController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
