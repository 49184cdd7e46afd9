/*
 * Lists one lesson entry's vocabulary in a vertical RecyclerView. The entry is restored from
 * arguments, then from saved state, under the same key that onSaveInstanceState writes.
 * onCreateView starts an asynchronous ServerDataController query with message id 7 and the entry's
 * id as payload. The handler field receives the result and builds a VocabularyAdapter_ only when
 * the list is non-empty and the fragment is still attached.
 */
package com.jalnotia.englishreading.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.adapter.VocabularyAdapter_;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.jalnotia.englishreading.controller.ServerDataController;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.util.ArrayList;

public class VocabularyTabFragment_ extends BaseFragment {
    GeneralEntry lessonEntry;
    private RecyclerView listView;
    VocabularyAdapter_ adapter;
    ArrayList<GeneralEntry> vocabList;
    public static VocabularyTabFragment_ newInstance(GeneralEntry entry){
        VocabularyTabFragment_ fragment=new VocabularyTabFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LESSON_ENTRY", entry);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * An empty default entry keeps lessonEntry non-null when no arguments are supplied.
     */
    public VocabularyTabFragment_() {
        lessonEntry=new GeneralEntry();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            lessonEntry = (GeneralEntry) args.getSerializable("EXTRA_LESSON_ENTRY");

        // Saved state overrides the arguments when both exist.
        if (savedInstanceState != null)
            lessonEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_LESSON_ENTRY");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_LESSON_ENTRY", lessonEntry);
        super.onSaveInstanceState(outState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vocabulary_tab_, container, false);
        listView = rootView.findViewById(R.id.list_vocab);
        listView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mLayoutManager);
        // The query is asynchronous, so the adapter is set later by the handler, possibly after
        // this view has been torn down.
        getData();
        refreshAd(inflater);
        return rootView;
    }
    private void getData(){
        WebserviceMess mess=new WebserviceMess();
        mess.setMessId(7);
        // The lesson's id is the only input the query receives.
        mess.setData(lessonEntry.getId());
        new ServerDataController(getActivity(), handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Created as a field initializer, so it binds to the Looper of the thread that constructs the
     * fragment.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess  mess= (WebserviceMess) msg.obj;
            if(mess==null){
                return false;
            }
            vocabList= (ArrayList<GeneralEntry>) mess.getData();
            // A null or empty result leaves the RecyclerView with no adapter.
            if(vocabList==null||vocabList.isEmpty()){
                return false;
            }
            // vocabList is already stored at this point, so a detached fragment keeps the list but
            // builds no adapter.
            if(getActivity()==null||!isAdded()){
                return false;
            }
            adapter=new VocabularyAdapter_(getActivity(),vocabList);
            listView.setAdapter(adapter);
            return false;
        }
    });
}
