/*
 * Base activity that, on each start, loads the app list into DefJalnotiaApp.appList in the
 * background while it is still empty, and that may show an ad or prompt as it finishes. Subclasses
 * call initAds to add a banner and possibly start loading an interstitial. When finishing online,
 * displayAds shows the loaded interstitial; if none is loaded, it sometimes opens an in-app ad for
 * an uninstalled app from the list, or the rating prompt when no such app is left. Pro users get
 * only the rating prompt, until they have rated.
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

public class BaseActionBarActivity extends AppCompatActivity {
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The list is cached in a static, so the task starts only while it is still null or empty.
        getAppList();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Not super.onBackPressed: it would finish, and show the ads, a second time.
        finish();
    }


    @Override
    public void finish() {
        // Offline, the activity closes with no ad or rating prompt.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            return;
        }
        displayAds();
        super.finish();
    }


    /**
     * Get list application
     */
    private void getAppList() {
        // Only a non-empty list stops the reload; an empty result, for example when no storage
        // folder is found, is queried again on the next onStart.
        if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
            return;
        }

        final WebserviceMess processWSMess = new WebserviceMess();
        processWSMess.setMessId(DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA);
        // Handler(Callback) binds to the calling thread's looper, the UI thread here, so the
        // static list is replaced on that thread; returning false lets the Handler's own
        // handleMessage run as well.
        JalnotiaAppController jalnotiaAppController = new JalnotiaAppController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj is the WebserviceMess from doInBackground, whose data is the list built
                // by JalnotiaAppDB.getListApp.
                DefJalnotiaApp.appList = (ArrayList<AppEntry>) ((WebserviceMess) msg.obj).getData();
                return false;
            }
        }), processWSMess);
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks rather than queuing
        // it behind them.
        jalnotiaAppController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * init admod
     */
    protected void initAds(boolean isBanneron) {

        // disalble ads if user have purchased Pro version
        // pro
        if (ReferenceControl.isProActive(this)) {
            // Pro users get neither banner nor interstitial; displayAds then offers them only the
            // rating prompt.
            return;
        }

        // request ad banner
        if (isBanneron) {
            // banner
            AdsUtil.addAdMob(this);
        }

        // interstitial
        if (UtilRandom.random(0, 9) < 1) {
            // When random(0, 9) yields 0, no interstitial is loaded and displayAds falls back to
            // the random in-app ad path.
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

        // Loading is asynchronous; if finish runs before onAdLoaded, interstitial is still null
        // and the fallback path is used.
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
     *
     * @param context
     */
    private AppEntry getAppEntryAdmod(Context context) {
        // Returns the first app in list order that is neither installed nor marked shown (a stored
        // int of 1 or more under its package name); null when none qualifies.
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0) {
            return null;
        }
        for (AppEntry item : DefJalnotiaApp.appList) {
            boolean isInstalled = UtilFunction.isAppInstall(context, item.getStrpackage());
            boolean isShowed = ReferenceControl.getIntValue(context, item.getStrpackage()) >= 1;
            if (!isInstalled && !isShowed) {
                return item;
            }
        }
        return null;
    }

    /**
     * display appList fullscreen
     */
    public void displayAds() {
        // Pro users never see ads here, only the rating prompt until the app is rated.
        if (ReferenceControl.isProActive(this)) {
            if (!ReferenceControl.isRatedApp(this)) {
                startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
            }
            // not display ads for pro version
            return;
        }

        // A loaded interstitial takes priority and ends the method, so no in-app ad or rating
        // prompt is shown that time.
        if (interstitial != null) {
            interstitial.show(this);
            return;
        }

        // Only when random(0, 9) yields 0 or 1 does the code go on to an in-app ad or the rating
        // prompt.
        if (UtilRandom.random(0, 9) > 1) {
            return;
        }

        AppEntry item = getAppEntryAdmod(this);
        if (item != null) {
            // The AppEntry is passed as an intent extra, so it has to be Serializable or
            // Parcelable.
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
