/*
 * Plays a local audio file and sends playback progress to a UI Handler. startStreaming() reads the
 * file size, estimates its length in seconds from bitRate, and starts a thread that posts an
 * AudioUpdateEntry about every 300 ms. testMediaBuffer() starts a second thread that creates the
 * MediaPlayer once enough KB are counted. Whenever playback comes within 3 s of the player's end,
 * that thread copies the file and hands it to a new player at the same position. Both threads loop
 * until interrupt() releases the player and sets the volatile isInterrupted flag. startStreaming()
 * must run first, because it sets the file and totalKbRead that the buffer thread uses.
 */
package com.jalnotia.englishreading.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.entry.AudioUpdateEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class StreamingMediaPlayer {
    private static final String TAG = "StreamingMediaPlayer";

    /**
     * Recomputed in postUpdateScreen() from the file size and the player's duration; the
     * second-length estimate divides by it.
     */
    private int bitRate = 26; //kbps
    private int mediaLengthInKb, mediaLengthInSeconds;
    /**
     * startStreaming() sets this to the full file size, so the buffer threshold and the secondary
     * progress treat the whole file as already read.
     */
    private int totalKbRead = 0;

    /**
     * A Handler made without a Looper argument binds to the constructing thread's Looper, so
     * fireDataFullyLoaded() and the progress updater run there.
     */
    private final Handler handler = new Handler();
    /**
     * Gets messages with what 0 carrying an AudioUpdateEntry, and messages with what PLAY_COMPLETE
     * when playback finishes.
     */
    Handler updateScreen; // For calling UI thread
    public static final int PLAY_COMPLETE = 100; //Message.what for update the screen that play completed.

    /* The media file being played */
    private File downloadingMediaFile;
    /**
     * Written by interrupt() and read by both background loops, so volatile makes the stop visible
     * across threads.
     */
    private volatile boolean isInterrupted;
    final Context context;

    String filename;

    private MediaPlayer mediaPlayer;

    /**
     * Constructor, keeping the context and the handler used to send
     * progress updates to the UI.
     *
     * @param context
     * @param buttonPlayPause
     * @param updateScreen - Handler receiving AudioUpdateEntry messages and
     *                     the PLAY_COMPLETE message.
     */
    public StreamingMediaPlayer(Context context, ImageView buttonPlayPause,
                                Handler updateScreen) {
        this.context = context;

        this.updateScreen = updateScreen;
    }

    /**
     * Reads the size of the given media file and starts a thread that
     * keeps posting progress updates to the screen.
     */
    public void startStreaming(String filename) {
        isInterrupted = false;
        downloadingMediaFile = new File(filename);
        this.filename = filename;
        try {
            File check = new File(filename);
            if (check.exists()) {
                // Example: 52,000 bytes gives mediaLengthInKb 50 (52000/1024, truncated) and
                // 52000/1000*8/26 = 16 seconds.
                double sizeBytes = check.length();
                mediaLengthInKb = (int) (sizeBytes / KB_UNIT);
                mediaLengthInSeconds = (int) (sizeBytes / 1000 * 8 / bitRate);
                totalKbRead = mediaLengthInKb;
            }
        } catch (Exception e) {
            // Returning here means no update thread is started.
            return;
        }

        /* Start a new thread that keeps updating the screen */
        Runnable r = new Runnable() {
            public void run() {
                while (!isInterrupted) {
                    postUpdateScreen();
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * update for the screen
     */
    private void postUpdateScreen() {
        if (!isInterrupted) {
            AudioUpdateEntry entry = new AudioUpdateEntry();
            int progress = 0;

            try {
                if (mediaPlayer != null) {
                    progress = mediaPlayer.getCurrentPosition();
                }
                if (mediaPlayer != null) {
                    entry.setTime_ms(progress);
                    entry.setTime(progress / 1000);
                    // Kilobits per second from file bits over player seconds; 52,000 bytes with a
                    // 16,000 ms duration gives 416/16 = 26.
                    bitRate = (int) (downloadingMediaFile.length() * 8 / 1000f / (mediaPlayer.getDuration() / 1000f));
                }

            } catch (Exception e) {
                return;
            }
            // Uses 1024 bytes per KB but 1000 bits per kilobit: 50*1024/1000*8/26 is about 15.75,
            // truncated to 15.
            mediaLengthInSeconds = (int) (mediaLengthInKb * KB_UNIT / 1000f * 8 / bitRate);
            entry.setTotalTime(mediaLengthInSeconds);
            entry.setRead(totalKbRead);
            entry.setTotalRead(mediaLengthInKb);

            try {
                if (mediaPlayer != null) {
                    // Position 4,000 ms in a 16-second file gives 0.25, so progress is 25.
                    float ratio = (progress / 1000f) / mediaLengthInSeconds;
                    entry.setProgress((int) (ratio * 100));
                }
            } catch (Exception e) {
            }

            // When both values are 0 the float division yields NaN, which casts to 0.
            float ratio = totalKbRead / (float) mediaLengthInKb;
            entry.setSecond_progress((int) (ratio * 100));

            // obtainMessage() leaves what at 0, which tells these updates apart from
            // PLAY_COMPLETE.
            Message message = updateScreen.obtainMessage();
            message.obj = entry;
            updateScreen.sendMessage(message);
            // This sleep paces the update loop that calls this method.
            UtilFunction.sleep(300);
        }
    }

    /**
     * Copies the fixed CACHE_FILE_NAME from the audio_tmp cache into audio/filename. Failures are
     * ignored, and each stream is closed on its own so a failing close does not skip the other.
     */
    protected void saveFile(String filename) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File tempFile = UtilStorage.getCacheFile(context, "jalnotia.englishreadning" + File.separator + "audio_tmp", CACHE_FILE_NAME, 1024L);
            File destFile = UtilStorage.createCacheFile(context, 10485760L, "jalnotia.englishreadning", "audio", filename, false);
            if (tempFile != null) {
                inputStream = new FileInputStream(tempFile);

                outputStream = new FileOutputStream(destFile);

                IOUtils.copy(inputStream, outputStream);

            }


        } catch (Exception e1) {
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Create another thread so you continuously check the current position within
     * the file based on what's played by the MediaPlayer. When it gets close to
     * the end of the buffer, the media file is copied again and handed over to a
     * new MediaPlayer.
     */
    static final int MIN_BUFFER_FOR_PLAY = 80;

    public void testMediaBuffer() {
        Runnable r = new Runnable() {
            public void run() {
                while (!isInterrupted) {

                    // Each pass either creates the first player or checks for a swap, then waits
                    // 1.5 s, so a swap can start up to about 1.5 s after the 3 s margin is
                    // reached.
                    if (mediaPlayer == null) {
                        if (totalKbRead >= MIN_BUFFER_FOR_PLAY) { // Create
                            // MediaPlayer The
                            // user has built up
                            // enough data to
                            // play
                            try {
                                startMediaPlayer();
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        // interrupt() may release or drop the player while this thread reads it.
                        try {
                            if (mediaPlayer.getDuration()
                                    - mediaPlayer.getCurrentPosition() <= 3000) {
                                transferBufferToMediaPlayer();
                            }
                        } catch (Exception e) {
                        }
                    }
                    UtilFunction.sleep(1500);
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Create a new MediaPlayer and starts playing the initial chunk of music
     */
    public void startMediaPlayer() {
        try {

            // If the file is missing, mediaPlayer stays null and the buffer thread retries on its
            // next pass.
            if (downloadingMediaFile.exists()) {
                mediaPlayer = createMediaPlayer(downloadingMediaFile);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                startPlayProgressUpdater();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Creates a MediaPlayer instance and prepare it to play the given file.
     */
    private MediaPlayer createMediaPlayer(File mediaFile)
            throws IOException {
        MediaPlayer mPlayer = new MediaPlayer();
        // Returning false makes MediaPlayer call the completion listener after an error, so errors
        // also rewind and send PLAY_COMPLETE.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // Rewinding lets the next start() play from the beginning.
                mp.seekTo(0);
                Message msg = updateScreen.obtainMessage();
                msg.what = PLAY_COMPLETE;
                updateScreen.sendMessage(msg);

            }
        });

        FileInputStream mediaFileIS = new FileInputStream(mediaFile);
        try {
            mPlayer.setDataSource(mediaFileIS.getFD());

            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            // The half-built player is released before rethrowing, so a failed prepare leaves no
            // native player behind.
            mPlayer.release();
            throw e;
        } finally {
            mediaFileIS.close();
        }
        return mPlayer;
    }

    /**
     * Cycles through 0 to 9 to name temp copies playingMedia0.mp3 to playingMedia9.mp3.
     */
    private int counter = 0;

    private void transferBufferToMediaPlayer() {

        if (counter == 10) counter = 0;
        try {

            if (!isInterrupted) {
                // Skips the swap when the player already covers almost all of the estimate; a
                // 15,000 ms duration against 15 seconds gives 15 >= 13, so it returns.
                if (mediaPlayer.getDuration() / 1000f >= mediaLengthInSeconds - 2)
                    return;

                boolean wasPlaying = mediaPlayer.isPlaying();
                // Copy the media into a temp file for the new player.

                int pos = mediaPlayer.getCurrentPosition();
                // counter++ is a post-increment: with counter at 3 this writes playingMedia3.mp3
                // and leaves counter at 4.
                File tempFile = UtilStorage.createCacheFile(context, 10485760L, "jalnotia.englishreadning", "audio_tmp", "playingMedia" + counter++ + ".mp3", false);

                Util.copyFile(downloadingMediaFile, tempFile);

                // The old player stays assigned until the new one is prepared, so if
                // createMediaPlayer throws, mediaPlayer still points at the old, paused player.
                mediaPlayer.pause();
                MediaPlayer oldPlayer = mediaPlayer;
                mediaPlayer = createMediaPlayer(tempFile);
                oldPlayer.release();

                mediaPlayer.seekTo(pos);

                boolean atEndOfFile = (mediaPlayer.getDuration()
                        - mediaPlayer.getCurrentPosition() <= 1000);
                // Playback resumes if it was running, or if the new position lies within 1 s of
                // the end.
                if (wasPlaying || atEndOfFile) {
                    mediaPlayer.start();
                }
                if (tempFile != null) {
                    tempFile.deleteOnExit();
                }
                // After the increment, counter names the slot the next swap will write, so this
                // removes a leftover file there; when counter is 10 the name matches no slot.
                tempFile = UtilStorage.getCacheFile(context, "jalnotia.englishreadning" + File.separator + "audio_tmp", "playingMedia" + counter + ".mp3");
                if (tempFile != null) {
                    tempFile.delete();
                }


            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts a buffer transfer to the handler.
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
     * Re-posts itself every second only while the player is playing; it stops after a pause or
     * interrupt(). The posted runnable does nothing but re-post.
     */
    public void startPlayProgressUpdater() {
        // Re-schedules itself every second while playing
        if (!isInterrupted) {

            if (mediaPlayer.isPlaying()) {
                Runnable notification = new Runnable() {
                    public void run() {

                        startPlayProgressUpdater();
                    }
                };
                handler.postDelayed(notification, 1000);
            }
        }
    }

    /**
     * The flag is set after the release, and each background loop exits on its next check.
     */
    public void interrupt() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();

            } catch (Exception e) {

            }
            mediaPlayer = null;
        }
        isInterrupted = true;
    }

    public void seek(int progress) {
        if (!isInterrupted) {
            if (mediaPlayer != null) {

                // Progress is a percentage of the estimated length: 50 on a 16-second file gives
                // 8,000 ms, which is ignored if it is not below the player's duration.
                int time = (int) ((mediaLengthInSeconds * (progress / 100f)) * 1000);
                try {
                    if (time < mediaPlayer.getDuration()) {
                        mediaPlayer.seekTo(time);
                    }
                } catch (Exception e) {
                }
            }

        }
    }

    public void seekToTime(int time) {
        if (!isInterrupted) {
            if (mediaPlayer != null) {
                try {
                    if (time < mediaPlayer.getDuration()) {
                        mediaPlayer.seekTo(time);
                        // The update is posted at once on the caller's thread, which then sleeps
                        // 300 ms inside postUpdateScreen().
                        postUpdateScreen();
                    }
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Name of the temp file that saveFile() copies from.
     */
    public static final String CACHE_FILE_NAME = "cachemedia.mp3";
    /**
     * Used for the KB size figures, while the seconds formulas use 1000.
     */
    private final static int KB_UNIT = 1024;
}
