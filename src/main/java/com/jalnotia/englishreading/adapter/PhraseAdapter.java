/*
 * Binds a list of PhraseEntry rows into phrase items showing the title, an optional translation,
 * the pronunciation, a five-star level and a reminder toggle, and narrows the shown rows through a
 * text filter. Two list fields share the work: entries is what getView draws and what
 * publishResults replaces, while lstfilter keeps the full list from the constructor or setData so
 * every search starts from it. Tapping the speaker either hands the position to an OnClickPhrase
 * listener or plays a cached mp3. When that fails, it falls back to one TextToSpeech engine,
 * created lazily on the first getView and able to speak only after its onInit reports success.
 * Reminder taps flip the entry's flag, write the change to BookMarkDB and recolor the icon.
 */
package com.jalnotia.englishreading.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.PhraseEntry;
import com.jalnotia.englishreading.interfaceobject.OnClickPhrase;
import at.markushi.ui.CircleButton;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {

    Activity mContext;
    /**
     * Position whose title is drawn in red; -1 matches no row, so by default every title uses the
     * main color.
     */
    int posReminder = -1;
    /**
     * The list currently drawn; after a filter runs it holds only the matches, so positions given
     * to getView, addFav and the click handlers index into this filtered list.
     */
    ArrayList<PhraseEntry> entries;
    boolean isMenuFavorite = false;
    OnClickPhrase onClickPhrase;
    /**
     * One player reused across taps; it is reset before each new file and set back to null after a
     * failed play.
     */
    MediaPlayer mp;

    /**
     * Set by the constructor and by setData, so the filter searches the list that is shown.
     */
    private ArrayList<PhraseEntry> lstfilter;
    /**
     * Single filter instance, handed out by getFilter on every call.
     */
    PhraseFilter phrasefilter = new PhraseFilter();

    public PhraseAdapter(Activity context, ArrayList<PhraseEntry> entries) {
        mContext = context;
        this.entries = entries;
        lstfilter = entries;
    }

    public ArrayList<PhraseEntry> getEntries() {
        return entries;
    }

    public ArrayList<PhraseEntry> getData() {
        return entries;
    }

    /**
     * Replaces both the drawn list and the filter's source, dropping any earlier filter result;
     * the list view redraws only once notifyDataSetChanged is called.
     */
    public void setData(ArrayList<PhraseEntry> entries) {
        this.entries = entries;
        lstfilter = entries;
    }

    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
    }

    public void setMenuFavorite(boolean menuFavorite) {
        isMenuFavorite = menuFavorite;
    }

    public void setOnClickPhrase(OnClickPhrase onClickPhrase) {
        this.onClickPhrase = onClickPhrase;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        // The entry's own id is used, not its position.
        return entries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled row brings its
        // ViewHolder back through the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_phrase, null);
            holder = new ViewHolder();
            holder.lnWordVocabulary = convertView.findViewById(R.id.ln_word_vocabulary);
            holder.tvenglish = convertView.findViewById(R.id.tvenglish);
            holder.imgTranslate = convertView.findViewById(R.id.img_translate);
            holder.imgDictionary = convertView.findViewById(R.id.img_dictionary);
            holder.tvtranslate = convertView.findViewById(R.id.tvtranslate);
            holder.tvPronounce = convertView.findViewById(R.id.tvpronounce);
            holder.imgFav = convertView.findViewById(R.id.img_fav);
            holder.icSpeak = convertView.findViewById(R.id.ic_speak);
            holder.imgStar1 = convertView.findViewById(R.id.img_star1);
            holder.imgStar2 = convertView.findViewById(R.id.img_star2);
            holder.imgStar3 = convertView.findViewById(R.id.img_star3);
            holder.imgStar4 = convertView.findViewById(R.id.img_star4);
            holder.imgStar5 = convertView.findViewById(R.id.img_star5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhraseEntry entry = entries.get(position);
        if (position == posReminder) {
            holder.tvenglish.setTextColor(mContext.getResources().getColor(R.color.red_500));
        } else {
            holder.tvenglish.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
        }
        // Either the translation text or the translate button is shown, not both: a null or empty
        // translation shows the button, which asks UtilFunction to translate the entry.
        if (entry.getTranslate() != null && !entry.getTranslate().equals("")) {
            holder.tvtranslate.setVisibility(View.VISIBLE);
            holder.imgTranslate.setVisibility(View.GONE);
        } else {
            holder.tvtranslate.setVisibility(View.GONE);
            holder.imgTranslate.setVisibility(View.VISIBLE);
        }
        holder.tvtranslate.setText(entry.getTranslate());
        holder.tvenglish.setText(entry.getTitle());

        // Dictionary lookup is offered only for single words: "take off" still contains a space
        // after trimming and hides the icon, while "  run " trims to "run" and shows it.
        if (entry.getTitle().trim().contains(" ")) {
            holder.imgDictionary.setVisibility(View.GONE);
        } else {
            holder.imgDictionary.setVisibility(View.VISIBLE);
        }

        // Pronunciation and word type are joined with a space, so "/rʌn/" and "verb" give "/rʌn/
        // verb"; the line is hidden whenever the pronunciation is null or empty, whatever the type
        // is.
        String text = entry.getPronounce() + " " + entry.getTypeWord();
        if (!TextUtils.isEmpty(entry.getPronounce())) {
            holder.tvPronounce.setVisibility(View.VISIBLE);
            holder.tvPronounce.setText(text);
        } else {
            holder.tvPronounce.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so a recycled row acts on its new position rather
        // than the one it was built for.
        ViewHolder finalHolder = holder;
        holder.imgFav.setOnClickListener(v -> addFav(finalHolder.imgFav, position));
        holder.icSpeak.setOnClickListener(v -> {
            // A registered OnClickPhrase takes over playback; without one the adapter plays the
            // sound itself.
            if (onClickPhrase != null) {
                onClickPhrase.playSoundPhrase(position);
            } else {
                playSoundSd(entries.get(position));
            }
        });
        holder.imgTranslate.setOnClickListener(v -> UtilFunction.translate(mContext, entry));
        holder.imgDictionary.setOnClickListener(v -> UtilFunction.transEnglishWithDict(mContext, entry.getTitle().toLowerCase()));
        // One engine serves every row, so the flag set by its onInit belongs to it.
        if (tts == null) initializeTTS();
        updateRemindUI(holder.imgFav, position);
        // Star level n lights the first n of five icons, e.g. 3 lights stars 1 to 3 and turns 4
        // and 5 off; any value outside 1 to 5, such as 0, turns all five off.
        switch (entry.getStar()) {
            case 1:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;

            default:
                holder.imgStar1.setImageResource(R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }

        return convertView;
    }

    /**
     * Plays the entry's cached mp3. When no cached file is found or it cannot be played, it falls
     * back to speaking the title with text-to-speech.
     */
    protected void playSoundSd(PhraseEntry entry) {
        String nameFileMp3 = entry.getMp3();
        // entries of type 13 keep their audio file under the title
        if(entry.getType() == 13) {
            nameFileMp3 = entry.getTitle() + ".mp3";
        }
        // The file is looked up in an mp3 folder under the cache; a null result means there is no
        // cached copy and goes straight to speech.
        File f = UtilStorage.getCacheFile(mContext, "jalnotia.englishreadning" + File.separator + "mp3", nameFileMp3);
        if (f != null) {
            try
            {
                // Reset returns a used player to its idle state so that a new data source can be
                // set.
                if (mp != null) {
                    mp.reset();
                } else {
                    mp = new MediaPlayer();
                }
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // The stream is closed in finally so it is not left open when setDataSource
                // throws.
                FileInputStream inputStream = new FileInputStream(f);
                try {
                    mp.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
                // prepare is synchronous and blocks the calling thread until the file is ready to
                // start.
                mp.prepare();
                mp.setVolume(1.0f, 1.0f);
                mp.setLooping(false);
                mp.start();
            }
            catch (Exception e)
            {
                // Releasing and dropping the player after any failure makes the next call build a
                // new one instead of reusing it in an error state; the title is spoken instead.
                if (mp != null) mp.release();
                mp = null;
                speakUSLocale(entry.getTitle());
            }

        } else {
            speakUSLocale(entry.getTitle());
        }

    }

    /**
     * Amber marks an entry already set to remind, grey one that is not.
     */
    private void updateRemindUI(ImageView imgFav, int pos) {
        if (entries.get(pos).isRemind()) {
            imgFav.setColorFilter(mContext.getResources().getColor(R.color.amber_500));
        } else {
            imgFav.setColorFilter(mContext.getResources().getColor(R.color.grey_300));
        }
    }

    /**
     * Toggles the entry's reminder: the flag is flipped in memory first, then the same entry is
     * removed from or added to BookMarkDB, and a toast reports which way it went. The tapped icon
     * is recolored directly as well as through notifyDataSetChanged so it changes at once.
     */
    private void addFav(ImageView imgFav, int pos) {
        BookMarkDB db = new BookMarkDB(mContext);
        if (entries.get(pos).isRemind()) {
            entries.get(pos).setRemind(false);
            db.removeRemindEntryVocabulary(entries.get(pos));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            entries.get(pos).setRemind(true);
            db.addBookmarkEntryVocabulary(entries.get(pos));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        notifyDataSetChanged();
        updateRemindUI(imgFav, pos);
    }

    private class PhraseFilter extends Filter {
        private PhraseFilter() {
            super();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString;
            // With Vietnamese as the language the whole query is lowercased; otherwise the first
            // letter is uppercased and the rest kept, so "hello" becomes "Hello", while a query
            // under two characters is fully uppercased, so "h" becomes "H" and an empty query
            // stays empty and matches every entry.
            if(UtilLanguage.isVietnamese(mContext))
                filterString = constraint.toString().toLowerCase(Locale.getDefault());
            else {
                if (constraint.length() >= 2)
                    filterString = constraint.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + constraint.toString().substring(1);
                else
                    filterString = constraint.toString().toUpperCase(Locale.getDefault());
            }
            FilterResults results = new FilterResults();

            // Searching lstfilter rather than entries means each query, narrower or wider, rescans
            // the full list instead of the previous matches.
            final List<PhraseEntry> list = lstfilter;

            int count = list.size();
            final ArrayList<PhraseEntry> nlist = new ArrayList<>(count);

            PhraseEntry entry;
            String title, translate, combined;
            for (int i = 0; i < list.size(); i++) {
                entry = list.get(i);
                title = entry.getTitle();
                translate = entry.getTranslate();
                combined = title+ " "+ translate;
                if (combined.contains(filterString)) {
                    nlist.add(entry);
                }
            }

            results.count = nlist.size();
            results.values = nlist;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The matches replace the drawn list while lstfilter stays as it was, so an empty
            // query brings every row back.
            entries = (ArrayList<PhraseEntry>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return phrasefilter;
    }

    /**
     * View references kept in the row's tag so that rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        FrameLayout lnWordVocabulary;
        TextView tvenglish;
        TextView tvtranslate, tvPronounce;
        ImageView imgFav, imgTranslate, imgDictionary;
        CircleButton icSpeak;
        ImageView imgStar1, imgStar2, imgStar3,
                imgStar4, imgStar5;

    }

    /**
     * Shared engine, created the first time a row is bound.
     */
    TextToSpeech tts = null;
    /**
     * Written by onInit once setup ends; until it is true, speakUSLocale says nothing.
     */
    boolean isTTSInitialized = false;

    /**
     * Starts asynchronous engine setup whose result arrives later in onInit, so the engine cannot
     * speak right after this returns. If the constructor throws, the failure is only logged and
     * tts stays null, so the next getView tries again.
     */
    public void initializeTTS()
    {
        try
        {
            tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener()
            {
                public void onInit(int status)
                {
                    if (status == TextToSpeech.SUCCESS)
                    {
                        isTTSInitialized = true;
                    }
                    else
                    {
                        isTTSInitialized = false;
                        Log.d("TTS", "isTTSInitialized = false;");
                    }
                }

            });
        }
        catch (Exception e)
        {
            Log.e("TTS", "initializeTTS : " + e.toString());
        }
    }

    /**
     * Speaks only once the engine reports ready; before that the call is dropped without any
     * message.
     */
    public void speakUSLocale(String text)
    {
        if(isTTSInitialized && tts != null)
        {
            try
            {
                // The US locale is applied only when the engine supports English at least at
                // language level; otherwise the engine keeps its current language.
                if (tts.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE)
                {
                    tts.setLanguage(Locale.US);
                }
                // A rate of 0.6 is slower than the normal rate of 1.0.
                tts.setSpeechRate(0.6f);
                // QUEUE_FLUSH drops anything still being spoken, so a new tap cuts off the
                // previous phrase.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
            catch (Exception e)
            {
                Log.e("TTS", "speakUSLocale : " + e.toString());
            }
        }
    }

}
