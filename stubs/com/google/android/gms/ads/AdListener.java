// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): the banner listener
// AdsUtil uses. Callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
