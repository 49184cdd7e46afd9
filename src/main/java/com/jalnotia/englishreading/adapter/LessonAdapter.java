/*
 * Backs a list of lessons in which each row shows the title, transcript, posting date, thumbnail,
 * favorite star and downloaded icon, and a tap opens LessonDetailActivity. Toggling the star flips
 * the entry's favorite flag and adds it to or removes it from BookMarkDB. Filtering always
 * searches the full list kept in lstfilter and swaps entries for the matches, so getCount, getView
 * and the click handlers then act on the filtered list. posReminder marks one row position whose
 * title is drawn in red.
 */
package com.jalnotia.englishreading.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.englishreading.HomeActivity;
import com.jalnotia.englishreading.LessonDetailActivity;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.util.ArrayList;
import java.util.Locale;

public class LessonAdapter extends BaseAdapter
        implements Filterable {

    /**
     * Rows currently shown; the constructor stores the caller's list itself, not a copy.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<>();
    Context mContext;
    public Resources res;
    /**
     * Holds the list given to the constructor or to setData. Filtering replaces entries but not
     * this list, so each search starts from the full list.
     */
    private ArrayList<GeneralEntry> lstfilter;
    /**
     * Position in the current entries whose title turns red; -1 matches no row, and after
     * filtering the value points at whatever sits at that index.
     */
    int posReminder = -1;

    public LessonAdapter(Context c, ArrayList<GeneralEntry> entries) {
        mContext = c;
        this.entries = entries;
        lstfilter = this.entries;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Does not notify the list view; the rows refresh only once notifyDataSetChanged is called.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
        lstfilter = this.entries;
    }

    /**
     * Cached in each row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout lnCategory;
        TextView tvtitle;
        TextView tvDatePosted;
        TextView tvTranslate;
        ImageView imgLesson, imgFav, imgDownloaded, imgTranslate;
    }

    @Override
    public int getCount() {
        return entries.size(); // total
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).getId();
    }

    MediaPlayer mp;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is offered; otherwise the holder comes back from the
        // tag.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_lesson, null);
            holder = new ViewHolder();
            holder.lnCategory = convertView.findViewById(R.id.item_general);
            holder.tvtitle = convertView.findViewById(R.id.title);
            holder.tvTranslate = convertView.findViewById(R.id.tv_translate);
            holder.imgLesson = convertView.findViewById(R.id.img_lesson);
            holder.tvDatePosted = convertView.findViewById(R.id.tv_date_posted);
            holder.imgFav = convertView.findViewById(R.id.img_fav);
            holder.imgDownloaded = convertView.findViewById(R.id.img_downloaded);
            holder.imgTranslate = convertView.findViewById(R.id.img_translate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GeneralEntry entry = entries.get(position);
        holder.tvtitle.setText(entry.getTitle());
        holder.tvTranslate.setText(entry.getTranscript());
        holder.tvDatePosted.setText(entry.getDatePosted());
        // The date line is hidden (GONE) when the date is null or empty.
        if (entry.getDatePosted() != null && !entry.getDatePosted().equals("")) {
            holder.tvDatePosted.setVisibility(View.VISIBLE);
        } else {
            holder.tvDatePosted.setVisibility(View.GONE);
        }

        // The star, title color and downloaded icon are set on every bind because a recycled row
        // still shows the previous row's state.
        updateRemindUI(holder.imgFav, position);
        if (position == posReminder) {
            holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.red_500));
        } else {
            holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
        }
        if (entries.get(position).isDownloaded()) {
            holder.imgDownloaded.setImageResource(R.drawable.ic_downloaded_on);
        } else {
            holder.imgDownloaded.setImageResource(R.drawable.ic_downloaded_off);
        }

        try {
            HomeActivity.mDisplayImage(entry.getImageUrl(), holder.imgLesson);
        } catch (Exception e) {

        }
        // The listeners are replaced on every bind so they capture this position rather than the
        // recycled row's old one.
        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavorite(holder.imgFav, position);
            }
        });
        holder.lnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, LessonDetailActivity.class);
                // The entry is read from entries at click time, so after filtering it is the
                // filtered row's lesson.
                i.putExtra("EXTRA_LESSON_ENTRY", entries.get(position));
                mContext.startActivity(i);
            }
        });

        holder.imgTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so this click needs an adapter built with an
                // Activity.
                Util.translate((Activity) mContext, entries.get(position).getTitle(), "en");
            }
        });

        return convertView;
    }

    /**
     * Flips the in-memory flag, mirrors it in BookMarkDB, shows a toast and redraws only this
     * star.
     */
    private void addFavorite(ImageView imgFav, int position) {
        BookMarkDB db = new BookMarkDB(mContext);
        if (entries.get(position).isFavorite()) {
            entries.get(position).setFavorite(false);
            db.removeFavoriteLesson(entries.get(position));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_SHORT).show();
        } else {
            // add remind
            entries.get(position).setFavorite(true);
            db.addLessonBookmark(entries.get(position));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
        }
        updateRemindUI(imgFav, position);
    }

    private void updateRemindUI(ImageView imgView, int position) {
        if (entries.get(position).isFavorite()) {
            imgView.setImageResource(R.drawable.ic_star_on);
        } else {
            imgView.setImageResource(R.drawable.ic_star_off);
        }
    }

    // region filter search or sort
    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
    }

    /**
     * One filter instance is reused for every search.
     */
    LesssonFilter lessonfilter = new LesssonFilter();

    @Override
    public Filter getFilter() {
        return lessonfilter;
    }

    private class LesssonFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // This is a case-insensitive substring match on title, description, transcript and
            // date joined by spaces, so "cat" matches the title "The Cat". An empty query matches
            // every entry.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            ArrayList<GeneralEntry> list = new ArrayList<>();
            // Iterates lstfilter, the full list, so narrowing or widening a query never depends on
            // the previous result.
            for (int i = 0; i < lstfilter.size(); i++) {
                GeneralEntry generalEntry = lstfilter.get(i);

                String text = generalEntry.getTitle() + " "
                        + generalEntry.getDescription() + " " + generalEntry.getTranscript() + " " + generalEntry.getDatePosted();
                text = text.toLowerCase(Locale.getDefault());
                if (text.contains(filterString)) {
                    list.add(generalEntry);
                }
            }
            results.count = list.size();
            results.values = list;
            return results;
        }

        // Invoked in the UI thread to publish the filtering results in the
        // user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // entries becomes the match list while lstfilter stays unchanged, so clearing the
            // query brings every lesson back.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }
    }
    // endregion filter search or sort

}
