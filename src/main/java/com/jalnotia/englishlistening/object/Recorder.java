/*
 * Records the microphone into a cache file named from the item's text, and plays that file back.
 * The constructor marks the item as recorded when a cache file for the name is found. start() and
 * stop() bracket a take and update the isRecording and isRecorded flags. playSoundRecorded() and
 * stopPlayRecorded() manage a separate MediaPlayer under this object's lock. Recording and
 * playback both use getFileName(), so a new take is written to the same path that playback reads.
 * release() frees both the recorder and the player.
 */
package com.jalnotia.englishlistening.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import eaglecs.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

// Object Recorder
public class Recorder {

	private MediaRecorder mRecorder = null;
	private MediaPlayer mp3Sound;

	String name;
	boolean isRecording = false;
	boolean isRecorded = false;
	Context context;

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isRecorded() {
		return isRecorded;
	}

	public void setRecorded(boolean isRecorded) {
		this.isRecorded = isRecorded;
	}

	public Recorder(Context context, String name) {
		this.context = context;
		this.name = name;
		// isRecorded only reflects whether getCacheFile returns a file for this name; a non-null
		// result marks the item as recorded.
		File file = UtilStorage.getCacheFile(context, ".jalnotia.englishreadning" + File.separator + "recorder",
				getFileName());
		if (file != null)
			isRecorded = true;
		else
			isRecorded = false;
	}

	/**
	 * Acts only while no recorder exists. When the output file cannot be created or prepare or start
	 * throws, the recorder is released and dropped so a later call can try again.
	 */
	public void start() {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			File file = UtilStorage.createCacheFile(context, 1048576L, ".jalnotia.englishreadning", "recorder",
					getFileName(), false);
			if (file == null) {
				mRecorder.release();
				mRecorder = null;
				return;
			}
			// The output file must be set before prepare(); when prepare() or start() throws,
			// isRecording stays false.
			mRecorder.setOutputFile(file.getAbsolutePath());

			try {
				mRecorder.prepare();
				mRecorder.start();

				setRecording(true);

			} catch (Exception e) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * A take whose stop throws is deleted and not marked as recorded; the recorder is released so the
	 * next start() builds a new one. A stop() with nothing started still marks the item as recorded.
	 */
	public void stop() {
		boolean recorded = true;
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				File file = UtilStorage.getCacheFile(context, ".jalnotia.englishreadning" + File.separator + "recorder",
						getFileName());
				if (file != null)
					file.delete();
				recorded = false;
			}
			mRecorder.release();
			mRecorder = null;
		}
		setRecording(false);
		setRecorded(recorded);
	}

	/**
	 * MediaRecorder.getMaxAmplitude returns the peak since the previous call, so repeated polling
	 * gives one level per interval.
	 */
	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude());
		else
			return 0;

	}

	/**
	 * Example: "Don't stop-here!" is lowercased and loses its ', ? . , and ! characters, giving
	 * "dont stop-here". Spaces, hyphens and slashes then become underscores, giving
	 * "dont_stop_here". Names that differ only in these characters map to the same file.
	 */
	private String getFileName() {
		String filename = name.trim().toLowerCase(Locale.getDefault());
		filename = filename.trim().toLowerCase(Locale.getDefault()).replace("?", "").replace("'", "").trim()
				.replace(".", "").trim().trim().replace(",", "").trim().trim().replace("!", "").trim();
		if (filename.contains(" ")) {
			filename = filename.replace(" ", "_");
		}
		if (filename.contains("-")) {
			filename = filename.replace("-", "_");
		}
		if (filename.contains("/")) {
			filename = filename.replace("/", "_");
		}

		return filename;
	}

	public void stopPlayRecorded() {
		// Shares the lock with playSoundRecorded, so a stop cannot interleave with player setup;
		// exceptions from stop or release are ignored, and the reference is cleared either way.
		synchronized (this) {
			try {
				if (mp3Sound != null) {
					if (mp3Sound.isPlaying()) {
						mp3Sound.stop();
					}
					mp3Sound.release();
				}
			} catch (Exception e) {
			}
			mp3Sound = null;
		}

	}

	public int playSoundRecorded() {
		synchronized (this) {
			try {

				// An existing player is reset so it can accept a new data source; otherwise a new
				// player is created.
				if (mp3Sound != null) {
					mp3Sound.reset();
				} else
					mp3Sound = new MediaPlayer();

				File file = UtilStorage.getCacheFile(context, ".jalnotia.englishreadning" + File.separator + "recorder",
						getFileName());
				if (file != null) {

					// The stream is closed as soon as setDataSource has taken its descriptor,
					// whether or not that call throws.
					FileInputStream f = new FileInputStream(file);

					try {
						mp3Sound.setDataSource(f.getFD());
					} finally {
						f.close();
					}

					mp3Sound.prepare();

					mp3Sound.start();

				}
			} catch (Exception e) {
				// On any failure the player is released and dropped, so the method returns 0.
				if (mp3Sound != null)
					mp3Sound.release();
				mp3Sound = null;
			}
			// Returns the duration in milliseconds of the loaded take, or 0 when setup failed.
			if (mp3Sound != null) {
				return mp3Sound.getDuration();
			} else
				return 0;
		}
	}

	public void release() {
		synchronized (this) {
			if (mp3Sound != null) {
				try {
					mp3Sound.release();
				} catch (Exception ex) {
				}
				mp3Sound = null;
			}
		}
		// The recorder is released outside the lock and without stop(); the isRecording and
		// isRecorded flags are left as they are.
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
			}
			mRecorder = null;
		}
	}
}
