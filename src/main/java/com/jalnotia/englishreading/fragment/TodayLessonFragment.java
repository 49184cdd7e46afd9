/*
 * Shows today's lessons, fed by request 10 to ServerDataController, in lvRecommend. onCreateView
 * first calls downloadDbNew, which picks a storage directory and, when the device is online,
 * downloads reading.db into its data folder. Once the download finishes or fails, getData runs.
 * The reply replaces data, builds a TodayAdapter for the list and triggers a native-ad load when
 * no ad is held.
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

import java.io.File;
import java.util.ArrayList;

public class TodayLessonFragment extends BaseFragment {

    ListView lvRecommend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today, container, false);

        TextView tv_title = requireActivity().findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.lesson_today));

        lvRecommend = rootView.findViewById(R.id.lv_today);

        downloadDbNew();

        return rootView;
    }

    private void downloadDbNew() {
        // The size argument is 2*1024*1024 = 2,097,152. A null directory ends the method, so
        // nothing is read and the progress bar stays visible.
        File storageDir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), "jalnotia.englishreadning", 2*1024*1024, true);
        if (storageDir == null) {
            return;
        }
        // With no connection, the download step is skipped and the data is read straight away.
        if (!UtilFunction.isOnline(getActivity())) {
            getData();
            return;
        }
        // The target path is <storageDir>/data/reading.db.
        AndroidNetworking.download(Contants.URL_DROPBOX + "/scl/fi/READING_FILE_ID/reading_v0.db?rlkey=READING_RLKEY&dl=1", storageDir.getAbsolutePath() + File.separator + "data", "reading.db")
                .setTag("downloadDatabase")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {

                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        getData();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed download still leads to getData, so the list is filled from
                        // whatever the request returns.
                        getData();
                    }
                });
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(10);

        ServerDataController serverDataController = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The progress bar is hidden first, so it goes away even when the reply turns out
                // to be null.
                rootView.findViewById(R.id.pb_download).setVisibility(View.GONE);

                WebserviceMess messReceive = (WebserviceMess) msg.obj;
                if (messReceive == null) {
                    return false;
                }

                // Replaces the inherited data list on each reply, and a new adapter is bound to
                // it.
                data = (ArrayList) messReceive.getData();
                adapter = new TodayAdapter(getActivity(), data);
                lvRecommend.setAdapter(adapter);

                // Ads are loaded only when none are held yet; this screen passes 2 where the
                // life-science screen passes 3.
                if (!isHasNativeAds()) {
                    loadNativeAds(2);
                }

                return false;
            }
        }), mess);
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
