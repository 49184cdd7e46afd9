/*
 * Base activity that fills the shared DefJalnotiaApp.appList on start and decides, inside finish,
 * whether to show an ad or the rating prompt. Subclasses turn banner, interstitial and in-app ads
 * on separately through initAds. On finish while online, Pro users see only the rating prompt, and
 * only if they have not rated yet. For others, a loaded interstitial wins; otherwise, with
 * isShowAdsApp set and a random draw of at most 1, the code shows the rating prompt once the
 * ads-app count passes NUM_ADS_APP_TO_RATING, else an in-app ad, else the rating prompt as a
 * fallback.
 */
package com.jalnotia.englishreading.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.awabeapp.AdmodJalnotiaAppActivity;
import com.jalnotia.englishreading.awabeapp.AppEntry;
import com.jalnotia.englishreading.awabeapp.JalnotiaAppController;
import com.jalnotia.englishreading.awabeapp.DefJalnotiaApp;
import com.jalnotia.englishreading.awabeapp.RatingJalnotiaAppActivity;
import com.jalnotia.englishreading.common.AdsUtil;
import com.jalnotia.englishreading.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilRandom;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

/**
 * Manage list jalnotia apps from Database
 */

public class BaseActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can see it; it stays null until an ad finishes loading.
     */
    protected InterstitialAd interstitial;

    /**
     * Set only by initAds, so a subclass that never calls it never gets in-app ads or the rating
     * prompt on the non-Pro path.
     */
    protected boolean isShowAdsApp;

    public BaseActivity() {
        isShowAdsApp = false;
    }

    @Override
    protected void onStart() {
        getAppList(this);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish, where all the ad decisions are made.
        finish();
    }

    @Override
    public void finish() {
        // internet
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            return;
        }

        // disalble ads if user have purchased Pro version
        // pro
        if (ReferenceControl.isProActive(this)) {
            // Pro users skip every ad but still get the rating prompt until they rate or decline.
            if (!ReferenceControl.isRatedApp(this)) {
                startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
            }

            super.finish();
            // not display ads for pro version
            return;
        }

        // interstitial
        if (interstitial != null) {
            // A loaded interstitial wins over the in-app ad and the rating prompt, and the
            // activity finishes right after show is called.
            interstitial.show(BaseActivity.this);
            super.finish();
            return;
        }

        if (isShowAdsApp) {
            // For example, with the app not rated and getNumAdsApp at 4 (> 3), the rating prompt
            // opens even when an in-app ad app is available; at 3, the in-app ad comes first.
            if (UtilRandom.random(0, 9) <= 1) {
                // Computed before the branch, though only the second branch uses it.
                AppEntry item = getAppEntryAdmod();
                if (ReferenceControl.getNumAdsApp(this) > DefJalnotiaApp.NUM_ADS_APP_TO_RATING &&
                        !ReferenceControl.isRatedApp(this)) {
                    startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
                } else if (item != null) {
                    Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
                    intent.putExtra("EXTRA_APP_ENTRY", item);
                    startActivity(intent);
                } else {
                    if (!ReferenceControl.isRatedApp(this)) {
                        startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
                    }
                }
            }
        }

        super.finish();
    }

    /**
     * get application list from Jalnotia Database
     */
    static void getAppList(Context context) {
        // Static, so it can be called with any Context; only a non-empty cached list stops a new
        // database query.
        if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
            return;
        }

        final WebserviceMess processWSMess = new WebserviceMess();
        processWSMess.setMessId(DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA);
        // The Handler binds to the calling thread's looper, so the static list is replaced on the
        // thread that started the load.
        JalnotiaAppController jalnotiaAppController = new JalnotiaAppController(context, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                DefJalnotiaApp.appList = (ArrayList<AppEntry>) ((WebserviceMess) msg.obj).getData();
                return false;
            }
        }), processWSMess);
        jalnotiaAppController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * init admod
     */
    protected void initAds(boolean isBanneron, boolean isInterstitialon, boolean isShowAdsApp) {

        // Stored before the Pro check, so the flag is set even for Pro users, though finish never
        // reaches it for them.
        this.isShowAdsApp = isShowAdsApp;

        // disalble ads if user have purchased Pro version
        if (ReferenceControl.isProActive(this)) {
            return;
        }

        // request ad banner
        if (isBanneron) {
            // banner
            AdsUtil.addAdMob(this);
        }

        // interstitial
        if (!isInterstitialon) {
            // With interstitials off, no load is started and interstitial stays null, leaving the
            // in-app ad path for finish.
            return;
        }

        // interstitial
        if (UtilRandom.random(0, 9) < 1) {
            // When random(0, 9) yields 0, this start loads no interstitial.
            return;
        }

        // init interstitial ad
        Bundle extras = new Bundle();
        // Without consent to request ads, the "npa" = "1" extra asks AdMob for non-personalised
        // ads.
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        InterstitialAd.load(this, getString(R.string.admod_id_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The interstitial reference will be null until
                // an ad is loaded.
                interstitial = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                interstitial = null;
            }
        });
    }

    /**
     * get app entry in jalnotia app list to display ads
     */
    private AppEntry getAppEntryAdmod() {
        // Returns the first app in list order that is neither installed nor marked shown (a stored
        // int of 1 or more under its package name); null when none qualifies.
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0) {
            return null;
        }
        for (AppEntry item : DefJalnotiaApp.appList) {
            boolean isInstalled = UtilFunction.isAppInstall(this, item.getStrpackage());
            boolean isShowed = ReferenceControl.getIntValue(this, item.getStrpackage()) >= 1;
            if (!isInstalled && !isShowed) {
                return item;
            }
        }
        return null;
    }
}
