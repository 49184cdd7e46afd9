package com.jalnotia.englishreading.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.controller.ReferenceControl;

/**
 * Banner ads, placed in the ln_ads container of a screen.
 */
public class AdsUtil {

    public static void addAdMob(Activity activity) {
        addAdMob(activity, activity.getWindow().getDecorView());
    }

    /**
     * Puts a banner in the ln_ads container found in view. Pro users get no request and the
     * container is hidden; a banner that fails to load hides it too.
     */
    public static void addAdMob(Activity activity, View view) {
        final ViewGroup container = view.findViewById(R.id.ln_ads);
        if (container == null) {
            return;
        }
        if (ReferenceControl.isProActive(activity)) {
            container.setVisibility(View.GONE);
            return;
        }

        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_id_banner));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView(adView);

        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            // Without consent, the request asks for non-personalized ads.
            extras.putString("npa", "1");
        }
        adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }
}
