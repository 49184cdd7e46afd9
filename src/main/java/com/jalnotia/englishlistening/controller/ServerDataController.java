/*
 * Runs one database or storage job off the UI thread and hands the result back through a Handler.
 * The caller builds it with a request WebserviceMess, may call setProgressBar, and then executes
 * it. doInBackground dispatches on the request id, 4 to 7, to copy or unzip data or to query
 * ListeningDB. onPostExecute posts a Message whose what is that id and whose obj is the result,
 * then dismisses any progress dialog. The request's data must be an Integer for ids 5 and 7.
 */
package com.jalnotia.englishlistening.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.englishlistening.common.Util;
import com.jalnotia.englishlistening.database.ListeningDB;

import eaglecs.lib.common.UnZipTask;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = "ServerDataController";

    private final Context context;
    private final Handler handler;
    private final WebserviceMess reqMessage;
    /**
     * Created in onPreExecute even when no dialog is shown. It stays null if creation throws, and
     * dismissDialog then does nothing.
     */
    private ProgressDialog progress = null;
    private String progressTitle;
    private String progressContent;
    /**
     * Read in onPreExecute, so setProgressBar only takes effect when called before execute.
     */
    private Boolean showProgressBar;

    public ServerDataController(Context context, Handler handler,
                                WebserviceMess req) {

        this.context = context;
        this.handler = handler;

        reqMessage = req;
        showProgressBar = false;
        System.gc();
    }

    public void setProgressBar(String title, String content) {
        showProgressBar = true;
        progressTitle = title;
        progressContent = content;
    }

    /**
     * Resolves the message from a string resource id through the context.
     */
    public void setProgressBar(String title, int content) {
        showProgressBar = true;
        progressTitle = title;
        progressContent = context
                .getString(content);

    }

    @Override
    protected void onPreExecute() {

        try {
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }
        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            // With setCancelable(false), a back press does not cancel the dialog, so the cancel
            // listener runs only if the dialog is cancelled in code.
            progress.setCancelable(false);
            progress
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ServerDataController.this.cancel(true);
                            dismissDialog();
                        }
                    });
        }

        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {

        super.onPostExecute(result);

        if (isCancelled())
            return;

        if (handler != null) {
            // The handler receives the result wrapped in a message tagged with the request id, so
            // one handler can tell several jobs apart.
            Message message = handler.obtainMessage(reqMessage.getMessId());
            message.obj = result;
            message.sendToTarget();
        }

        dismissDialog();
    }

    private void dismissDialog() {
        if (progress != null) {
            // Dismissing while the activity is finishing is skipped, and errors from dismiss are
            // swallowed.
            if (context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing())
                    return;
            }
            try {
                progress.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {

        WebserviceMess res = new WebserviceMess();

        // Unknown ids return an empty WebserviceMess whose message id is never set.
        switch (reqMessage.getMessId()) {
            case 4:
                res = homeCopyDB();
                break;

            case 5:
                res = getLessonList();
                break;

            case 6:
                res = getAllLesson();
                break;

            case 7:
                res = getVocabList();
                break;
        }

        return res;
    }

    private WebserviceMess getAllLesson() {
        WebserviceMess res = new WebserviceMess();

        res.setMessId(reqMessage.getMessId());

        ListeningDB db = new ListeningDB(context);
        res.setData(db
                .getAllLesson());

        return res;
    }

    private WebserviceMess getVocabList() {
        WebserviceMess res = new WebserviceMess();

        res.setMessId(reqMessage.getMessId());

        // The request data is unboxed to the lesson id. A null or non-Integer value throws inside
        // the background thread.
        int idLesson = (Integer) reqMessage.getData();
        ListeningDB db = new ListeningDB(context);
        res.setData(db
                .getVocabList(idLesson));

        return res;
    }

    private WebserviceMess getLessonList() {
        WebserviceMess res = new WebserviceMess();

        res.setMessId(reqMessage.getMessId());

        int idUnit = (Integer) reqMessage.getData();
        ListeningDB db = new ListeningDB(context);
        res.setData(db
                .getLessonList(idUnit));

        return res;
    }

    /**
     * Prepares the database files on storage and reports the outcome in the error code. 200 means
     * done or skipped, and 300 means no directory with 2 MB free was found for the asset copy.
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess res = new WebserviceMess();

        res.setMessId(reqMessage.getMessId());
        res.setErrorCode(200);
        // Unzip cached data, or copy it from the assets
        File dataPath = null;

        File cacheDBFile = UtilStorage.getCacheFile(
                context,
                ".jalnotia.englishreadning" + File.separator + "data",
                Util.getDatabaseCommunicateName());

        // A cached database file means the data folder exists, so english_reading.zip there is
        // extracted into the same folder. If no 5 MB directory is found, the method returns 200
        // without unzipping.
        if (cacheDBFile != null) {
            File dir = UtilStorage.getStorageDirByMinFreeSpace(context,
                    ".jalnotia.englishreadning" + File.separator + "data",
                    1024 * 1024 * 5, true);
            if (dir == null) {
                return res;
            }

            dataPath = new File(dir, "english_reading.zip");
            if (dataPath != null) {
                new UnZipTask(context, dataPath.getAbsolutePath(),
                        dir.getAbsolutePath()).doUnzip();
            }
        } else {
            File dir = UtilStorage.getStorageDirByMinFreeSpace(context,
                    ".jalnotia.englishreadning", 1024 * 1024 * 2, true);
            if (dir == null) {
                res.setErrorCode(300);
                return res;
            }

            // First-run path: the assets "data" folder is copied into the storage directory.
            UtilStorage.copyFileOrDir(context.getAssets(),
                    context, "data", dir.getAbsolutePath());
        }

        return res;
    }
}
