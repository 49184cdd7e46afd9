/*
 * Lists the bookmarked words read from BookMarkDB and can jump to one of them and mark it.
 * newInstance stores the word position in the arguments, and onCreate reads it back into
 * posReminder. onCreateView binds the views, sets the activity's title and starts a worker thread
 * to read the words. The handler then fills the list on the main thread, or shows the empty panel.
 * entries is written by the worker thread and read only after its message arrives.
 */
package com.jalnotia.englishreading.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.adapter.PhraseAdapter;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.PhraseEntry;

import java.util.ArrayList;

/**
 * Shows the bookmarked (remind) words. When opened with a word position, it selects that word and
 * highlights it.
 */
public class BookMarkWordsFragment extends Fragment {
    ArrayList<PhraseEntry> entries;
    PhraseAdapter adapter;
    ListView listView;

    private View rootView;
    TextView tvEmptyReminder;
    LinearLayout ln_empty;
    /**
     * A value of -1 means there is no word to jump to; it also stays -1 when the fragment has no
     * arguments.
     */
    int posReminder = -1;

    /**
     * Pass -1 for no word to jump to.
     */
    public static BookMarkWordsFragment newInstance(int posReminder) {
        BookMarkWordsFragment fragment = new BookMarkWordsFragment();
        Bundle args = new Bundle();
        // The same key is used by the alarm word notification's extra and read back in onCreate.
        args.putInt("EXTRA_PHRASE_ENTRY_POS_WORD", posReminder);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework needs an empty public constructor to recreate the fragment; the arguments set
     * in newInstance are restored with it.
     */
    public BookMarkWordsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            posReminder = bundle.getInt("EXTRA_PHRASE_ENTRY_POS_WORD", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookmark_words, container, false);

        ln_empty = rootView.findViewById(R.id.ln_empty);
        listView = rootView.findViewById(R.id.list_words);
        tvEmptyReminder = rootView.findViewById(R.id.tv_empty_reminder);
        // The title view is looked up in the activity, not in rootView, so the host layout must
        // contain R.id.tv_title.
        TextView tv_title = requireActivity().findViewById(R.id.tv_title);

        tvEmptyReminder.setText(getString(R.string.empty_list_words));
        tv_title.setText(getString(R.string.menu_bookmark_words));
        // This is called only after ln_empty and listView are bound, because the handler uses
        // both.
        getListWords();

        return rootView;
    }

    private void getListWords() {
        // The bookmark database is read off the main thread; the result comes back through handler.
        Context context = requireActivity();
        new Thread(() -> {
            BookMarkDB db = new BookMarkDB(context);
            entries = db.getAllRemindEntryVocabulary();
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Handler without a Looper argument binds to the Looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The read can finish after the fragment has been detached.
            if (getActivity() == null || !isAdded()) {
                return false;
            }
            if (entries != null && entries.size() != 0) {
                ln_empty.setVisibility(View.GONE);
                adapter = new PhraseAdapter(getActivity(), entries);
                listView.setAdapter(adapter);

                // An out-of-range position is ignored; for example, position 5 with 3 entries
                // leaves the list at its top.
                if (posReminder != -1 && posReminder < entries.size()) {
                    adapter.setPosReminder(posReminder);
                    // setSelection scrolls the list so that this row is at the top.
                    listView.setSelection(posReminder);
                }
            } else {
                ln_empty.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });
}
