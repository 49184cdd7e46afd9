/*
 * Supplies lesson rows to a list view and narrows them by text search. getCount, getItem and
 * getView read entries, while LesssonFilter always searches lstfilter, the list given to the
 * constructor, then points entries at the matches and refreshes. getView binds each row through a
 * cached ViewHolder and wires the favourite, open-lesson and translate buttons. The favourite
 * button goes through addFavorite, which flips the entry's flag, calls BookMarkDB and repaints the
 * icon with updateRemindUI, the same method getView uses.
 */
package com.jalnotia.englishlistening.adapter;

import android.annotation.SuppressLint;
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

import com.jalnotia.englishlistening.HomeActivity;
import com.jalnotia.englishlistening.LessonDetailActivity;
import com.jalnotia.englishlistening.common.DefMessage;
import com.jalnotia.englishlistening.database.BookMarkDB;
import com.jalnotia.englishlistening.entry.GeneralEntry;
import com.jalnotia.englishreading.R;

import eaglecs.lib.common.UtilFunction;

import java.util.ArrayList;
import java.util.Locale;

public class LessonAdapter extends BaseAdapter implements Filterable {
    /**
     * Rows currently shown; every position used by getView and the click handlers indexes into
     * this list, so its meaning changes after filtering or setData.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<>();

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Swaps only the displayed list and does not call notifyDataSetChanged; lstfilter keeps the
     * constructor's list, so later searches still run over that one.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    /**
     * Position whose title is drawn red; -1 matches no row because positions start at 0.
     */
    int posReminder = -1;
    Context mContext;
    MediaPlayer mp;

    public Resources res;

    LesssonFilter lessonfilter = new LesssonFilter();

    // Array list
    private ArrayList<GeneralEntry> lstfilter;

    public LessonAdapter(Context context, ArrayList<GeneralEntry> list) {
        mContext = context;
        entries = list;
        // Both fields start as the same list object, so favourite flags set through one are seen
        // in the other.
        lstfilter = list;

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

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        // With no recycled view, the layout is inflated once and its children are stored in a
        // ViewHolder tag; recycled rows reuse the tag and skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_lesson, null);

            holder = new ViewHolder();

            holder.lnCategory = convertView.findViewById(R.id.item_general);
            holder.tvtitle = convertView.findViewById(android.support.v4.R.id.title);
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
        // A recycled row still shows the previous entry's text, visibility, colour and icons, so
        // each is reset on every call, not only when inflating.
        final GeneralEntry entry = entries.get(position);
        holder.tvtitle.setText(entry.getTitle());
        holder.tvTranslate.setText(entry.getTranscript());
        holder.tvDatePosted.setText(entry.getDatePosted());
        // A null or empty date hides the field with GONE so it takes no space.
        if (entry.getDatePosted() == null || entry.getDatePosted().equals("")) {
            holder.tvDatePosted.setVisibility(View.GONE);

        } else {
            holder.tvDatePosted.setVisibility(View.VISIBLE);
        }
        updateRemindUI(holder.imgFav, position);
        if (position == posReminder) {
            holder.tvtitle.setTextColor(mContext.getResources().getColor(com.eaglecs.library.R.color.text_red_500_color));
        } else
            holder.tvtitle.setTextColor(mContext.getResources().getColor(com.eaglecs.library.R.color.main_jalnotia));
        if (entries.get(position).isDownloaded()) {
            holder.imgDownloaded.setImageResource(R.drawable.ic_downloaded_on);
        } else {
            holder.imgDownloaded.setImageResource(R.drawable.ic_downloaded_off);
        }

        // Any exception from image loading is swallowed so the row still shows its text.
        try {
            HomeActivity.mDisplayImage(entry.getImageUrl(), holder.imgLesson);
        } catch (Exception ex) {

        }

        // The open and translate handlers look up entries.get(position) at click time, so they act
        // on whatever list entries holds when tapped.
        final ViewHolder finalHolder = holder;
        holder.imgFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFavorite(finalHolder.imgFav, position);

            }
        });

        holder.lnCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LessonDetailActivity.class);
                intent.putExtra(DefMessage.EXTRA_LESSON_ENTRY, entries.get(position));
                mContext.startActivity(intent);
            }
        });
        //Translate
        holder.imgTranslate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mContext must be an Activity here or the cast throws; the title is sent with the
                // code en.
                UtilFunction.translate((Activity) mContext, entries.get(position).getTitle(), "en");
            }
        });
        return convertView;
    }

    static class ViewHolder {

        TextView tvtitle;
        TextView tvTranslate;
        ImageView imgFav, imgDownloaded, imgLesson, imgTranslate;
        LinearLayout lnCategory;
        TextView tvDatePosted;
    }

    /**
     * Flips the flag on the entry object, passes it to BookMarkDB to add or remove, shows a toast,
     * then redraws only the tapped icon instead of the whole list.
     */
    private void addFavorite(ImageView imgFav, int position) {
        BookMarkDB bookMarkDB = new BookMarkDB(mContext);

        if (entries.get(position).isFavorite()) {
            entries.get(position).setFavorite(false);
            bookMarkDB.removeFavoriteLesson(entries.get(position));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_SHORT).show();
        } else {
            entries.get(position).setFavorite(true);
            bookMarkDB.addLessonBookmark(entries.get(position));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
        }

        updateRemindUI(imgFav, position);

    }

    private void updateRemindUI(ImageView imgFav, int position) {
        if (entries.get(position).isFavorite()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
    }

    // FILTER

    private class LesssonFilter extends Filter {

        // Filter by title, description, transcript and date.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread; query and joined fields are lowercased with the default
            // locale, making a case-insensitive substring test, so Travel matches an entry titled
            // Travel Tips and an empty query keeps every entry.
            constraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();

            ArrayList<GeneralEntry> filteredList = new ArrayList<GeneralEntry>();
            for (int i = 0; i < lstfilter.size(); i++) {
                GeneralEntry entry = lstfilter.get(i);
                // A null field is joined as the text null rather than throwing.
                String searchText = entry.getTitle() + " " + entry.getDescription() + " "
                        + entry.getTranscript() + " " + entry.getDatePosted();
                if (searchText.toLowerCase(Locale.getDefault()).contains(constraint)) {
                    filteredList.add(entry);
                }
            }

            results.count = filteredList.size();
            results.values = filteredList;
            return results;
        }

        // Update data adapter
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; lstfilter is left untouched so the next query searches the
            // full list again.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }

    }

    @Override
    public Filter getFilter() {

        return lessonfilter;

    }

}
