/*
 * Shows a splash screen, makes sure storage permission has been asked for, then after a two-second
 * delay starts a ServerDataController task and opens HomeActivity when that task's handler is
 * signalled. Timer callbacks run off the main thread, so they post to handlerStartUp, which runs
 * startup on the thread that created the activity.
 */
package com.jalnotia.englishreading;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.englishreading.common.PermissionUtils;
import com.jalnotia.englishreading.controller.ServerDataController;

import com.jalnotia.englishreading.base.BaseSplashActivity;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.WebserviceMess;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseSplashActivity {

    public static final int REQUEST_STORAGE = 1221;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        //Change status bar color
        UtilFunction.changeSystemStatusBarColor(0, this);

        //Fade in
        UtilFunction.fadein(this, R.id.lnSplash, 200);

        //Set language
        UtilLanguage.setLanguageCode(this);

        //Check and request permission
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without the permission, startup waits for onRequestPermissionsResult instead of the
            // timer below.
            PermissionUtils.requestPermission(this, REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    handlerStartUp.sendEmptyMessage(0);
                }
            }, 2000);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Startup is scheduled whether the permission was granted or denied; only the request code
        // is checked.
        if (requestCode == REQUEST_STORAGE) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    handlerStartUp.sendEmptyMessage(0);
                }
            }, 2000);
        }
    }


    /**
     * Moves the timer's signal onto the activity's thread before startup runs.
     */
    Handler handlerStartUp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            startup();

            return false;
        }
    });

    /**
     * Passed to the controller; any message it receives opens HomeActivity.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            startMainActivity();

            return false;
        }
    });

    private void startup() {

        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(4);

        ServerDataController controller = new ServerDataController(SplashActivity.this, handler, mess);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void startMainActivity() {

        startActivity(new Intent(this, HomeActivity.class));
        // Must follow startActivity to apply the zoom animation to this switch.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        // Removes the splash from the back stack so Back does not return to it.
        finish();
    }
}
