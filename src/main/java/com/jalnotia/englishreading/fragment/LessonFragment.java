/*
 * Lists the lessons of one group in a list and a grid that share one LessonAdapter. onCreateView
 * sets the toolbar title from the group id, wires the row taps to LessonDetailActivity and starts
 * getData. getData sends request 5 with the group id through ServerDataController on the
 * thread-pool executor. Its handler receives the lesson list, runs it through
 * BookMarkDB.setLessonBookMark and attaches the adapter. onResume repeats the bookmark step and
 * redraws once that first load has finished.
 */
package com.jalnotia.englishreading.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnotia.englishreading.LessonDetailActivity;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.adapter.LessonAdapter;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.jalnotia.englishreading.controller.ServerDataController;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.util.ArrayList;

public class LessonFragment extends Fragment {
    ArrayList<GeneralEntry> lessonList;
    LessonAdapter adapter;
    /**
     * Defaults to 1 when neither the arguments nor the saved state supply a group.
     */
    int groupId = 1;

    ListView listView;
    GridView gridviewCategory;

    private View rootView;

    public static LessonFragment newInstance(int groupId) {
        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        // The int is stored boxed as an Integer, so getInt reads it back under the same key.
        args.putSerializable("EXTRA_CATEGOEY_GROUP_ID", groupId);
        fragment.setArguments(args);

        return fragment;
    }

    public LessonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getInt("EXTRA_CATEGOEY_GROUP_ID");
        }
        // The saved state is read after the arguments, so on recreation the saved value wins over
        // the one passed to newInstance.
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getInt("EXTRA_CATEGOEY_GROUP_ID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as a boxed Integer so onCreate can restore it with getInt.
        outState.putSerializable("EXTRA_CATEGOEY_GROUP_ID", groupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lesson, container, false);
        TextView tv_title = requireActivity().findViewById(R.id.tv_title);
        // Only groups 1 to 3 have a title string; any other id leaves the toolbar title as it was.
        switch (groupId) {
            case 1:
                tv_title.setText(getString(R.string.menu_group1));
                break;
            case 2:
                tv_title.setText(getString(R.string.menu_group2));
                break;
            case 3:
                tv_title.setText(getString(R.string.menu_group3));
                break;
        }

        listView = rootView.findViewById(R.id.listcategory);
        gridviewCategory = rootView.findViewById(R.id.gridview_category);
        // Both views share one adapter built from lessonList, so a position from either view
        // indexes the same entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newIntent = new Intent(getActivity(), LessonDetailActivity.class);

                newIntent.putExtra("EXTRA_LESSON_ENTRY", lessonList.get(position));
                requireActivity().startActivity(newIntent);
            }
        });

        gridviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newIntent = new Intent(getActivity(), LessonDetailActivity.class);

                newIntent.putExtra("EXTRA_LESSON_ENTRY", lessonList.get(position));
                requireActivity().startActivity(newIntent);
            }
        });

        getData();
        return rootView;
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(5);
        mess.setData(groupId);

        // The handler is created on the calling main thread, so the callback runs there and may
        // touch the views.
        ServerDataController serverDataController = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess messReceive = (WebserviceMess) msg.obj;
                // A null reply leaves lessonList unchanged and the views without an adapter.
                if (messReceive == null) {
                    return false;
                }

                // Replaces lessonList even when the reply's list is null or empty; the check below
                // then skips building the adapter.
                lessonList = (ArrayList<GeneralEntry>) messReceive.getData();

                // isAdded and the activity check stop the adapter from being built after the
                // fragment has left its activity, since both the adapter and BookMarkDB need a
                // context.
                if (lessonList != null && lessonList.size() != 0 && getActivity() != null && isAdded()) {
                    BookMarkDB db = new BookMarkDB(getActivity());
                    // Runs before the adapter is built, so the adapter receives the list after
                    // setLessonBookMark has handled it.
                    db.setLessonBookMark(lessonList);

                    adapter = new LessonAdapter(getActivity(), lessonList);
                    listView.setAdapter(adapter);
                    gridviewCategory.setAdapter(adapter);
                }

                return false;
            }

        }), mess);
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are null until the first reply has been handled, so the first resume after
        // creation does nothing here.
        if (adapter != null && lessonList != null) {
            new BookMarkDB(getActivity()).setLessonBookMark(lessonList);
            adapter.setData(lessonList);
            adapter.notifyDataSetChanged();
        }
    }
}
