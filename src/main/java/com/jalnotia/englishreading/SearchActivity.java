/*
 * Loads the lesson list through ServerDataController, marks bookmarked lessons through BookMarkDB
 * and shows them in a LessonAdapter filtered by the search field's text. The reply reaches
 * handler, which builds the adapter and applies any text already typed; after that each text
 * change filters again. Tapping an item opens LessonDetailActivity with that entry under
 * "EXTRA_LESSON_ENTRY", and onResume refreshes the bookmark state of the loaded list, for example
 * after returning from that screen.
 */
package com.jalnotia.englishreading;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnotia.englishreading.adapter.LessonAdapter;
import com.jalnotia.englishreading.controller.ServerDataController;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;

import com.jalnotia.englishreading.base.BaseActivity;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.WebserviceMess;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    ListView listView;
    LessonAdapter adapter;
    MediaPlayer mp;
    EditText edtsearch;
    ImageView img_delete;

    /**
     * Null until the server reply arrives; onResume skips its refresh while it is null.
     */
    ArrayList<GeneralEntry> lessonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        UtilFunction.changeSystemStatusBarColorId(R.color.main_jalnotia_status_bar, SearchActivity.this);
        setContentView(R.layout.activity_search);

        listView = findViewById(R.id.listphrase);
        img_delete = findViewById(R.id.img_delete);
        // handler reads edtsearch, which is assigned further down in this method.
        getdata();

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                Intent intent = new Intent(SearchActivity.this,
                        LessonDetailActivity.class);
                // The position refers to the adapter's filtered items, so the entry comes from the
                // adapter, not from lessonList.
                intent.putExtra("EXTRA_LESSON_ENTRY", (GeneralEntry) adapter.getItem(position));
                startActivity(intent);
            }
        });
        img_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter and hides this
                // button.
                edtsearch.setText("");
            }
        });

        edtsearch = findViewById(R.id.etsearch);
        edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Before the list has loaded there is nothing to filter; the loaded list applies
                // the field's text itself.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
                if (!edtsearch.getText().toString().equals("")) {
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtsearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initAds(true, true, false);
    }

    /**
     * A reply without a message object is ignored; otherwise its data is taken as a list of
     * GeneralEntry, bookmark flags are applied, and a new adapter replaces any earlier one.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess ws = (WebserviceMess) msg.obj;
            if (ws == null)
                return false;
            lessonList = (ArrayList<GeneralEntry>) ws.getData();
            BookMarkDB db = new BookMarkDB(SearchActivity.this);
            db.setLessonBookMark(lessonList);

            adapter = new LessonAdapter(SearchActivity.this, lessonList);
            listView.setAdapter(adapter);
            // Applies text typed while the request was running, since the watcher had no adapter
            // to filter then.
            adapter.getFilter().filter(edtsearch.getText().toString());
            return false;
        }
    });

    private void getdata() {
        WebserviceMess ws = new WebserviceMess();
        // Id 6 is the request handed to ServerDataController, which reports back through handler.
        ws.setMessId(6);
        ServerDataController requestData = new ServerDataController(this, handler, ws);
        requestData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        UtilFunction.fadeInView(listView, 1000);
    }

    /**
     * Reuses one MediaPlayer: reset if it exists, created otherwise, and rebuilt if still playing.
     * Returns true once the asset starts and false on any exception, such as a missing asset.
     */
    protected boolean playSoundFromAsset(String url) {
        if (mp != null)
            mp.reset();
        else {
            mp = new MediaPlayer();
        }
        try {

            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            AssetFileDescriptor descriptor = getAssets().openFd(url);
            mp.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard that the search field may have left open.
        UtilFunction.closeKeyboard(this, edtsearch);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only once the list has loaded; bookmark flags are applied again to the same entries
        // and the current filter is re-run so the list shows them.
        if (adapter != null && lessonList != null) {
            BookMarkDB db = new BookMarkDB(this);
            db.setLessonBookMark(lessonList);

            adapter.getFilter().filter(edtsearch.getText().toString());
        }
    }
}
