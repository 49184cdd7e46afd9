/*
 * Feeds a ListView with vocabulary entries and lets the user search them, star them, and open
 * translation or dictionary actions for each row. getCount, getItem and getView all read the
 * entries list. The inner filter scans the full list kept in lstfilter, puts its matches into
 * entries, then asks the list to redraw. Starring flips the flag on the shared entry object and
 * writes it through BookMarkDB, so the change shows in both the full and the filtered list. One
 * position can be highlighted in red through setPosReminder.
 */
package com.jalnotia.englishreading.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.util.ArrayList;
import java.util.Locale;

public class VocabularyAdapter extends BaseAdapter implements Filterable {

    public Resources res;
    ArrayList<GeneralEntry> entries;
    Context mContext;
    /**
     * Row position whose title is drawn in red; -1 matches no row, so nothing is highlighted until
     * setPosReminder is called.
     */
    int posReminder = -1;
    private ArrayList<GeneralEntry> lstfilter;
    LesssonFilter lessonfilter = new LesssonFilter();

    static class ViewHolder {
        TextView tvtitle, tvTranslate;
        ImageView imgFav;
        ImageView imgTranslate;
        ImageView imgDictionary;
    }

    public VocabularyAdapter(Context mContext, ArrayList<GeneralEntry> entries) {
        super();
        this.mContext = mContext;
        this.entries = entries;
        // The list given here, or later to setData, is the source for every search. Each search
        // starts from the full list, not from the previous result.
        lstfilter = entries;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Resets both the shown list and the search source, which drops any active filter result; the
     * list redraws only once notifyDataSetChanged is called.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
        lstfilter = entries;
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
        // The row id comes from the entry itself, not from its position, so it stays with the
        // entry when a filter drops or shifts rows.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View item, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated only for a new row; recycled rows reuse the holder stored in the tag,
        // so every field and listener below is set again on each call.
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.item_word, null);

            viewHolder = new ViewHolder();
            viewHolder.tvtitle = item.findViewById(R.id.title);
            viewHolder.tvTranslate = item.findViewById(R.id.tv_translate);
            viewHolder.imgFav = item.findViewById(R.id.img_fav);
            viewHolder.imgTranslate = item.findViewById(R.id.img_translate);
            viewHolder.imgDictionary = item.findViewById(R.id.img_dictionary);

            item.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) item.getTag();
        }

        GeneralEntry entry = entries.get(position);

        // Title and word type joined with a trailing dot, e.g. title "run" and type "v" give "run
        // v.".
        viewHolder.tvtitle.setText(entry.getTitle() + " " + entry.getTypeWord()
                + ".");
        viewHolder.tvTranslate.setText(entry.getDescription());
        updateRemindUI(viewHolder.imgFav, position);
        // Both branches set a colour because a recycled row may still carry the red from an
        // earlier highlighted position.
        if (position == posReminder)
            viewHolder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.red_500));
        else
            viewHolder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
        final ViewHolder holder = viewHolder;
        // Listeners are replaced on each bind so they act on the position this view now shows.
        viewHolder.imgFav.setOnClickListener(view -> {
            addFavorite(holder.imgFav, position);
        });
        // Looks up the entry in the current list at click time, not at bind time.
        viewHolder.imgTranslate.setOnClickListener(view -> {

            Util.translate((Activity) mContext,
                    entries.get(position).getDescription(), "en");

        });

        // The dictionary button is shown only when that package is installed, and this is checked
        // again on every bind.
        if (UtilFunction.isAppInstall(mContext, "com.jalnotia.englishdictionary")) {
            viewHolder.imgDictionary.setVisibility(View.VISIBLE);
        } else
            viewHolder.imgDictionary.setVisibility(View.GONE);

        // Uses the entry captured at bind time, with surrounding spaces trimmed from its title.
        viewHolder.imgDictionary.setOnClickListener(view -> {
            UtilFunction.transEnglishWithDict((Activity) mContext, entry.getTitle().trim());
        });

        return item;
    }

    /**
     * Toggles the star: an entry already marked is removed from BookMarkDB, otherwise it is added,
     * and a toast reports which. Only this row's icon is refreshed; the whole list is not redrawn.
     */
    private void addFavorite(ImageView imgFav, int position) {
        BookMarkDB db = new BookMarkDB(mContext);
        if (entries.get(position).isFavorite()) {
            entries.get(position).setFavorite(false);
            db.removeFavoriteLesson(entries.get(position));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_SHORT).show();

        } else {

            entries.get(position).setFavorite(true);
            db.addLessonBookmark(entries.get(position));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
        }

        updateRemindUI(imgFav, position);
    }

    private void updateRemindUI(ImageView imgFav, int pos) {
        if (entries.get(pos).isFavorite())
            imgFav.setImageResource(R.drawable.ic_star_on);
        else
            imgFav.setImageResource(R.drawable.ic_star_off);
    }


    /**
     * Takes effect when rows are next bound, because it does not notify the list.
     */
    public void setPosReminder(int posR) {
        posReminder = posR;

    }

    @Override
    public Filter getFilter() {
        return lessonfilter;
    }

    private class LesssonFilter extends Filter {

        /**
         * Runs on the filter's worker thread and only reads lstfilter. A row matches when the
         * lowercased query appears anywhere in its title, description, transcript and post date
         * joined by spaces. For example, the query "Ca" becomes "ca" and matches the title "Cat".
         * An empty query matches every entry.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            ArrayList<GeneralEntry> list = new ArrayList<>();
            for (int i = 0; i < lstfilter.size(); i++) {
                GeneralEntry entry = lstfilter.get(i);
                // The spaces between fields let a query span two of them, e.g. the end of the
                // title and the start of the description.
                String text = entry.getTitle() + " " + entry.getDescription()
                        + " " + entry.getTranscript() + " " + entry.getDatePosted();
                text = text
                        .toLowerCase(Locale.getDefault());
                if (text.contains(filterString)) {
                    list.add(entry);
                }
            }
            results.count = list.size();
            results.values = list;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread. The result becomes the list that getCount, getItem and
            // getView read, while lstfilter keeps the full list for the next search.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }

    }
}
