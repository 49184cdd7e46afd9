/*
 * Fills the app list rows with a name, a description, an icon, an install-or-open button and a
 * share button. Each bind checks whether the package is installed to choose the button label.
 * Icons load through JalnotiaAppActivity's static loader when it is set.
 */
package com.jalnotia.englishreading.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class JalnotiaAppAdapter extends BaseAdapter {
    ArrayList<AppEntry> entries;
    Activity mContext;
    public Resources res;

    static class ViewHolder {
        TextView tvtitle, tvinstall, tvdes;
        ImageView img;
        ImageButton btnShare;
    }

    public JalnotiaAppAdapter(Activity mContext, ArrayList<AppEntry> entries) {
        super();
        this.mContext = mContext;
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
    public View getView(final int position, View item, ViewGroup parent) {
        ViewHolder vh;
        // Read before the recycling check because the click listeners below capture this entry.
        AppEntry entry = entries.get(position);

        // Only new rows are inflated; recycled rows reuse the holder from the tag and have every
        // field and listener set again.
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.item_appawabe, null);

            vh = new ViewHolder();

            vh.tvtitle = item.findViewById(R.id.tv_title);
            vh.tvinstall = item.findViewById(R.id.tv_install);
            vh.tvdes = item.findViewById(R.id.tv_des);
            vh.img = item.findViewById(R.id.img_icon_app);
            vh.btnShare = item.findViewById(R.id.btn_share);

            item.setTag(vh);
        } else
            vh = (ViewHolder) item.getTag();

        vh.tvtitle.setText(entry.getName());
        vh.tvdes.setText(entry.getDes());
        // The label follows the install state at bind time: the install string when the package is
        // absent, the open string when it is present.
        if (!UtilFunction.isAppInstall(
                mContext,
                entry.getStrpackage()))
            vh.tvinstall.setText(mContext.getString(R.string.btn_install));
        else
            vh.tvinstall.setText(mContext.getString(R.string.btn_open));
        // Skipped while the static loader is null, i.e. before initImageLoader has run.
        if (JalnotiaAppActivity.imageloader != null)
            JalnotiaAppActivity.imageloader.displayImage(entry.getLinkIcon(), vh.img, optionsImage);
        // Checks the install state again at click time, so the action matches the device even if
        // the label was set earlier.
        vh.tvinstall.setOnClickListener(view -> {

            if (!UtilFunction.isAppInstall(mContext,
                    entry.getStrpackage())) {
                UtilFunction.gotoAppMarket(mContext,
                        entry.getStrpackage());
            } else {
                UtilFunction.openApp(mContext,
                        entry.getStrpackage());
            }
        });
        // Shares the app's name, description and package through UtilFunction.share.
        vh.btnShare.setOnClickListener(view -> {
            UtilFunction.share(mContext, entry.getName(), entry.getDes(),
                    entry.getStrpackage());
        });

        return item;
    }

    /**
     * Per-request options: a placeholder icon while loading and on failure, caching on disk and in
     * memory, and EXIF orientation applied. These take the place of the loader's memory-only
     * defaults.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_android_app)
            .showImageOnLoading(R.drawable.ic_android_app).cacheOnDisk(true)
            .cacheInMemory(true).considerExifParams(true).build();

}
