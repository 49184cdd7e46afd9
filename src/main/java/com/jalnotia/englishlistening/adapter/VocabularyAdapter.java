/*
 * Supplies vocabulary rows to a list view and narrows them by text search. getView shows each word
 * with its word type and description, and wires a favourite toggle, a translate button and a
 * dictionary button. entries is what the list shows; LesssonFilter searches lstfilter, the
 * constructor's list, and replaces entries with the matches. addFavorite and getView both paint
 * the favourite icon through updateRemindUI, and setPosReminder picks one position whose title is
 * drawn red.
 */
package com.jalnotia.englishlistening.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.englishlistening.database.BookMarkDB;
import com.jalnotia.englishlistening.entry.GeneralEntry;
import com.jalnotia.englishreading.R;

import eaglecs.lib.common.UtilFunction;

import java.util.ArrayList;
import java.util.Locale;

public class VocabularyAdapter extends BaseAdapter implements Filterable {
    /**
     * Displayed rows; every position from getView and the favourite and translate handlers indexes
     * into this list.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<>();

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Replaces only the displayed list without refreshing; filtering still searches the list
     * passed to the constructor.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    /**
     * -1 highlights nothing since row positions start at 0.
     */
    int posReminder = -1;
    Context mContext;
    MediaPlayer mp;

    public Resources res;

    LesssonFilter lessonfilter = new LesssonFilter();

    // Array list
    private ArrayList<GeneralEntry> lstfilter;

    public VocabularyAdapter(Context context, ArrayList<GeneralEntry> list) {
        mContext = context;
        entries = list;
        // Starts as the same object as entries, so flags set on an entry are visible through both.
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
        // Inflates item_word only when no recycled view exists; otherwise the ViewHolder stored in
        // the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_word, null);

            holder = new ViewHolder();

            holder.tvtitle = convertView.findViewById(android.support.v4.R.id.title);
            holder.tvTranslate = convertView.findViewById(R.id.tv_translate);
            holder.imgFav = convertView.findViewById(R.id.img_fav);
            holder.imgTranslate = convertView.findViewById(R.id.img_translate);
            holder.imgDictionary = convertView.findViewById(R.id.img_dictionary);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GeneralEntry entry = entries.get(position);
        // Builds the title from word and type, so a title run with type v shows as run v. and a
        // null type shows as the text null.
        holder.tvtitle.setText(entry.getTitle() + " " + entry.getTypeWord() + ".");
        holder.tvTranslate.setText(entry.getDescription());
        // Icon and colour are reset on every call because a recycled row keeps the previous word's
        // state.
        updateRemindUI(holder.imgFav, position);
        if (position == posReminder) {
            holder.tvtitle.setTextColor(mContext.getResources().getColor(com.eaglecs.library.R.color.text_red_500_color));
        } else
            holder.tvtitle.setTextColor(mContext.getResources().getColor(com.eaglecs.library.R.color.main_jalnotia));

        final ViewHolder finalHolder = holder;
        holder.imgFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFavorite(finalHolder.imgFav, position);

            }
        });
         /*Translate*/
        holder.imgTranslate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the description, not the word, and reads entries at click time; mContext
                // must be an Activity for the cast.
                UtilFunction.translate((Activity) mContext, entries.get(position).getDescription(), "en");
            }
        });
        //Dictionary
        holder.imgDictionary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the entry captured when the row was bound, trimmed of surrounding spaces.
                UtilFunction.transEnglishWithDict((Activity) mContext, entry.getTitle().trim());
            }
        });
        return convertView;
    }

    static class ViewHolder {

        TextView tvtitle;
        TextView tvTranslate;
        ImageView imgFav, imgTranslate, imgDictionary;

    }

    /**
     * Flips the entry's favourite flag, passes the entry to the matching BookMarkDB call, shows a
     * toast and repaints just this icon.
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
            // On a worker thread, lowercases the query and each entry's title, description,
            // transcript and date joined by spaces, keeping entries whose text contains the query;
            // an empty query keeps all of them.
            constraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();

            ArrayList<GeneralEntry> filteredList = new ArrayList<GeneralEntry>();
            for (int i = 0; i < lstfilter.size(); i++) {
                GeneralEntry entry = lstfilter.get(i);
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
            // On the UI thread, swaps in the match list and refreshes; lstfilter is not changed,
            // so each search starts from the full list.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }

    }

    @Override
    public Filter getFilter() {

        return lessonfilter;

    }

}
