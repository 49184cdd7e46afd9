/*
 * Plays a local audio file and reports progress to a screen handler. startStreaming records the
 * file, estimates its length from its size and an assumed bitrate, and starts a thread that calls
 * postUpdateScreen until interrupted. testMediaBuffer starts a second polling thread. That thread
 * creates the MediaPlayer once totalKbRead reaches MIN_BUFFER_FOR_PLAY, and reloads it from a
 * fresh copy of the file through transferBufferToMediaPlayer when playback comes within 3 s of the
 * loaded duration. interrupt() sets the volatile isInterrupted flag, which ends both loops and
 * turns the seek and update methods into no-ops. The mediaPlayer field is shared by those threads,
 * the handler created on the constructing thread, and outside callers.
 */
package com.jalnotia.englishlistening.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.jalnotia.englishlistening.common.Util;
import com.jalnotia.englishlistening.entry.AudioUpdateEntry;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class StreamingMediaPlayer {

	private static final String TAG = "StreamingMediaPlayer";

	final Context context;

	/** Path for the file on disk. */
	private File downloadingMediaFile;

	public static final String CACHE_FILE_NAME = "cachemedia.mp3";

	private MediaPlayer mediaPlayer;

	/**
	 * Read by both background loops; being volatile, a write from interrupt() becomes visible to
	 * them without locking.
	 */
	private volatile boolean isInterrupted;

	private int mediaLengthInKb, mediaLengthInSeconds;

	// Estimated bitrate in kbit/s, recomputed while playing
	private int bitRate = 26;

	private static final int KB_UNIT = 1024;

	/**
	 * Only startStreaming assigns it, setting it to the whole file size in KB.
	 */
	private int totalKbRead = 0;

	private final Handler handler = new Handler();

	public static final int PLAY_COMPLETE = 100;

	/**
	 * Receives AudioUpdateEntry messages as obj, plus a PLAY_COMPLETE message that carries no
	 * object.
	 */
	Handler updateScreen;

	/** Using a counter to name the file being built dynamically */
	private int counter = 0;

	String filename;

	public StreamingMediaPlayer(Context context, ImageView streamingButton, Handler updateScreen) {
		this.context = context;
		this.updateScreen = updateScreen;
	}

	/**
	 * Length estimate is bytes * 8 / 1000 / bitRate. For example, 260,000 bytes at 26 kbit/s
	 * gives 80 s. totalKbRead is set to the full size, so the file counts as fully read. When the
	 * file is missing, the previous values stay.
	 */
	public void startStreaming(String media) {
		isInterrupted = false;

		downloadingMediaFile = new File(media);

		filename = media;

		try {

			File file = new File(media);
			if (file.exists()) {
				double bytes = file.length();
				mediaLengthInKb = (int) (bytes / KB_UNIT);

				mediaLengthInSeconds = (int) ((bytes / 1000d * 8d) / bitRate);
				totalKbRead = mediaLengthInKb;
			}

		} catch (Exception e) {
			// When reading the file fails, no update thread is started.
			return;
		}

		/**
		 * Background thread posting playback updates
		 */
		Runnable r = new Runnable() {

			public void run() {
				// The loop has no pause of its own; pacing comes from the 300 ms sleep at the end
				// of postUpdateScreen.
				while (!isInterrupted) {
					postUpdateScreen();
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	private void postUpdateScreen() {
		if (isInterrupted)
			return;
		AudioUpdateEntry entry = new AudioUpdateEntry();
		int currentPosition = 0;
		try {
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			return;
		}

		try {
			if (mediaPlayer != null) {
				entry.setTime_ms(currentPosition);
				entry.setTime(currentPosition / 1000);
				// The bitrate is taken from the file's bits over the player's duration. Example:
				// 260,000 bytes and 80,000 ms give 2080 / 80 = 26 kbit/s.
				bitRate = (int) (downloadingMediaFile.length() * 8L / 1000f
						/ (mediaPlayer.getDuration() / 1000f));
			}
		} catch (Exception e) {
			return;
		}

		// Example: 253 KB is 259,072 bytes, or about 2072.6 kbit; at 26 kbit/s this gives 79 s
		// after truncation.
		mediaLengthInSeconds = (int) ((mediaLengthInKb * KB_UNIT) / 1000f * 8f / bitRate);

		entry.setTotalTime(mediaLengthInSeconds);
		entry.setRead(totalKbRead);
		entry.setTotalRead(mediaLengthInKb);

		try {
			if (mediaPlayer != null) {
				// Example: a position of 40,000 ms in an 80 s estimate gives a progress of 50.
				entry.setProgress((int) (currentPosition / 1000f / mediaLengthInSeconds * 100f));
			}
		} catch (Exception e) {
		}

		// Because totalKbRead equals mediaLengthInKb after startStreaming, the secondary progress
		// is 100 whenever the file existed.
		entry.setSecond_progress((int) ((float) totalKbRead / mediaLengthInKb * 100f));
		Message msg = updateScreen.obtainMessage();
		msg.obj = entry;

		updateScreen.sendMessage(msg);

		UtilFunction.sleep(300);
	}

	/**
	 * Copies the audio_tmp cache file into the audio folder under the given name; copy errors are
	 * ignored, and each stream that was opened is closed afterwards.
	 */
	protected void saveFile(String name) {
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;
		try {

			File incompleteMediaFile = UtilStorage.getCacheFile(context, ".jalnotia.englishreadning" + File.separator
					+ "audio_tmp", CACHE_FILE_NAME, 1024l);

			File destination = UtilStorage.createCacheFile(context, 10485760L, ".jalnotia.englishreadning", "audio",
					name, false);

			if (incompleteMediaFile != null) {
				fileIn = new FileInputStream(incompleteMediaFile);

				fileOut = new FileOutputStream(destination);
				IOUtils.copy(fileIn, fileOut);
			}

		} catch (Exception e) {
		}
		if (fileIn != null)
			try {
				fileIn.close();
			} catch (Exception e) {
			}
		if (fileOut != null)
			try {
				fileOut.close();
			} catch (Exception e) {
			}

	}

	/**
	 * Polls in the background: starts the MediaPlayer once enough data is
	 * available and reloads it when playback nears the end of the loaded data.
	 */
	public void testMediaBuffer() {
		Runnable updater = new Runnable() {
			public void run() {
				while (!isInterrupted) {
					if (mediaPlayer == null) {
						// Only create the MediaPlayer once we have the minimum
						// buffered data
						if (totalKbRead >= MIN_BUFFER_FOR_PLAY) {
							try {
								startMediaPlayer();
							} catch (Exception e) {
							}
						}
					} else {
						// interrupt() may release or drop the player while this thread reads it.
						try {
							if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 3000) {
								transferBufferToMediaPlayer();
							}
						} catch (Exception e) {
						}
					}
					UtilFunction.sleep(1500);
				}
			}
		};

		Thread t = new Thread(updater);
		t.start();
	}

	final static int MIN_BUFFER_FOR_PLAY = 80;

	public void startMediaPlayer() {
		try {
			if (!downloadingMediaFile.exists())
				return;
			mediaPlayer = createMediaPlayer(downloadingMediaFile);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
			startPlayProgressUpdater();

		} catch (Exception e) {
		}
	}

	/**
	 * The completion listener rewinds to 0 and sends PLAY_COMPLETE. If setDataSource or prepare
	 * fails, the player is released before the exception is rethrown, and the stream is closed in
	 * every case.
	 */
	private MediaPlayer createMediaPlayer(File mediafile) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false leaves the error unhandled, and MediaPlayer then calls the
				// completion listener.
				return false;
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
				Message msg = updateScreen.obtainMessage();
				msg.what = PLAY_COMPLETE;

				updateScreen.sendMessage(msg);
			}
		});

		FileInputStream f = new FileInputStream(mediafile);
		try {
			player.setDataSource(f.getFD());
			player.prepare();
		} catch (IOException | RuntimeException e) {
			player.release();
			throw e;
		} finally {
			f.close();
		}
		return player;
	}

	/**
	 * Reloads the MediaPlayer from a fresh copy of the media file, keeping the
	 * current playback position.
	 */
	private void transferBufferToMediaPlayer() {
		// counter rotates the temp names playingMedia0 to playingMedia9; after the copy it already
		// points at the next slot.
		if (counter == 10)
			counter = 0;
		try {
			if (isInterrupted)
				return;
			// Nothing to do when the loaded duration already covers nearly the
			// whole media
			if (mediaPlayer.getDuration() / 1000f >= mediaLengthInSeconds - 2)
				return;
			boolean wasPlaying = mediaPlayer.isPlaying();
			int curPosition = mediaPlayer.getCurrentPosition();

			File bufferedFile = UtilStorage.createCacheFile(context, 10485760L, ".jalnotia.englishreadning",
					"audio_tmp", "playingMedia" + (counter++) + ".mp3", false);

			// Copy the current downloaded file to the new buffered file.
			Util.copyFile(downloadingMediaFile, bufferedFile);

			mediaPlayer.pause();
			// The old player is released only after the new one is prepared; if creation throws,
			// mediaPlayer still refers to the old player, left paused.
			MediaPlayer oldPlayer = mediaPlayer;
			mediaPlayer = createMediaPlayer(bufferedFile);
			oldPlayer.release();
			mediaPlayer.seekTo(curPosition);
			// Playback resumes if it was running before, or if the seek landed within 1 s of the
			// end of the new data.
			boolean atEndOfFile = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000;
			if (wasPlaying || atEndOfFile) {
				mediaPlayer.start();
			}
			if (bufferedFile != null)
				bufferedFile.deleteOnExit();
			// This deletes the slot that the next reload will reuse, not the file now playing.
			// Example: a copy into playingMedia3 leaves counter at 4, so playingMedia4 is deleted.
			File f = UtilStorage.getCacheFile(context, ".jalnotia.englishreadning" + File.separator + "audio_tmp",
					"playingMedia" + counter + ".mp3");
			if (f != null)
				f.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs one reload on the handler's thread instead of a polling thread.
	 */
	protected void fireDataFullyLoaded() {
		Runnable updater = new Runnable() {
			public void run() {
				transferBufferToMediaPlayer();
			}
		};
		handler.post(updater);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Reposts itself every second while playing; nothing else is posted, and the chain stops once
	 * playback pauses or the flag is set.
	 */
	public void startPlayProgressUpdater() {
		if (isInterrupted)
			return;
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	/**
	 * The player is stopped, released and cleared before the flag is set, so the loops can still
	 * read the field until they check the flag.
	 */
	public void interrupt() {
		if (this.mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception ex) {
			}
			mediaPlayer = null;
		}
		isInterrupted = true;
	}

	public void seek(int progress) {
		if (isInterrupted)
			return;
		if (mediaPlayer != null) {
			// Example: a progress of 25 on an 80 s estimate gives 20,000 ms; the seek is skipped
			// unless that is below the loaded duration.
			int milliLength = (int) ((float) mediaLengthInSeconds * ((float) progress / 100f) * 1000f);

			try {
				if (milliLength < mediaPlayer.getDuration())
					mediaPlayer.seekTo(milliLength);
			} catch (Exception e) {
			}
		}

	}

	public void seekToTime(int millisecond_seek) {
		if (isInterrupted)
			return;
		if (mediaPlayer != null) {
			int milliLength = millisecond_seek;

			try {
				if (milliLength < mediaPlayer.getDuration()) {
					mediaPlayer.seekTo(milliLength);
					// Pushes an update immediately; this includes postUpdateScreen's 300 ms sleep
					// on the caller's thread.
					postUpdateScreen();
				}
			} catch (Exception e) {
			}
		}
	}

}
