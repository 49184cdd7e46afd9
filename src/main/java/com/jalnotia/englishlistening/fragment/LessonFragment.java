/*
 * Shows the lessons of one category group in a list and a grid that share one adapter, and opens a
 * tapped lesson in LessonDetailActivity. The group id comes from the newInstance arguments or from
 * saved state, and it picks the toolbar title. getData then asks ServerDataController for that
 * group's lessons. The reply returns through handler, which stores it in lessonList, passes it
 * through BookMarkDB and builds the adapter. onResume repeats the BookMarkDB step on the same list
 * and redraws both views.
 */
package com.jalnotia.englishlistening.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.jalnotia.englishlistening.HomeActivity;
import com.jalnotia.englishlistening.LessonDetailActivity;
import com.jalnotia.englishlistening.adapter.LessonAdapter;
import com.jalnotia.englishlistening.common.DefMessage;
import com.jalnotia.englishlistening.controller.ServerDataController;
import com.jalnotia.englishlistening.database.BookMarkDB;
import com.jalnotia.englishlistening.entry.GeneralEntry;
import com.jalnotia.englishreading.R;

import eaglecs.lib.common.AdsUtil;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.WebserviceMess;

import java.util.ArrayList;

public class LessonFragment extends Fragment {
    Toolbar toolbar;
    GeneralEntry Entry = new GeneralEntry();
    ListView listView;
    /**
     * The default of 1 applies only when the fragment is created with neither arguments nor saved
     * state.
     */
    int groupId = 1;

    public static LessonFragment newInstance(int id){
        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_CATEGOEY_GROUP_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // getInt without a default returns 0 when the key is absent, so an argument bundle
            // lacking it sets groupId to 0, which matches no title case.
            groupId = bundle.getInt(DefMessage.EXTRA_CATEGOEY_GROUP_ID);
        }
        if(savedInstanceState != null){
            // Saved state is read after the arguments, so a recreated fragment keeps the group it
            // last saved.
            groupId = savedInstanceState.getInt(DefMessage.EXTRA_CATEGOEY_GROUP_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_CATEGOEY_GROUP_ID, groupId);
        super.onSaveInstanceState(outState);
    }

    GridView gridviewCategory;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lesson, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        // Groups 1 to 7 each have a title string, e.g. groupId 3 uses menu_group3; any other value
        // leaves the toolbar title as it was.
        switch (groupId){
            case 1:
                toolbar.setTitle(getString(R.string.menu_group1));
                break;
            case 2:
                toolbar.setTitle(getString(R.string.menu_group2));
                break;
            case 3:
                toolbar.setTitle(getString(R.string.menu_group3));
                break;
            case 4:
                toolbar.setTitle(getString(R.string.menu_group4));
                break;
            case 5:
                toolbar.setTitle(getString(R.string.menu_group5));
                break;
            case 6:
                toolbar.setTitle(getString(R.string.menu_group6));
                break;
            case 7:
                toolbar.setTitle(getString(R.string.menu_group7));
                break;
            default:
                break;
        }
        listView = rootView.findViewById(R.id.listcategory);
        gridviewCategory = rootView.findViewById(R.id.gridview_category);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lessonIntent  = new Intent(getActivity(), LessonDetailActivity.class);
                // lessonList is the same list the adapter wraps, so position indexes it directly;
                // no rows exist before the handler has stored it.
                lessonIntent.putExtra(DefMessage.EXTRA_LESSON_ENTRY, lessonList.get(position));
                getActivity().startActivity(lessonIntent);
            }
        });
        gridviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lessonIntent  = new Intent(getActivity(), LessonDetailActivity.class);
                lessonIntent.putExtra(DefMessage.EXTRA_LESSON_ENTRY, lessonList.get(position));
                getActivity().startActivity(lessonIntent);
            }
        });
        getData();

        ViewGroup lnAdmod = rootView.findViewById(R.id.lnAdmob);
        if (!((HomeActivity) getActivity()).isPurchased()) {
            AdsUtil.addAdMod(getActivity(), lnAdmod);
        } else {
            lnAdmod.setVisibility(View.GONE);
        }
        return rootView;
    }

    ArrayList<GeneralEntry> lessonList;

    // Requests the lesson list of the current group; the result arrives in handler
    private void getData() {
        WebserviceMess dataMess = new WebserviceMess();
        // The message id and the group id are handed to ServerDataController unchanged; the reply
        // must carry this group's ArrayList of GeneralEntry as its data.
        dataMess.setMessId(5);
        dataMess.setData(groupId);
        ServerDataController controller = new ServerDataController(getActivity(), handler, dataMess);
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    LessonAdapter adapter;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The views fade in before any check, so they become visible even when the reply is
            // missing or empty.
            UtilFunction.fadeInView(listView, 400);
            UtilFunction.fadeInView(gridviewCategory, 400);
            WebserviceMess dataMess = (WebserviceMess) msg.obj;
            if (dataMess == null) return false;
            lessonList = (ArrayList<GeneralEntry>) dataMess.getData();
            // Stops on an empty reply, or when the fragment is no longer attached, because
            // BookMarkDB and LessonAdapter both need a live Activity as context.
            if (lessonList == null || lessonList.size() == 0 || getActivity() == null || !isAdded())
                return false;
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setLessonBookMark(lessonList);
            // One adapter feeds both views, so the single notifyDataSetChanged in onResume redraws
            // the list and the grid together.
            adapter = new LessonAdapter(getActivity(), lessonList);
            listView.setAdapter(adapter);
            gridviewCategory.setAdapter(adapter);
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Both are set only after a successful load, so this does nothing until the handler has
        // built the adapter.
        if (adapter != null && lessonList != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setLessonBookMark(lessonList);
            adapter.setData(lessonList);
            adapter.notifyDataSetChanged();
        }
    }
}
