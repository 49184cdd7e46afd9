package com.jalnotia.englishreading.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.TodayLessonActivity;
import com.jalnotia.englishreading.adapter.TodayAdapter;
import com.jalnotia.englishreading.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * Base of the list and tab fragments: the shared list fields and the native ads, either as a row
 * of the list or in the ads_fragment frame.
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    protected ArrayList<GeneralEntry> data;
    protected TodayAdapter adapter;
    boolean hasNativeAds = false;

    public boolean isHasNativeAds() {
        return hasNativeAds;
    }

    /**
     * Inserts a native ad as a type 10 row at position (or at the end of a shorter list). Pro
     * users never request ads.
     */
    public void loadNativeAds(int position) {
        if (getActivity() == null || ReferenceControl.isProActive(getActivity())) return;
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.admob_id_native));
        builder.forNativeAd(nativeAd -> {
            // The list may be gone by the time the ad arrives.
            if (!isAdded() || data == null || adapter == null) return;
            GeneralEntry entry = new GeneralEntry();
            entry.setType(10);
            entry.setUnifiedNativeAd(nativeAd);
            data.add(Math.min(position, data.size()), entry);
            adapter.notifyDataSetChanged();
            hasNativeAds = true;
        });
        loadAd(builder);
    }

    /**
     * Shows a native ad in the ads_fragment frame of this fragment's view.
     */
    public void refreshAd(LayoutInflater inflater) {
        if (getActivity() == null || ReferenceControl.isProActive(getActivity())) return;
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.admob_id_native));
        builder.forNativeAd(nativeAd -> {
            if (!isAdded() || rootView == null) return;
            FrameLayout frameLayout = rootView.findViewById(R.id.ads_fragment);
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.card_view_ad_unified, null);
            TodayLessonActivity.populateUnifiedNativeAdView(nativeAd, adView);
            // Only the latest ad is kept in the frame.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        });
        loadAd(builder);
    }

    private void loadAd(AdLoader.Builder builder) {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(getActivity()).canRequestAds()) {
            // request non-personalized ads without consent
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }
}
