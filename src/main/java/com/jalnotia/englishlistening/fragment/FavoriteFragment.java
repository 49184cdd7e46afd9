/*
 * Lists the lessons the user marked as favorites, in a list and a grid that share one adapter, and
 * opens a tapped lesson in LessonDetailActivity. onCreateView calls getListFav, which reads the
 * favorites from BookMarkDB on a worker thread, stores them in entries and sends a message to
 * handler. The handler then runs on the looper thread, shows either the empty view or the adapter,
 * and, when newInstance was given a row, scrolls to that row and marks it. The worker thread
 * writes the entries field, while the handler and both click listeners read it.
 */
package com.jalnotia.englishlistening.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnotia.englishlistening.HomeActivity;
import com.jalnotia.englishlistening.LessonDetailActivity;
import com.jalnotia.englishlistening.adapter.LessonAdapter;
import com.jalnotia.englishlistening.common.DefMessage;
import com.jalnotia.englishlistening.database.BookMarkDB;
import com.jalnotia.englishlistening.entry.GeneralEntry;
import com.jalnotia.englishlistening.interfaceobject.OnClickPhrase;
import com.jalnotia.englishreading.R;

import eaglecs.lib.common.AdsUtil;
import eaglecs.lib.common.UtilFunction;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase {
    Toolbar toolbar;
    ListView listView;
    GridView gridviewCategory;
    ArrayList<GeneralEntry> entries;

    MediaPlayer mp;
    boolean isResume = false;
    int posReminder = -1;
    int indexCurrentEntry = -1;
    LessonAdapter adapter;
    LinearLayout ln_empty;

    /**
     * The row to scroll to is boxed to an Integer under EXTRA_PHRASE_ENTRY_POS, which onCreate
     * reads back with getInt; -1 means no row.
     */
    public static FavoriteFragment newInstance(int posReminder) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY_POS", posReminder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, or without the key, posReminder stays -1 and the handler skips the
        // delayed scroll.
        if (bundle != null)
            posReminder = bundle.getInt("EXTRA_PHRASE_ENTRY_POS", -1);
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        ln_empty = rootView.findViewById(R.id.ln_empty);
        listView = rootView.findViewById(R.id.list_fav);
        gridviewCategory = rootView.findViewById(R.id.gridview_fav);
        // The toolbar belongs to the host activity, so this fragment only retitles it; the host
        // must have a view with this id.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_favorite));
        getListFav();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lessonIntent = new Intent(getActivity(), LessonDetailActivity.class);
                // The position indexes entries directly because the adapter shown in both views
                // was built on this same list, and no rows exist before the handler sets that
                // adapter.
                lessonIntent.putExtra(DefMessage.EXTRA_LESSON_ENTRY, entries.get(position));
                getActivity().startActivity(lessonIntent);
            }
        });
        gridviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lessonIntent = new Intent(getActivity(), LessonDetailActivity.class);
                lessonIntent.putExtra(DefMessage.EXTRA_LESSON_ENTRY, entries.get(position));
                getActivity().startActivity(lessonIntent);
            }
        });

        ViewGroup lnAdmod = rootView.findViewById(R.id.lnAdmob);
        // The cast requires the host to be HomeActivity; a purchased app hides the ad row,
        // otherwise an ad is added into lnAdmob.
        if (!((HomeActivity) getActivity()).isPurchased()) {
            AdsUtil.addAdMod(getActivity(), lnAdmod);
        } else {
            lnAdmod.setVisibility(View.GONE);
        }
        return rootView;
    }

    // Shows the loaded favorites, or the empty view when there are none
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both views fade in on every message, before any check, so they become visible even
            // when the list is empty.
            UtilFunction.fadeInView(listView, 400);
            UtilFunction.fadeInView(gridviewCategory, 400);
            if (entries == null || entries.size() == 0) {
                ln_empty.setVisibility(View.VISIBLE);
                // When isResume is set and an adapter exists, the adapter is handed the empty list
                // so old rows are cleared, and the flag is reset so a later message builds
                // normally.
                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
                return false;
            }

            ln_empty.setVisibility(View.GONE);
            if (isResume && adapter != null) {
                adapter.setData(entries);
                adapter.notifyDataSetChanged();
                isResume = false;
                return false;
            }
            // First load: one adapter serves both listView and gridviewCategory, so a single
            // notify redraws both and click positions map straight to entries.
            adapter = new LessonAdapter(getActivity(), entries);
            listView.setAdapter(adapter);
            gridviewCategory.setAdapter(adapter);
            if (posReminder != -1) {
                // The 400 ms delay matches the fade-in; e.g. posReminder 3 scrolls both views over
                // 500 ms until row 3 is at the top, records 3 through playSoundPhrase and passes
                // it to the adapter as the marked row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(posReminder, 0, 500);
                        gridviewCategory.smoothScrollToPositionFromTop(posReminder, 0, 500);
                        playSoundPhrase(posReminder);
                        adapter.setPosReminder(posReminder);
                        adapter.notifyDataSetChanged();
                    }
                }, 400);
            }
            return false;
        }
    });

    private void getListFav() {
        // The database is read off the main thread; the handler was created on the thread that
        // built the fragment, so sendEmptyMessage moves the result back to that thread before any
        // view is touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                entries = bookMarkDB.getFavoriteLessonList();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a load has built the adapter; it passes the held list through
        // BookMarkDB.setLessonBookMark and then redraws both views with it.
        if (adapter != null && entries != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setLessonBookMark(entries);
            adapter.setData(entries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void playSoundPhrase(int pos) {
        indexCurrentEntry = pos;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // The player is released only if one was assigned.
        if (mp != null) {
            mp.release();
        }
        super.onDetach();
    }
}
