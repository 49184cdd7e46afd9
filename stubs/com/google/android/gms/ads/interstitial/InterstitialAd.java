// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads): no ad
// ever fills, so load always ends in onAdFailedToLoad (code 3 "No fill") on the main thread and
// no instance is ever handed out. lastRequest is stand-in state (not SDK API) for tests.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static AdRequest lastRequest;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill")));
    }

    public abstract void show(Activity activity);
}
