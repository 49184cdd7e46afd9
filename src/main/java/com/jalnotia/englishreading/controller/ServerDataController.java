/*
 * Runs one local data request off the main thread and posts the result back through a Handler. The
 * request's message id picks the work in doInBackground: either copying the bundled database
 * assets to storage, or reading lessons, vocabulary, videos or life-science entries from a named
 * SQLite file through ListeningDB. Callers construct the task and may call setProgressBar before
 * execute so onPreExecute shows a modal dialog. When a handler was given, the caller receives the
 * result as Message.obj, with the request id as what.
 */
package com.jalnotia.englishreading.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.common.WebserviceMess;
import com.jalnotia.englishreading.database.ListeningDB;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {
	protected static final String TAG = "ServerDataController";
	private final Handler handler;
	private final WebserviceMess reqMessage;
	private String progressTitle;
	private String progressContent;
	private final Context context;
	private ProgressDialog progress = null;
	private Boolean showProgressBar;

	public ServerDataController(final Context context, final Handler handler,
			final WebserviceMess reqMessage) {
		this.context = context;
		this.handler = handler;
		this.reqMessage = reqMessage;
		// The dialog stays hidden unless a setProgressBar overload is called before execute.
		showProgressBar = false;
		System.gc();
	}

	public void setProgressBar(String progressTitle, String progressContent) {
		this.showProgressBar = true;
		this.progressTitle = progressTitle;
		this.progressContent = progressContent;
	}

	/**
	 * Resolves the message from a string resource id, so context must be non-null here.
	 */
	public void setProgressBar(String progressTitle, int progressContent) {
		this.showProgressBar = true;
		this.progressTitle = progressTitle;
		this.progressContent = context.getString(progressContent);
	}

	@Override
	protected void onPreExecute() {
		// If the dialog cannot be created, progress stays null, the task runs without one and
		// dismissDialog does nothing.
		try {
			progress = new ProgressDialog(context);
		} catch (Exception ex) {
			return;
		}

		if (this.showProgressBar) {
			progress.setTitle(progressTitle);
			progress.setMessage(progressContent);
			progress.show();
			// With cancelable false the user cannot dismiss the dialog. The listener runs only if
			// the dialog is cancelled from code, and it then cancels the task as well.
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
		if (this.isCancelled()) {
			return;
		}
		// With a null handler the result is dropped, but the dialog is still dismissed.
		if (handler != null) {
			Message message = handler.obtainMessage(reqMessage.getMessId());
			message.obj = result;
			message.sendToTarget();
		}
		dismissDialog();
	}

	private void dismissDialog() {
		if (progress != null) {
			// Skips dismissing when the owning Activity is finishing, and ignores any exception
			// thrown by dismiss.
			if (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
				try {
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		WebserviceMess messres = new WebserviceMess();
		// Ids 4 to 10 select the work. Any other id returns a fresh WebserviceMess without setting
		// its id or data.
		switch (reqMessage.getMessId()) {
		case 4:
			return homeCopyDB();
		case 5:
			return getLessonList();
		case 6:
			return getAllLesson();
		case 7:
			return getVocabList();
		case 8:
			return getTodayVideo();
		case 9:
			return getLifeScience();
		case 10:
			return getTodayLesson();
		}
		return messres;
	}

	private WebserviceMess getTodayLesson() {
		WebserviceMess messres = new WebserviceMess();
		messres.setMessId(reqMessage.getMessId());

		ListeningDB listeningDB = new ListeningDB(context, "reading.db");
		messres.setData(listeningDB.getTodayLesson());
		return messres;
	}

	private WebserviceMess getLifeScience() {
		WebserviceMess messres = new WebserviceMess();
		messres.setMessId(reqMessage.getMessId());
		ListeningDB listeningDB = new ListeningDB(context, "life_science.db");
		messres.setData(listeningDB.getLifeScience());
		return messres;
	}

	private WebserviceMess getTodayVideo() {
		WebserviceMess messres = new WebserviceMess();
		messres.setMessId(reqMessage.getMessId());

		ListeningDB listeningDB = new ListeningDB(context, "new.db");
		messres.setData(listeningDB.getTodayVideo());
		return messres;
	}

	private WebserviceMess getAllLesson() {
		WebserviceMess messres = new WebserviceMess();
		messres.setMessId(reqMessage.getMessId());

		ListeningDB listeningDB = new ListeningDB(context, "english_reading_v1.db");
		messres.setData(listeningDB.getAllLesson());
		return messres;
	}

	private WebserviceMess getLessonList() {
		WebserviceMess messres = new WebserviceMess();
		messres.setMessId(reqMessage.getMessId());
		// The request data must be an Integer level: another type throws ClassCastException, and
		// null throws NullPointerException on unboxing.
		int level = (Integer) reqMessage.getData();

		ListeningDB listeningDB = new ListeningDB(context, "english_reading_v1.db");
		messres.setData(listeningDB.getLessonList(level));
		return messres;
	}

	private WebserviceMess getVocabList() {
		WebserviceMess messres = new WebserviceMess();
		messres.setMessId(reqMessage.getMessId());
		// Same rule as getLessonList, but here the Integer is a lesson id.
		int lessonId = (Integer) reqMessage.getData();

		ListeningDB listeningDB = new ListeningDB(context, "english_reading_v1.db");
		messres.setData(listeningDB.getVocabList(lessonId));
		return messres;
	}

	private WebserviceMess homeCopyDB() {
		WebserviceMess messres = new WebserviceMess();
		messres.setMessId(reqMessage.getMessId());

		// 200 is kept both when the database is already present and after a copy. copyFileOrDir
		// reports no outcome, so a failed copy still returns 200.
		messres.setErrorCode(200);

		// return if db is existing
		if (UtilStorage.getCacheFile(context,
				"jalnotia.englishreadning" + File.separator + "data",
				"english_reading_v1.db") != null) {
			return messres;
		}

		// start copy database
		File tempFolder = UtilStorage.getStorageDirByMinFreeSpace(context,
				"jalnotia.englishreadning", 2097152L,
				true);
		if (tempFolder == null) {
			// 300 means no root had more than 2097152 bytes (2 MiB) free, or the folder could not
			// be created.
			messres.setErrorCode(300);
			return messres;
		}

		// Copying asset folder "data" into tempFolder produces
		// tempFolder/data/english_reading_v1.db. That is the folder and file name the existence
		// check above looks for, so a later run finds it and skips the copy.
		UtilStorage.copyFileOrDir(context.getAssets(), context, "data", tempFolder.getAbsolutePath());

		return messres;
	}	
}
