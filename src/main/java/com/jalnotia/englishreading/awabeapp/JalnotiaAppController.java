/*
 * Runs a database job off the UI thread and posts its result back through a Handler. In
 * doInBackground, the message id of the request WebserviceMess chooses between two jobs: copying
 * the bundled database from assets to external storage, or making sure that copy exists and then
 * reading the app list. An optional progress dialog, set up by setProgressBar before execute, is
 * shown in onPreExecute and dismissed in onPostExecute. The reply is a WebserviceMess sent as
 * Message.obj, with the request's id as what.
 */
package com.jalnotia.englishreading.awabeapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.common.WebserviceMess;

import java.io.File;

/**
 * @see Client request data and open another Execute
 */
public class JalnotiaAppController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = "ServerDataController";
    private final WebserviceMess reqMessage;
    private final Handler handler;
    private final Context context;
    private ProgressDialog progress = null;
    private String progressTitle;
    private String progressContent;
    private Boolean showProgressBar;

    public JalnotiaAppController(Context context, Handler handler, WebserviceMess message) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = message;
        this.showProgressBar = false;
        System.gc();
    }

    /**
     * Must be called before execute, because onPreExecute reads showProgressBar; without it no
     * dialog is shown.
     */
    public void setProgressBar(String title, String content) {
        this.showProgressBar = true;
        this.progressTitle = title;
        this.progressContent = content;
    }

    /**
     * content is a string resource id, resolved right away with the context given at construction.
     */
    public void setProgressBar(String title, int content) {
        this.showProgressBar = true;
        this.progressTitle = title;
        this.progressContent = context.getString(content);
    }

    @Override
    protected void onPreExecute() {
        // If creating the dialog throws, onPreExecute returns early and progress stays null, so
        // the task still runs and dismissDialog does nothing.
        try {
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }

        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            // setCancelable(false) blocks back-key and outside-touch cancels, so this listener
            // runs only if the dialog is cancelled in code; it then cancels the task so no reply
            // is sent.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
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
        // A cancelled task sends no reply to the handler.
        if (isCancelled()) {
            return;
        }
        if (handler != null) {
            // obtainMessage(what) tags the reply with the request's id, so one handler can tell
            // the two jobs apart; obj holds the WebserviceMess from doInBackground.
            Message message = handler.obtainMessage(reqMessage.getMessId());
            message.obj = result;
            message.sendToTarget();
        }
        dismissDialog();
    }

    private void dismissDialog() {
        if (progress != null) {
            // Dismiss is skipped only when the context is an Activity that is finishing; any
            // exception from dismiss is ignored.
            if (context == null || (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                try {
                    progress.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        // An id matching neither case returns this empty WebserviceMess.
        WebserviceMess processWSMess = new WebserviceMess();
        switch (reqMessage.getMessId()) {
            case DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA:
                processWSMess = getListApp();
                break;
            case DefJalnotiaApp.MESS_ID_HOME_COPY_JALNOTIA_APP_DB:
                processWSMess = homeCopyDB();
                break;
        }
        return processWSMess;
    }

    /**
     * Get list apps
     *
     * @return WebserviceMess
     */
    private WebserviceMess getListApp() {
        WebserviceMess wsMess = new WebserviceMess();

        // Makes sure the database file is in place before reading. Its error code is not looked at
        // here, so a storage failure shows up only as an empty list from JalnotiaAppDB.
        homeCopyDB();

        wsMess.setMessId(reqMessage.getMessId());

        // JalnotiaAppDB finds the file on its own, with its own free-space requirement.
        JalnotiaAppDB db = new JalnotiaAppDB(context);
        wsMess.setData(db.getListApp());
        return wsMess;
    }

    /**
     * copy database when first run app
     *
     * @return WebserviceMess
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess wsMess = new WebserviceMess();
        wsMess.setMessId(reqMessage.getMessId());
        // Stays OK unless no storage folder is found; the result of the copy below is not checked.
        wsMess.setErrorCode(DefJalnotiaApp.RST_CODE_OK);

        // get dir from UtilStorage.getStorageDirByMinFreeSpace()
        File buildFolder = UtilStorage.getStorageDirByMinFreeSpace(context, DefJalnotiaApp.SDCARD_FOLDER, 2 * 1024 * 1024, true);

        // The folder lookup asked for at least 2 * 1024 * 1024 = 2,097,152 bytes free; null means
        // no folder qualified.
        if (buildFolder == null) {
            wsMess.setErrorCode(DefJalnotiaApp.RST_CODE_FAIL_SDCARD);
            return wsMess;
        }

        String rootStorageAbsolutePath = buildFolder.getAbsolutePath();
        File checkFile = new File(rootStorageAbsolutePath, context.getString(R.string.sdcard_jalnotia_db_new));

        // check existed database
        if (checkFile.exists()) {
            // An existing file is left as it is, so the asset is copied only when that file name
            // is absent from the folder.
            return wsMess;
        }

        // is there no database, copy it
        UtilFunction.sleep(100);
        // The asset name and the target name come from the same resource string, so the copy lands
        // exactly where checkFile looks.
        AssetManager asset = context.getAssets();
        String sourceFile = context.getString(R.string.sdcard_jalnotia_db_new);
        UtilStorage.copyFileOrDir(asset, context, sourceFile, buildFolder.getAbsolutePath());

        return wsMess;
    }
}
