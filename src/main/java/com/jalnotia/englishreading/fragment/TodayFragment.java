/*
 * Shows today's list in a fragment, first refreshing a local database file when it can. On
 * creation it sets the activity title, fades the root in and calls downloadDbNew. That method
 * picks a storage folder, downloads new.db when online and then calls getData, whether the
 * download succeeds or fails. Offline it calls getData at once. getData runs ServerDataController
 * on a thread pool and gets the result back through a Handler, which fills the ListView and adds
 * ads. rootView, data and adapter are not declared here, so they come from BaseFragment.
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
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.adapter.TodayAdapter;
import com.jalnotia.englishreading.common.AdsUtil;
import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.jalnotia.englishreading.controller.ServerDataController;

import java.io.File;
import java.util.ArrayList;

public class TodayFragment extends BaseFragment{
    ListView lvRecommend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today, container, false);

        // The title view belongs to the hosting activity, not to rootView, and requireActivity()
        // throws if the fragment is not attached.
        TextView txtTitle = requireActivity().findViewById(R.id.tv_title);
        txtTitle.setText(getString(R.string.menu_today));
        UtilFunction.fadeInView(rootView,400);

        lvRecommend = rootView.findViewById(R.id.lv_today);

        downloadDbNew();

        return rootView;
    }

    private void downloadDbNew() {
        // 2048*1024 = 2,097,152 is the minimum free space passed to the storage helper.
        File folder = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),"jalnotia.englishreadning",2048*1024,true);
        // With no usable folder, neither the download nor getData runs, so the list is never
        // filled and the progress bar stays visible.
        if(folder == null)
            return;
        // Offline, the download is skipped and the list loads straight away.
        if(!UtilFunction.isOnline(getActivity())) {
            getData();
            return;
        }

        // The file is saved as <folder>/data/new.db, and both listener outcomes lead to getData,
        // so a failed download does not stop the list from loading.
        AndroidNetworking.download(Contants.URL_DROPBOX + "/s/recs5s5jgdbr1k4/new.db?dl=1",
                folder.getAbsolutePath()+ File.separator+"data","new.db")
                .setTag("downloadDatabase")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    // Progress is not reported.
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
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

    private void getData() {
        WebserviceMess wss = new WebserviceMess();
        wss.setMessId(8);
        // handleMessage receives the controller's result as msg.obj, on the looper of the thread
        // that created this Handler.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                rootView.findViewById(R.id.pb_download).setVisibility(View.GONE);
                WebserviceMess mess = (WebserviceMess) msg.obj;
                // With no result, or once the fragment is detached (no activity for the adapter,
                // the landscape check and the ads), the progress bar is already hidden and the
                // list stays empty.
                if(mess==null || getActivity()==null)
                    return false;

                data = (ArrayList) mess.getData();
                adapter = new TodayAdapter(getActivity(),data);
                lvRecommend.setAdapter(adapter);

                // Landscape gets an AdMob view added to rootView. Portrait requests native ads
                // with 4 only when none are held yet, so reloading does not request them again.
                if(UtilFunction.isLandScape(getActivity())){
                    AdsUtil.addAdMob(getActivity(),rootView);
                }else {
                    if (!isHasNativeAds())
                        loadNativeAds(4);
                }
                return false;
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new ServerDataController(getActivity(), handler,wss).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
