/*
 * Lists entries in a ListView once a local database file has had a chance to refresh. On view
 * creation it sets the host activity's title, then calls downloadDbNew. If no storage directory
 * with enough free space is found, that method returns and nothing is loaded. When the device is
 * offline it queries at once; otherwise it downloads the file first and queries after success or
 * failure. The query runs a ServerDataController with message id 8 on the thread pool. Its Handler
 * callback hides the progress bar, binds the returned list to a TodayAdapter and requests two
 * native ads if none are loaded yet.
 */
package com.jalnotia.englishreading.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.adapter.TodayAdapter;
import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.jalnotia.englishreading.controller.ServerDataController;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.io.File;
import java.util.ArrayList;

public class TodayVideoFragment extends BaseFragment {
    ListView lvRecommend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today,container,false);
        // The title view is looked up in the host activity, not in this fragment's layout, and
        // requireActivity throws IllegalStateException if the fragment is not attached.
        TextView titletv= requireActivity().findViewById(R.id.tv_title);
        titletv.setText(getString(R.string.video_today));
        lvRecommend= rootView.findViewById(R.id.lv_today);
        downloadDbNew();
        return rootView;
    }

    private void downloadDbNew() {
        // Asks for a directory with at least 2 * 1024 * 1024 = 2,097,152 bytes free; null means
        // none qualified.
        File storageDir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), "jalnotia.englishreadning", 2 * 1024 * 1024, true);
        if (storageDir == null) {
            // getData is skipped here, so the progress bar stays visible and the list stays empty.
            return;
        }
        if(!UtilFunction.isOnline(getActivity())){
            getData();
            return;
        }
        // the data is loaded whether or not the database download succeeds
        AndroidNetworking.download(Contants.URL_DROPBOX + "/scl/fi/FILE_ID_PLACEHOLDER/new_v1.db?rlkey=RLKEY_PLACEHOLDER&dl=1", storageDir.getAbsolutePath() + File.separator + "data", "new.db")
                .setTag("downloadDatabase")
                .setPriority(Priority.MEDIUM)
                .build().setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        getData();
                    }

                    @Override
                    public void onError(ANError error) {

                        getData();
                    }


                });
    }


    private void getData(){
        WebserviceMess mess=new WebserviceMess();
        mess.setMessId(8);
        // Handler(Callback) binds to the Looper of whichever thread calls getData.
        new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The progress bar is hidden before the null check, so it disappears even when no
                // result arrives.
                rootView.findViewById(R.id.pb_download).setVisibility(View.GONE);
                WebserviceMess  mess= (WebserviceMess) msg.obj;
                if(mess==null){
                    return false;
                }
                // Each result replaces the data and adapter fields wholesale.
                data= (ArrayList<GeneralEntry>) mess.getData();
                adapter=new TodayAdapter(getActivity(), data);
                lvRecommend.setAdapter(adapter);

                // The ad check stops repeated queries from loading ads more than once.
                if (!isHasNativeAds())
                    loadNativeAds(2);
                return false;
            }
        }), mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
