/*
 * Shows the lessons saved as favorites, read from BookMarkDB on a background thread, in a list and
 * a grid that share one LessonAdapter. The worker thread stores the rows in entries and pings
 * handler. On the main thread, handler builds or refreshes the adapter and toggles the empty-state
 * panel. When the fragment was opened with a reminder position, handler also scrolls to that row
 * and marks it. Tapping a row opens LessonDetailActivity with that entry, and onResume re-runs the
 * bookmark step on the held list and manages a notification-permission prompt.
 */
package com.jalnotia.englishreading.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotia.englishreading.LessonDetailActivity;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.adapter.LessonAdapter;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.interfaceobject.OnClickPhrase;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase {
    /**
     * Written by the worker thread in getListFav and read on the main thread by handler and both
     * click listeners. It is the same list the adapter is given, so a click position indexes it
     * directly.
     */
    ArrayList<GeneralEntry> entries;
    MediaPlayer mp;
    LessonAdapter adapter;
    ListView listView;
    GridView gridviewCategory;

    private View rootView;
    TextView tvEmptyReminder;
    LinearLayout ln_empty;
    /**
     * Selects the refresh path in handler: when true and an adapter exists, the new list is pushed
     * into it instead of building a new adapter, and handler resets the flag to false after use.
     */
    boolean isResume = false;
    /**
     * Row to scroll to and mark after the first load; -1 means no reminder.
     */
    int posReminder = -1;

    public static FavoriteFragment newInstance(int posReminder) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        // The int is stored boxed as an Integer, which onCreate reads back with getInt under the
        // same key.
        args.putSerializable("EXTRA_PHRASE_ENTRY_POS_LESSON", posReminder);
        fragment.setArguments(args);

        return fragment;
    }

    public FavoriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to -1, which behaves the same as having no reminder.
            posReminder = bundle.getInt("EXTRA_PHRASE_ENTRY_POS_LESSON", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        ln_empty = rootView.findViewById(R.id.ln_empty);

        listView = rootView.findViewById(R.id.list_fav);
        gridviewCategory = rootView.findViewById(R.id.gridview_fav);
        tvEmptyReminder = rootView.findViewById(R.id.tv_empty_reminder);
        TextView tv_title = requireActivity().findViewById(R.id.tv_title);

        tvEmptyReminder.setText(getString(R.string.empty_list_lesson));
        tv_title.setText(getString(R.string.menu_favorite));
        // The load starts before the listeners are set. The listeners read entries only when a row
        // is tapped, and rows exist only after handler has attached the adapter.
        getListFav();

        // The list and the grid get identical listeners because they share one adapter, so a
        // position means the same entry in either view.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent newIntent = new Intent(getActivity(), LessonDetailActivity.class);
            newIntent.putExtra("EXTRA_LESSON_ENTRY", entries.get(position));
            requireActivity().startActivity(newIntent);
        });

        gridviewCategory.setOnItemClickListener((parent, view, position, id) -> {
            Intent newIntent = new Intent(getActivity(), LessonDetailActivity.class);
            newIntent.putExtra("EXTRA_LESSON_ENTRY", entries.get(position));
            requireActivity().startActivity(newIntent);
        });

        return rootView;
    }

    private void getListFav() {
        new Thread(() -> {
            // Runs on a plain thread so the database read stays off the main thread;
            // sendEmptyMessage then hands control back to handler on the UI side.
            BookMarkDB db = new BookMarkDB(getActivity());
            entries = db.getFavoriteLessonList();
            handler.sendEmptyMessage(0);
        }).start();
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The read can finish after the fragment is detached. getActivity() is null then, and
            // the adapter needs a context.
            if (getActivity() == null) return false;
            // A null or empty result falls to the else branch, which shows ln_empty instead of
            // rows.
            if (entries != null && entries.size() != 0) {
                ln_empty.setVisibility(View.GONE);

                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                } else {
                    // First load: a single adapter instance serves both views, so later setData
                    // and notify calls update both at once.
                    adapter = new LessonAdapter(getActivity(), entries);
                    listView.setAdapter(adapter);
                    gridviewCategory.setAdapter(adapter);

                    if (posReminder != -1) {
                        // Runs 400 ms after the adapter is attached. Each scroll lasts 500 ms and
                        // aims to bring row posReminder to the top edge (offset 0); for example,
                        // posReminder 5 targets the sixth row. The row is then marked in the
                        // adapter and redrawn.
                        new Handler().postDelayed(() -> {
                            listView.smoothScrollToPositionFromTop(posReminder, 0, 500);
                            gridviewCategory.smoothScrollToPositionFromTop(posReminder, 0, 500);

                            playSoundPhrase(posReminder);
                            adapter.setPosReminder(posReminder);
                            adapter.notifyDataSetChanged();
                        }, 400);
                    }
                }
            } else {
                ln_empty.setVisibility(View.VISIBLE);
                // Even when the list is empty, the refresh path pushes it into an existing
                // adapter, so rows from an earlier load are dropped from both views.
                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
            }

            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until handler has built the adapter. After that, every return to the front
        // passes the held list through setLessonBookMark again and redraws it.
        if (adapter != null && entries != null) {
            new BookMarkDB(getActivity()).setLessonBookMark(entries);
            adapter.setData(entries);
            adapter.notifyDataSetChanged();
        }

        // Below Android 13 this block is skipped, so the prompt row keeps whatever visibility the
        // layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                rootView.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ln_enable_notify).setOnClickListener(view -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The prompt opens this app's system details page, addressed by a package URI
                    // built from the app's own package name.
                    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                });
            } else {
                rootView.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
            }
        }
    }

    int indexCurrentEntry = -1;

    @Override
    public void playSoundPhrase(int pos) {
        indexCurrentEntry = pos;

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // Releases the player only if one was assigned, before the fragment leaves its activity.
        if (mp != null) mp.release();
        super.onDetach();
    }
}
