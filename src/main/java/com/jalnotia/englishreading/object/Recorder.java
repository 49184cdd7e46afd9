/*
 * Records microphone audio for one named item into a cache file and plays that file back. start()
 * builds a MediaRecorder that writes 3GPP/AMR-NB audio to the file, and stop() finishes and
 * releases it while updating the isRecording and isRecorded flags. getAmplitude() samples the
 * level during recording. Playback uses a separate MediaPlayer, and stopPlayRecorded(),
 * playSoundRecorded() and release() guard it with synchronized(this). Every file lookup goes
 * through getFileName(), so one name maps to one file for recording, the existence check and
 * playback.
 */
package com.jalnotia.englishreading.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.jalnotia.englishreading.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class Recorder {
    /**
     * Non-null only between a start() whose prepare and start succeeded and the next stop() or
     * release(); start() does nothing while it is set.
     */
    private MediaRecorder mRecorder = null;

    boolean isRecording = false, isRecorded = false;
    Context context;
    String name;

    public Recorder(Context context, String name) {
        this.context = context;
        this.name = name;
        // The check runs at construction, so a file left by an earlier instance with the same name
        // makes the item count as recorded.
        File file = UtilStorage.getCacheFile(context, "jalnotia.englishreadning" + File.separator + "recorder", getFileName());
        if (file != null) {
            isRecorded = true;
        } else {
            isRecorded = false;
        }
    }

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

    public void start() {// Начать запись (start - recording)
        // stop() releases the recorder, so each start() builds a new one.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Here the directory is passed as two parts, while the other lookups pass the joined
            // path; both must name the same file, or stop(), playback and the constructor check
            // will not find the recording.
            File file = UtilStorage.createCacheFile(context, 1048576L, "jalnotia.englishreadning", "recorder", getFileName(), false);
            if (file != null) {
                mRecorder.setOutputFile(file.getAbsolutePath());

                try {
                    mRecorder.prepare();
                    mRecorder.start();
                    setRecording(true);
                } catch (Exception e) {
                    // Releasing and dropping the recorder lets the next start() build a new one;
                    // isRecording stays false.
                    mRecorder.release();
                    mRecorder = null;
                }
            } else {
                // Without an output file the recorder cannot be prepared, so it is released and
                // isRecording stays false.
                mRecorder.release();
                mRecorder = null;
            }

        }

    }

    public void stop() {//Остановить запись и
        // освободить память (stop - recording, release)
        boolean recorded = true;
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was captured, for instance when
                // stopped right after starting; that unusable file is deleted.
                mRecorder.stop();
            } catch (Exception e) {
                File file = UtilStorage.getCacheFile(context, "jalnotia.englishreadning" + File.separator + "recorder", getFileName());
                if (file != null) file.delete();
                recorded = false;
            }
            mRecorder.release();
            mRecorder = null;
        }
        // Both flags change even if nothing was recording, so a stop() without a recorder marks
        // the item as recorded.
        setRecording(false);
        setRecorded(recorded);

    }

    /**
     * getMaxAmplitude reports the peak since the previous call, so polling it gives the level per
     * interval; 0 is returned when no recording is active.
     */
    public double getAmplitude() {// Получить значение текущей амплитуды (get current rate of amplitude)
        if (mRecorder != null) {
            return (mRecorder.getMaxAmplitude());
        } else return 0;
    }

    /**
     * name must be non-null. For example, "Don't stop, please!" is lowercased, loses ' , and ! to
     * give "dont stop please", and becomes "dont_stop_please".
     */
    private String getFileName() {
        String fileName = name;
        fileName = fileName.trim().toLowerCase(Locale.getDefault());
        fileName = fileName.replace("?", "");
        fileName = fileName.replace("'", "");
        fileName = fileName.trim();
        fileName = fileName.replace(".", "");
        fileName = fileName.trim();
        fileName = fileName.replace(",", "");
        fileName = fileName.trim();
        fileName = fileName.replace("!", "");
        fileName = fileName.trim();
        if (fileName.contains(" ")) fileName = fileName.replace(" ", "_");
        if (fileName.contains("-")) fileName = fileName.replace("-", "_");
        if (fileName.contains("/")) fileName = fileName.replace("/", "_");
        return fileName;
    }

    /**
     * Only touched inside synchronized(this), so stopping, replaying and releasing from different
     * threads do not interleave.
     */
    private MediaPlayer mp3Sound;

    /**
     * Exceptions from stop or release are ignored, and the field is cleared either way so the next
     * playSoundRecorded() builds a fresh player.
     */
    public void stopPlayRecorded() {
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

    /**
     * Returns the clip length in milliseconds, or 0 when setting up playback throws.
     */
    public int playSoundRecorded() {
        int duration = 0;
        synchronized (this) {
            try {
                if (mp3Sound != null) {
                    // reset() returns a reused player to the idle state that setDataSource
                    // requires.
                    mp3Sound.reset();
                } else {
                    mp3Sound = new MediaPlayer();
                }

                File soundFile = UtilStorage.getCacheFile(context, "jalnotia.englishreadning" + File.separator + "recorder", getFileName());

                if (soundFile != null) {
                    FileInputStream is = new FileInputStream(soundFile);
                    try {
                        mp3Sound.setDataSource(is.getFD());
                    } finally {
                        // Closing the stream right after setDataSource is allowed because the
                        // player keeps its own reference to the descriptor.
                        is.close();
                    }
                    mp3Sound.prepare();
                    mp3Sound.start();
                }

            } catch (Exception e) {
                if (mp3Sound != null) mp3Sound.release();
                mp3Sound = null;
            }
            if (mp3Sound != null) duration = mp3Sound.getDuration();
        }
        return duration;
    }

    /**
     * The recorder is released without stop(), so an active recording is not finished here and
     * both flags keep their values.
     */
    public void release() {
        synchronized (this) {
            if (mp3Sound != null) {
                try {
                    mp3Sound.release();
                } catch (Exception e) {

                }
                mp3Sound = null;
            }
        }
        if (mRecorder != null) {
            try {
                mRecorder.release();
            } catch (Exception e) {

            }
            mRecorder = null;
        }

    }

}
