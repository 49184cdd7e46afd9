/*
 * Shows a borderless, dialog-like rating prompt that the user can leave only through its four
 * buttons, because outside touches and the back key are ignored. Rate and cancel both save the
 * rated flag, after which the base activities stop opening this screen. The Facebook button and
 * remind-later leave the flag unset, so the prompt can come back.
 */
package com.jalnotia.englishreading.awabeapp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.controller.ReferenceControl;

/**
 * show activity rating app
 */
public class RatingJalnotiaAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_rating_appawabe);
        getWindow().setLayout(UtilFunction.getScreenWidth(this, 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the empty onBackPressed, this makes the buttons the only way out.
        this.setFinishOnTouchOutside(false);

        findViewById(R.id.tv_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set rated app
                ReferenceControl.setRatedApp(getBaseContext(), true);
                // The flag is saved before leaving for the store, so the prompt won't return even
                // if the user goes back without rating.
                UtilFunction.gotoAppMarket(RatingJalnotiaAppActivity.this, getPackageName());
                finish();
            }
        });
        findViewById(R.id.tv_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.gotoJalnotiaFanpageFB(RatingJalnotiaAppActivity.this);
                finish();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining is stored the same as rating, so the prompt is not shown again.
                ReferenceControl.setRatedApp(getBaseContext(), true);
                finish();
            }
        });

        findViewById(R.id.tv_remind_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything, so the prompt may appear on a later finish.
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onBackPressed() {
        // prevent back button
    }

}
