/*
 * Shows one lesson passed in the intent under "EXTRA_LESSON_ENTRY", with transcript and vocabulary
 * pages, a favorite toggle, translate-mode radios and a player for the lesson's audio. Audio
 * starts when setUpView calls resetScreen, which calls checkAudioFile: a background thread looks
 * for the cached file, records the downloaded flag in BookMarkDB and posts the path or null to
 * handleGetSound. handleGetSound then either calls startStreamingAudio or askToDownload, whose
 * DownloadFile task saves the file and calls startStreamingAudio on success. The
 * StreamingMediaPlayer reports progress and completion back through updateScreenHandler. The
 * audioStreamer, download and isDownloading fields are shared by these steps and are cleared in
 * resetScreen, finish and onDestroy.
 */
package com.jalnotia.englishreading;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.AudioUpdateEntry;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.fragment.TranscripTabFragment;
import com.jalnotia.englishreading.fragment.VocabularyTabFragment_;
import com.jalnotia.englishreading.object.StreamingMediaPlayer;

import com.jalnotia.englishreading.base.BaseActionBarActivity;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilMyToast;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.materialdesign.tab.MaterialTab;
import com.jalnotia.englishreading.materialdesign.tab.MaterialTabHost;
import com.jalnotia.englishreading.materialdesign.tab.MaterialTabListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implements OnClickListener for the play button only, and MaterialTabListener so tab taps move
 * the pager.
 */
public class LessonDetailActivity extends BaseActionBarActivity implements OnClickListener, MaterialTabListener {
	TextView tvTitle, tvTime, tvTotalTime;

	MediaPlayer mp3SoundWord;
	ImageView imgPlay, imgFav, imgReplay;
	/**
	 * Flipped on every play tap that finds the cached file and reset to false in resetScreen; the
	 * pause-or-resume choice in onClick reads the media player's own state, not this flag.
	 */
	boolean isPlaying = false;
	SeekBar sbPlayer;
	/**
	 * Stays null until startStreamingAudio creates it; resetScreen and onDestroy interrupt it and
	 * set it back to null.
	 */
	StreamingMediaPlayer audioStreamer = null;

	/**
	 * Replaced in onCreate by the intent extra, which every later step reads.
	 */
	GeneralEntry lessonEntry = new GeneralEntry();

	/**
	 * The running download task, kept so resetScreen and finish can cancel it.
	 */
	DownloadFile download;
	RadioButton radioTransWord, radioTransSentence;

	/**
	 * show tab
	 */
	private MaterialTabHost tabHost;
	private ViewPager pager;
	private ViewPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_lesson_detail);
		UtilFunction.changeSystemStatusBarColorId(R.color.background_grey_300_color, LessonDetailActivity.this);
		// The extra must hold a GeneralEntry, as SearchActivity supplies; the title, audio name
		// and URL all come from it.
		lessonEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_LESSON_ENTRY");

		tvTitle = findViewById(R.id.tv_title);
		imgPlay = findViewById(R.id.img_play);
		imgReplay = findViewById(R.id.img_replay);
		sbPlayer = findViewById(R.id.sb_player);
		tvTime = findViewById(R.id.tv_time);
		tvTotalTime = findViewById(R.id.tv_total_time);
		imgFav = findViewById(R.id.img_favorite);
		radioTransWord = findViewById(R.id.radio_trans_word);
		radioTransSentence = findViewById(R.id.radio_trans_sentence);

		tvTitle.setText(lessonEntry.getTitle());
		imgPlay.setOnClickListener(this);

		tabHost = this.findViewById(R.id.tabHost);

		pager = this.findViewById(R.id.pager);
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 3 keeps both fragments alive while swiping.
		pager.setOffscreenPageLimit(3);
		// Pager-to-tab sync; onTabSelected handles the other direction, so the tab host and the
		// pager stay on the same index.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabHost.setSelectedNavigationItem(position);
			}
		});
		
		tabHost.setHasIcons(false);
		// One tab per adapter page, titled by getPageTitle, so the tab count follows getCount (2).
		for (int index = 0; index < pagerAdapter.getCount(); index++) {
			tabHost.addTab(tabHost.newTab().setText(pagerAdapter.getPageTitle(index)).setTabListener(this));
		}
		
		sbPlayer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the thumb is released; before any audio is loaded the streamer
				// is null and dragging does not affect playback.
				if (seekBar != null && audioStreamer != null)
					audioStreamer.seek(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img_favorite).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFavorite();
			}
		});
		// Must run after every view above is found, because it redraws the icons and radios and
		// starts the audio check through resetScreen.
		setUpView();
		radioTransWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Word mode is stored as both the sentence and dictionary flags off;
				// updateRadioTrans then derives the checked radio from the stored sentence flag.
				ReferenceControl.setTranslateSentence(LessonDetailActivity.this, false);
				ReferenceControl.setTranslateDict(LessonDetailActivity.this, false);
				updateRadioTrans();
			}
		});
		radioTransSentence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReferenceControl.setTranslateSentence(LessonDetailActivity.this, true);
				ReferenceControl.setTranslateDict(LessonDetailActivity.this, false);
				updateRadioTrans();
			}
		});
		findViewById(R.id.img_dictionary).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.transEnglishWithDict(LessonDetailActivity.this, "");
			}
		});
		imgReplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the stored replay flag; updateScreen reads it at each PLAY_COMPLETE to
				// decide between restarting and pausing.
				ReferenceControl.setReplay(LessonDetailActivity.this, !ReferenceControl.isReplay(LessonDetailActivity.this));
				updateReplayUI();
				if (ReferenceControl.isReplay(LessonDetailActivity.this)) {
					Toast.makeText(LessonDetailActivity.this, "Replay", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initAds(true);
	}

	/**
	 * Flips the entry's flag first, then removes or adds the bookmark, so the in-memory entry and
	 * the database agree before updateRemindUI redraws from the flag.
	 */
	private void addFavorite() {
		BookMarkDB db = new BookMarkDB(this);
		if (lessonEntry.isFavorite()) {
			lessonEntry.setFavorite(false);
			db.removeFavoriteLesson(lessonEntry);
			Toast.makeText(this, R.string.delete_remind, Toast.LENGTH_SHORT).show();
		} else {
			lessonEntry.setFavorite(true);
			db.addLessonBookmark(lessonEntry);
			Toast.makeText(this, R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
		}
		updateRemindUI();
	}

	private void updateRemindUI() {
		if (lessonEntry.isFavorite()) {
			imgFav.setImageResource(R.drawable.ic_favorate_on);
		} else
			imgFav.setImageResource(R.drawable.ic_favorate_off);
	}

	private void updateReplayUI() {
		if (ReferenceControl.isReplay(this)) {
			imgReplay.setColorFilter(getResources().getColor(R.color.main_jalnotia));
		} else {
			imgReplay.setColorFilter(getResources().getColor(R.color.background_grey_500_color));
		}
	}

	/**
	 * Icons are drawn from stored state first; resetScreen then clears the player and starts the
	 * audio check.
	 */
	protected void setUpView() {
		updateRemindUI();
		updateReplayUI();
		resetScreen();
		updateRadioTrans();
		Util.touchTranslate(this, tvTitle, lessonEntry.getTitle());
		// The touch-to-translate hint is shown only while the app's counter is below 5.
		if (ReferenceControl.getNumAdsApp(this) < 5) {
			Toast.makeText(this, getString(R.string.touch_to_translate), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Exactly one radio ends up checked, chosen only by the sentence flag; the dictionary flag is
	 * not consulted.
	 */
	private void updateRadioTrans() {
		if (ReferenceControl.isTranslateSentence(this)) {
			radioTransSentence.setChecked(true);
			radioTransWord.setChecked(false);
		} else {
			radioTransSentence.setChecked(false);
			radioTransWord.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// If the audio is not cached, the tap re-runs the check that leads to a download
			// instead of toggling. Otherwise it pauses or resumes an existing player by its
			// isPlaying state, or calls play when none exists yet.
			case R.id.img_play:
				// The same folder and name are used in finish, startStreamingAudio and
				// checkAudioFile, so all four look at the same file.
				File fileAudio = UtilStorage.getCacheFile(this, ".jalnotia.englishreadning" + File.separator + "audio", lessonEntry.getFileAudioName());
				if (fileAudio == null) {
					checkAudioFile();
					break;
				}
				isPlaying = !isPlaying;
				if (audioStreamer != null && audioStreamer.getMediaPlayer() != null) {
					if (audioStreamer.getMediaPlayer().isPlaying()) {
						audioStreamer.getMediaPlayer().pause();
						imgPlay.setImageResource(R.drawable.ic_play);
					} else {
						audioStreamer.getMediaPlayer().start();
						imgPlay.setImageResource(R.drawable.ic_pause);
					}
				} else {
					play();
					imgPlay.setImageResource(R.drawable.ic_pause);
				}
				break;
		}
	}

	@Override
	public void finish() {
		// Releases the word player, cancels any download, and deletes the audio file while a
		// download is still marked in progress. isDownloading is cleared only after a successful
		// download, so any earlier exit removes the partial file and the next visit does not find
		// a truncated file.
		if (mp3SoundWord != null) {
			try {
				mp3SoundWord.release();
			} catch (Exception e) {
			}
			mp3SoundWord = null;
		}
		if (download != null) {
			download.cancel(true);
		}
		if (isDownloading) {
			// delete file downloading
			File f = UtilStorage.getCacheFile(this, ".jalnotia.englishreadning" + File.separator + "audio", lessonEntry.getFileAudioName());
			if (f != null)
				f.delete();
		}
		super.finish();
	}

	/**
	 * play the cached audio file
	 */
	private void startStreamingAudio() {
		// Makes the play button visible again after resetScreen hid it.
		imgPlay.setVisibility(View.VISIBLE);
		try {
			if (audioStreamer != null) {
				// Any previous streamer is interrupted before a new one, bound to imgPlay and
				// updateScreenHandler, replaces it.
				audioStreamer.interrupt();
			}
			audioStreamer = new StreamingMediaPlayer(this, imgPlay, updateScreenHandler);
			File f = UtilStorage.getCacheFile(this, ".jalnotia.englishreadning" + File.separator + "audio", lessonEntry.getFileAudioName());
			// If the file has vanished, returns before streaming; exceptions below are swallowed,
			// leaving the screen as it is.
			if (f == null)
				return;
			audioStreamer.startStreaming(f.getAbsolutePath());
			// After 100 ms the play-button logic runs as if the user had tapped it, so the icon
			// and play state follow the same path as a real tap.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onClick(imgPlay);
				}
			}, 100);
		} catch (Exception e) {
		}
	}

	/**
	 * Created with the activity on the main thread; once the activity is finishing, messages are
	 * dropped so views are not touched.
	 */
	Handler updateScreenHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (isFinishing()) {
				return false;
			}
			return updateScreen(message);
		}
	});

	/**
	 * A null message returns true; PLAY_COMPLETE rewinds the bar and restarts or pauses by the
	 * replay flag; any other message must carry an AudioUpdateEntry with times and progress.
	 */
	boolean updateScreen(Message message) {
		if (message == null)
			return true;
		if (message.what == StreamingMediaPlayer.PLAY_COMPLETE) {
			sbPlayer.setProgress(0);
			if (ReferenceControl.isReplay(this)) {
				audioStreamer.getMediaPlayer().start();
			} else {
				imgPlay.setImageResource(R.drawable.ic_play);
				audioStreamer.getMediaPlayer().pause();
			}
			return false;
		}
		AudioUpdateEntry entry = (AudioUpdateEntry) message.obj;
		if (entry == null)
			return false;
		tvTotalTime.setText(Util.toMinuteString(entry.getTotalTime()));
		tvTime.setText(Util.toMinuteString(entry.getTime()));
		sbPlayer.setProgress(entry.getProgress());
		// The secondary progress shares the bar with the download percentage written by
		// onProgressUpdate.
		sbPlayer.setSecondaryProgress(entry.getSecond_progress());
		return false;
	}

	/**
	 * reset Screen
	 */
	private void resetScreen() {
		if (download != null) {
			download.cancel(true);
			download = null;
		}
		sbPlayer.setSecondaryProgress(0);
		sbPlayer.setProgress(0);
		tvTotalTime.setText("00:00");
		tvTime.setText("00:00");
		isPlaying = false;
		imgPlay.setImageResource(R.drawable.ic_play);
		// GONE views take no clicks, so play cannot be tapped until startStreamingAudio shows the
		// button.
		imgPlay.setVisibility(View.GONE);
		if (audioStreamer != null) {
			audioStreamer.interrupt();
			audioStreamer = null;
		}
		checkAudioFile();
	}

	/**
	 * check whether the lesson audio has already been downloaded
	 */
	private boolean checkAudioFile() {
		if (!UtilFunction.isSdcardConnected()) {
			UtilMyToast.showMyMessage(this, getString(R.string.not_found_sdcard));
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				UtilFunction.sleep(200);
				File f = UtilStorage.getCacheFile(LessonDetailActivity.this, ".jalnotia.englishreadning" + File.separator + "audio", lessonEntry.getFileAudioName());
				String result;
				if (f != null) {
					result = f.getAbsolutePath();
					if (!lessonEntry.isDownloaded()) {
						BookMarkDB db = new BookMarkDB(getApplicationContext());
						lessonEntry.setDownloaded(true);
						db.addLessonBookmark(lessonEntry);
					}
				} else {
					result = null;
					BookMarkDB db = new BookMarkDB(getApplicationContext());
					lessonEntry.setDownloaded(false);
					db.addLessonBookmark(lessonEntry);
				}
				// Message what is 0 and obj is the absolute path or null; handleGetSound treats
				// null or an empty string as not cached.
				Message msg = handleGetSound.obtainMessage(0, result);
				handleGetSound.sendMessage(msg);
			}
		}).start();
		return true;
	}

	/**
	 * Runs on the main thread, so it may start playback or show the download flow; it does nothing
	 * once the activity is finishing.
	 */
	Handler handleGetSound = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (isFinishing()) {
				return false;
			}
			if (msg == null)
				return true;
			String fileLocal = (String) msg.obj;
			if (fileLocal == null || fileLocal.equals("")) {
				askToDownload();
			} else {
				startStreamingAudio();
			}
			return false;
		}
	});

	/**
	 * Set when a download is queued and cleared only in onPostExecute on success; finish uses it
	 * to delete an incomplete file.
	 */
	boolean isDownloading = false;

	/**
	 * Ask download file
	 */
	protected void askToDownload() {

		if (!UtilFunction.isOnline(this)) {
			UtilMyToast.showMyMessage(this, getString(R.string.no_internet_connect_download_audio));
			return;
		}

		// Passes a size of 3 MiB (3 × 1024 × 1024 = 3,145,728 bytes); a null result is reported as
		// not enough space and no download starts.
		File file = UtilStorage.createCacheFile(this, 3 * 1024 * 1024, ".jalnotia.englishreadning", "audio", lessonEntry.getFileAudioName(), false);
		if (file == null) {
			UtilMyToast.showMyMessage(this, getString(R.string.not_enough_space));
			return;
		}
		String urlFile = lessonEntry.getUrlAudio();
		// Set when the download is queued, so finish() also deletes a file whose download has
		// not begun yet.
		isDownloading = true;
		download = new DownloadFile();
		// The two arguments arrive in doInBackground as params[0] (URL) and params[1] (destination
		// path).
		download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlFile, file.getAbsolutePath());
	}

	private void play() {
		if (audioStreamer != null)
			audioStreamer.startMediaPlayer();
	}

	/**
	 * doInBackground returns null on success and otherwise a message string, which onPostExecute
	 * shows; total and fileLength carry byte counts across reads.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		private float total, fileLength;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Without both a URL and a destination there is nothing to download, so an error
			// message is returned.
			if (params == null || params.length < 2)
				return getString(R.string.error_downloading);
			File destFile = new File(params[1]);
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
			InputStream input = null;
			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar
				fileLength = connection.getContentLength();
				input = new BufferedInputStream(url.openStream());
			} catch (Exception e) {
				result = getString(R.string.error_downloading);
			}
			if (input != null) {
				OutputStream output = null;
				try {
					output = new FileOutputStream(params[1]);
					byte data[] = new byte[1024 * 8];
					int count;
					while ((count = input.read(data)) != -1) {
						// Cancellation is checked once per 8 KB chunk; the cancel text becomes the
						// result and the file is deleted below.
						if (isCancelled()) {
							result = getString(R.string.btn_cancel);
							break;
						}
						total += count;
						// Percent of the content length so far, e.g. 100,000 of 400,000 bytes
						// gives 25; it is published before that chunk is written.
						publishProgress((int) (total * 100 / fileLength));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					result = getString(R.string.error_downloading);
					try {
						if (output != null) output.close();
						input.close();
					} catch (Exception ex) {
					}
				}
			}
			// Any failure or cancellation deletes the destination, so checkAudioFile never finds a
			// partial file as cached.
			if (result != null || isCancelled()) {
				destFile.delete();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the message is shown and isDownloading stays true; on success the flag is
			// cleared, the entry is marked downloaded and playback starts.
			if (result != null) {
				UtilMyToast.showMyMessage(LessonDetailActivity.this, result);
			} else {
				isDownloading = false;
				BookMarkDB db = new BookMarkDB(getApplicationContext());
				lessonEntry.setDownloaded(true);
				db.addLessonBookmark(lessonEntry);
				startStreamingAudio();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Shows the download percentage as the seek bar's secondary progress.
			sbPlayer.setSecondaryProgress(progress[0]);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the streamer so it does not outlive the activity.
		if (audioStreamer != null) {
			audioStreamer.interrupt();
			audioStreamer = null;
		}
		super.onDestroy();
	}

	/**
	 * Two pages, transcript at 0 and vocabulary at 1, each built from lessonEntry.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return TranscripTabFragment.newInstance(lessonEntry);
				case 1:
					return VocabularyTabFragment_.newInstance(lessonEntry);
				default:
					return new Fragment();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.tab_transcript);
				case 1:
					return getString(R.string.tab_vocabulary);
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	public void onTabSelected(MaterialTab tab) {
		// Tab-to-pager sync, the counterpart of the page listener set in onCreate.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(MaterialTab tab) {
	}

	@Override
	public void onTabUnselected(MaterialTab tab) {
	}
}
