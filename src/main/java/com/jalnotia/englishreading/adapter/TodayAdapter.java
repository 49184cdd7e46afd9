/*
 * Lists today's lessons as rows with a title, a time and a thumbnail, mixing in native ad rows for
 * entries whose type is 10. getView sends each entry either to the ad path or to initContent. The
 * ad path inflates the ad layout, registers its asset views in ViewHolderAdmod and fills them from
 * the entry's NativeAd; initContent builds a lesson row. Every call inflates a new row, so
 * convertView is never reused. Tapping a lesson opens the lesson screen or the video screen,
 * depending on a stored setting and on whether the entry has a video id.
 */
package com.jalnotia.englishreading.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnotia.englishreading.HomeActivity;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.TodayLessonActivity;
import com.jalnotia.englishreading.TodayVideoActivity;
import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Objects;

public class TodayAdapter extends BaseAdapter {
    Activity mContext;
    ArrayList<GeneralEntry> entries;
    /**
     * Shared image options: the old picture is cleared before loading, the frame drawable shows
     * while loading and on failure, and thumbnails are cached both in memory and on disk.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.frame_youtube)
            .showImageOnFail(R.drawable.frame_youtube)
            .considerExifParams(true)
            .build();

    public TodayAdapter(Activity context, ArrayList<GeneralEntry> entries) {
        mContext = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeneralEntry entry = entries.get(position);
        // type 10 entries carry a native ad
        if (entry.getType() == 10) {
            // The ad layout is inflated anew for each ad row and the passed convertView is
            // ignored.
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_ad_unified, null);
            ViewHolderAdmod holderAdMod = new ViewHolderAdmod(convertView);
            populateNativeAdView(entry.getUnifiedNativeAd(), holderAdMod.getAdView());
            return convertView;
        }
        return initContent(entry, position);
    }

    private View initContent(GeneralEntry entry, int position) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = vi.inflate(R.layout.item_today, null);
        // The holder is stored as the tag, but because the row is rebuilt on each call the tag is
        // not read back here.
        ViewHolder holder = new ViewHolder();
        holder.itemToday = convertView.findViewById(R.id.item_today);
        holder.tvTitle = convertView.findViewById(R.id.tv_title);
        holder.tvTime = convertView.findViewById(R.id.tv_time);
        holder.imgRecommend = convertView.findViewById(R.id.img_today);
        holder.imgTranslate = convertView.findViewById(R.id.img_translate);
        convertView.setTag(holder);
        holder.tvTitle.setText(entry.getTitle());
        holder.tvTime.setText(entry.getTime());
        // A thumbnail is requested only when HomeActivity has created its shared image loader;
        // otherwise none is loaded.
        if (HomeActivity.imageloader != null) {
            String videoId = entry.getVideoId();
            // Entries without a video id use "q" plus the numeric id as the image name, e.g. id 42
            // looks up q42.png.
            if(TextUtils.isEmpty(videoId)){
                videoId = "q" + entry.getId();
            }
            HomeActivity.imageloader.displayImage(String.format(Contants.URL_SERVER + "/generalgkfgkhjfkfkjgkfjgkgjkeiei/youtubethumbnail/%s.png", videoId), holder.imgRecommend, optionsImage);
        }
        holder.itemToday.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, TodayLessonActivity.class);
            // The video screen is chosen only when ReferenceControl's video setting is on and the
            // entry has a video id; every other case opens the lesson screen. The entry travels as
            // an intent extra, so GeneralEntry must be Serializable or Parcelable.
            if (ReferenceControl.isVideoUi(mContext) && !TextUtils.isEmpty(entry.getVideoId())) {
                intent = new Intent(mContext, TodayVideoActivity.class);
            }
            intent.putExtra("EXTRA_LESSON_ENTRY", entry);
            mContext.startActivity(intent);
        });
        // The title is read from the list at tap time and translated with "en" as the language
        // code.
        holder.imgTranslate.setOnClickListener(v -> Util.translate(mContext, entries.get(position).getTitle(), "en"));
        return convertView;
    }

    /**
     * Replaces the list without notifying; rows change only after notifyDataSetChanged.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set other ad assets.
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());
        ((TextView) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() != null) {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                    Objects.requireNonNull(nativeAd.getIcon()).getDrawable());
        }

        // A missing price or store hides its view with INVISIBLE, keeping its space, while a
        // missing rating uses GONE and collapses.
        if (!TextUtils.isEmpty(nativeAd.getPrice())) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(nativeAd.getStore())) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getStarRating() != null) {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(Objects.requireNonNull(nativeAd.getStarRating()).floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        } else {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(nativeAd.getAdvertiser())) {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        } else {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Registers each asset view with the NativeAdView so that populateNativeAdView can fetch them
     * through its getters. An id missing from item_ad_unified registers a null view, which
     * requireNonNull there turns into an exception for every view it checks.
     */
    static class ViewHolderAdmod {
        private final NativeAdView adView;

        private ViewHolderAdmod(View view) {
            adView = view.findViewById(R.id.ad_view);
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

        public NativeAdView getAdView() {
            return adView;
        }
    }

    static class ViewHolder {
        ImageView imgRecommend, imgTranslate;
        TextView tvTitle, tvTime;
        LinearLayout itemToday;
    }

}
