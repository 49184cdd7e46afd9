/*
 * Binds vocabulary entries to RecyclerView rows that show the word, its type and its description,
 * each with a translate button and a dictionary button. It has no search and no star. Each holder
 * looks up its views once, when it is created, and onBindViewHolder only fills them.
 */
package com.jalnotia.englishreading.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.util.ArrayList;

public class VocabularyAdapter_ extends RecyclerView.Adapter<VocabularyAdapter_.ViewHolder> {
    ArrayList<GeneralEntry> entries;
    private Context mContext;

    public VocabularyAdapter_(Context mContext, ArrayList<GeneralEntry> data) {
        this.mContext = mContext;
        this.entries = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_word, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        GeneralEntry entry = entries.get(i);

        // Same label format as the ListView rows, e.g. "run v.".
        viewHolder.txtName.setText(entry.getTitle() + " " + entry.getTypeWord() + ".");
        viewHolder.tvTranslate.setText(entry.getDescription());
        // Checked on every bind, so the button appears once rows are rebound after the dictionary
        // app is installed.
        if (UtilFunction.isAppInstall(mContext, "com.jalnotia.englishdictionary")) {
            viewHolder.imgDictionary.setVisibility(View.VISIBLE);
        } else
            viewHolder.imgDictionary.setVisibility(View.GONE);

        // Captures the bind position i and reads the entry at that position when clicked.
        viewHolder.imgTranslate.setOnClickListener(view -> {

            Util.translate((Activity) mContext,
                    entries.get(i).getDescription(), "en");

        });
        viewHolder.imgDictionary.setOnClickListener(view -> {
            UtilFunction.transEnglishWithDict((Activity) mContext, entry.getTitle().trim());
        });

    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * A null list is ignored and the old list kept; the view updates only after a notify call.
     */
    public void setData(ArrayList<GeneralEntry> datas) {
        if (datas != null)
            this.entries = datas;
    }

    /**
     * Holds the row views so binding does no lookups; initViews runs once, from the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView tvTranslate;
        ImageView imgTranslate;
        ImageView imgDictionary;

        public ViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        public void initViews() {
            txtName = itemView.findViewById(R.id.title);
            tvTranslate = itemView.findViewById(R.id.tv_translate);
            imgTranslate = itemView.findViewById(R.id.img_translate);
            imgDictionary = itemView.findViewById(R.id.img_dictionary);


        }
    }
}
