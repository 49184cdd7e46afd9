/*
 * Shows one lesson passed in through the intent: its transcript, an optional translation and
 * suggestion text, an audio player, and a native ad. Text files and the audio file are read from
 * app storage when present and downloaded there first when not. onCreate wires the views, checkTxt
 * loads or fetches the text files, and setUpView leads through resetScreen to checkAudioFile.
 * checkAudioFile probes for the audio file on a worker thread and reports to handleGetSound, which
 * either starts streaming or calls askToDownload to run DownloadFile. When that download succeeds
 * it starts streaming, and StreamingMediaPlayer then reports progress back through
 * updateScreenHandler. The fields audioStreamer, download, isDownloading and lessonEntry are
 * shared across all these steps and are read and written on the main thread.
 */
package com.jalnotia.englishreading;

import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.jalnotia.englishreading.base.BaseActionBarActivity;
import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.UtilMyToast;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.AudioUpdateEntry;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.object.StreamingMediaPlayer;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Objects;

/**
 * Handles taps on the play button through onClick; every other control gets its own lambda
 * listener in onCreate.
 */
public class TodayLessonActivity extends BaseActionBarActivity implements View.OnClickListener {
    TextView tvTitle;
    ImageView imgPlay;
    ImageView imgReplay;
    ImageView imgSuggest;
    View viewTranscriptVi;

    LinearLayout lnAudio;
    FrameLayout frTimeAudio;
    SeekBar sbPlayer;
    TextView tvTime;
    TextView tvTotalTime;
    RadioButton radioTransWord;
    RadioButton radioTransSentence;
    RadioButton radioTransDict;
    TextView tvSuggest;
    TextView tvTranscript;
    TextView tvTranscriptVi;
    /**
     * Flipped by each tap on imgSuggest; true means the suggestion and translation panels have
     * been opened.
     */
    boolean isOpenSuggest = false;

    /**
     * Flipped on each play tap that finds the audio file cached, and reset to false by
     * resetScreen.
     */
    boolean isPlaying = false;
    /**
     * The running audio download, if any; finish and resetScreen cancel it.
     */
    DownloadFile download;
    /**
     * Null until startStreamingAudio creates it; each new one replaces and interrupts the previous
     * one, and onDestroy interrupts it and clears it.
     */
    StreamingMediaPlayer audioStreamer = null;
    /**
     * The empty entry is replaced in onCreate by the intent extra, and every method reads the
     * type, id, video id and audio name from that extra.
     */
    GeneralEntry lessonEntry = new GeneralEntry();
    boolean isDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_today_lesson);
        // The caller must put a GeneralEntry under this key, because the lines below read the
        // entry's title without a null check.
        lessonEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_LESSON_ENTRY");

        viewTranscriptVi = findViewById(R.id.view_transcript_vi);
        lnAudio = findViewById(R.id.ln_audio);
        frTimeAudio = findViewById(R.id.fr_time_audio);
        tvTitle = findViewById(R.id.tv_title);
        imgPlay = findViewById(R.id.img_play);
        imgReplay = findViewById(R.id.img_replay);
        imgSuggest = findViewById(R.id.img_suggest);
        tvSuggest = findViewById(R.id.tv_suggest);
        tvTranscriptVi = findViewById(R.id.tv_transcript_vi);
        sbPlayer = findViewById(R.id.sb_player);
        tvTime = findViewById(R.id.tv_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        radioTransWord = findViewById(R.id.radio_trans_word);
        radioTransSentence = findViewById(R.id.radio_trans_sentence);
        radioTransDict = findViewById(R.id.radio_trans_dict);
        tvTranscript = findViewById(R.id.tv_transcript);
        tvTitle.setText(lessonEntry.getTitle());

        // Play taps go through onClick, so startStreamingAudio can trigger the same path by
        // calling onClick directly.
        imgPlay.setOnClickListener(this);
        sbPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the user lets go of the thumb, so dragging does not seek over and
            // over. The bar's progress is set from AudioUpdateEntry.getProgress in updateScreen,
            // so the value handed to seek uses the same scale.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar != null && audioStreamer != null) {
                    audioStreamer.seek(seekBar.getProgress());
                }
            }
        });
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        // The three radio buttons act as one group. Each writes both stored flags, so sentence and
        // dictionary are never both set from here, and word mode means both are false.
        // updateRadioTrans then re-reads the flags to check exactly one button.
        radioTransWord.setOnClickListener(view -> {
            ReferenceControl.setTranslateSentence(TodayLessonActivity.this, false);
            ReferenceControl.setTranslateDict(TodayLessonActivity.this, false);
            updateRadioTrans();
        });
        radioTransSentence.setOnClickListener(view -> {
            ReferenceControl.setTranslateSentence(TodayLessonActivity.this, true);
            ReferenceControl.setTranslateDict(TodayLessonActivity.this, false);
            updateRadioTrans();
        });
        radioTransDict.setOnClickListener(view -> {
            ReferenceControl.setTranslateSentence(TodayLessonActivity.this, false);
            ReferenceControl.setTranslateDict(TodayLessonActivity.this, true);
            updateRadioTrans();
        });
        // Toggles the stored replay flag; updateScreen reads it when playback completes to decide
        // between restarting and pausing.
        imgReplay.setOnClickListener(view -> {
            ReferenceControl.setReplay(TodayLessonActivity.this, !ReferenceControl.isReplay(TodayLessonActivity.this));
            updateReplayUI();
            if (ReferenceControl.isReplay(TodayLessonActivity.this)) {
                Toast.makeText(TodayLessonActivity.this, "Replay", Toast.LENGTH_SHORT).show();
            }
        });
        // With a video id, stores the video-UI preference, opens TodayVideoActivity with the same
        // entry and finishes this screen. The finish override then cancels any audio download in
        // progress.
        findViewById(R.id.img_video).setOnClickListener(view -> {
            if (TextUtils.isEmpty(lessonEntry.getVideoId())) {
                Toast.makeText(TodayLessonActivity.this, getString(R.string.no_video_lesson), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(TodayLessonActivity.this, getString(R.string.use_video_ui), Toast.LENGTH_LONG).show();
                ((ImageButton) findViewById(R.id.img_video)).setColorFilter(getResources().getColor(R.color.main_jalnotia));
                ReferenceControl.setVideoUi(TodayLessonActivity.this, true);
                Intent intent = new Intent(TodayLessonActivity.this, TodayVideoActivity.class);
                intent.putExtra("EXTRA_LESSON_ENTRY", lessonEntry);
                startActivity(intent);
                finish();
            }
        });
        // checkTxt starts the text loads, setUpView starts the audio check through resetScreen,
        // and the ad calls come last.
        checkTxt();
        setUpView();
        initAds(false);
        refreshAd();
    }

    /**
     * Chooses text file names by lesson type. Type 3 uses "<id>_en.txt", plus "<id>_vi.txt" and
     * "<id>_svi.txt" when UtilLanguage.isVietnamese is true, or "<id>_sen.txt" otherwise. Any
     * other type uses "<videoId>.txt". Each file is read from storage when getCacheFile finds it
     * and downloaded when it does not; for example, id 42 under the Vietnamese check gives
     * 42_en.txt, 42_vi.txt and 42_svi.txt.
     */
    private void checkTxt() {
        // Picks a storage directory with at least 2 * 1024 * 1024 = 2,097,152 bytes free;
        // downloads go into its "txt" subfolder.
        File txtFolder = UtilStorage.getStorageDirByMinFreeSpace(this, "jalnotia.englishreadning", 2 * 1024 * 1024L, true);
        String fileName;
        String viFileName = "";
        String suggestFileName = "";
        if (lessonEntry.getType() == 3) {
            fileName = lessonEntry.getId() + "_en.txt";
            if (UtilLanguage.isVietnamese(TodayLessonActivity.this)) {
                viFileName = lessonEntry.getId() + "_vi.txt";
                suggestFileName = lessonEntry.getId() + "_svi.txt";
                // The translation is handled before the suggestion because setTextSuggestTxt looks
                // at the translation text to decide whether to show imgSuggest. A cached
                // translation is read synchronously before that check; a downloaded one may arrive
                // before or after the suggestion.
                if (UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "txt", viFileName) == null) {
                    downloadViTxt(viFileName, txtFolder.getAbsolutePath() + File.separator + "txt");
                } else {
                    setTextViTxt(txtFolder.getAbsolutePath() + File.separator + "txt", viFileName);
                }
            } else {
                suggestFileName = lessonEntry.getId() + "_sen.txt";
            }
            if (UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "txt", suggestFileName) == null) {
                downloadSuggestTxt(suggestFileName, txtFolder.getAbsolutePath() + File.separator + "txt");
            } else {
                setTextSuggestTxt(txtFolder.getAbsolutePath() + File.separator + "txt", suggestFileName);
            }
        } else {
            // Lessons of other types have only the main transcript, named after the video id.
            fileName = lessonEntry.getVideoId() + ".txt";
        }
        if (UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "txt", fileName) == null) {
            downloadTxt(fileName, txtFolder.getAbsolutePath() + File.separator + "txt");
        } else {
            setTextTxt(txtFolder.getAbsolutePath() + File.separator + "txt", fileName);
        }
    }

    /**
     * Picks the server folder by lesson type, downloads the file into txtFolder and fills the
     * transcript when the download completes. Offline, it shows the ln_empty placeholder instead,
     * while the translation and suggestion downloads are silently skipped.
     */
    private void downloadTxt(String fileName, String txtFolder) {
        String urlDownload;
        if (lessonEntry.getType() == 3) {
            urlDownload = Contants.URL_SERVER + "/dataqhouani/app/englishreading/txt/";
        } else {
            urlDownload = Contants.URL_SERVER + "/generalgkfgkhjfkfkjgkfjgkgjkeiei/transcripttxt/";
        }
        if (UtilFunction.isOnline(TodayLessonActivity.this)) {
            AndroidNetworking.download(urlDownload + fileName,
                    txtFolder,
                    fileName
            ).setTag("downloadTranscript")
                    .setPriority(Priority.HIGH)
                    .build()
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            setTextTxt(txtFolder, fileName);
                        }

                        @Override
                        public void onError(ANError error) {
                            // Removes a partial or empty file so the next checkTxt does not find
                            // it in the cache and show it as the transcript.
                            File file = UtilStorage.getCacheFile(TodayLessonActivity.this, "jalnotia.englishreadning" + File.separator + "txt", fileName);
                            if (file != null) {
                                file.delete();
                            }
                        }
                    });
        } else {
            findViewById(R.id.ln_empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as downloadTxt, but always from the type-3 folder and with no offline placeholder.
     */
    private void downloadViTxt(String fileNameVi, String txtFolder) {
        String urlViDownload = Contants.URL_SERVER + "/dataqhouani/app/englishreading/txt/";
        if (UtilFunction.isOnline(TodayLessonActivity.this)) {
            AndroidNetworking.download(urlViDownload + fileNameVi,
                    txtFolder,
                    fileNameVi
            ).setTag("downloadTranslate")
                    .setPriority(Priority.HIGH)
                    .build()
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            setTextViTxt(txtFolder, fileNameVi);
                        }

                        @Override
                        public void onError(ANError error) {
                            File file = UtilStorage.getCacheFile(TodayLessonActivity.this, "jalnotia.englishreadning" + File.separator + "txt", fileNameVi);
                            if (file != null) {
                                file.delete();
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as downloadViTxt, filling the suggestion text on success.
     */
    private void downloadSuggestTxt(String fileNameSuggest, String txtFolder) {
        String urlSuggestDownload = Contants.URL_SERVER + "/dataqhouani/app/englishreading/txt/";
        if (UtilFunction.isOnline(TodayLessonActivity.this)) {
            AndroidNetworking.download(urlSuggestDownload + fileNameSuggest,
                    txtFolder,
                    fileNameSuggest
            ).setTag("downloadSuggest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            setTextSuggestTxt(txtFolder, fileNameSuggest);
                        }

                        @Override
                        public void onError(ANError error) {
                            File file = UtilStorage.getCacheFile(TodayLessonActivity.this, "jalnotia.englishreadning" + File.separator + "txt", fileNameSuggest);
                            if (file != null) {
                                file.delete();
                            }
                        }
                    });
        }
    }

    /**
     * Reads the whole file into the transcript, then turns on tap-to-translate over the text just
     * set. A file that cannot be read leaves the transcript empty.
     */
    public void setTextTxt(String folder, String fileName) {
        String text = readTxtFile(folder + File.separator + fileName);
        tvTranscript.setText(text);
        Util.touchTranslate(this, tvTranscript, tvTranscript.getText().toString());

    }

    /**
     * Only sets the text; whether it is visible is decided by the imgSuggest toggle.
     */
    public void setTextViTxt(String folder, String fileName) {
        String text = readTxtFile(folder + File.separator + fileName);
        tvTranscriptVi.setText(text);
    }

    /**
     * imgSuggest becomes visible only if the suggestion or the translation is non-empty at the
     * moment this runs. Each call registers the click listener again, replacing the previous one.
     */
    public void setTextSuggestTxt(String folder, String fileName) {
        String text = readTxtFile(folder + File.separator + fileName);
        tvSuggest.setText(text);
        Util.touchTranslate(this, tvSuggest, tvSuggest.getText().toString());
        if (!TextUtils.isEmpty(tvSuggest.getText().toString()) || !TextUtils.isEmpty(tvTranscriptVi.getText().toString())) {
            imgSuggest.setVisibility(View.VISIBLE);
            imgSuggest.setOnClickListener(view -> {
                // Closing hides all three views. Opening shows the suggestion only when it has
                // text, and the translation views only when UtilLanguage.isVietnamese is true.
                isOpenSuggest = !isOpenSuggest;
                if (!isOpenSuggest) {
                    tvSuggest.setVisibility(View.GONE);
                    viewTranscriptVi.setVisibility(View.GONE);
                    tvTranscriptVi.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(tvSuggest.getText().toString())) {
                        tvSuggest.setVisibility(View.VISIBLE);
                    }
                    if (UtilLanguage.isVietnamese(this)) {
                        viewTranscriptVi.setVisibility(View.VISIBLE);
                        tvTranscriptVi.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Appends '\n' after every line, so a file holding "a" and "b" on two lines returns "a\nb\n".
     * Any exception, such as a missing file, ends reading and returns whatever was collected,
     * which may be empty. InputStreamReader without a charset decodes with the platform default.
     */
    public String readTxtFile(String uri) {
        StringBuilder text = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(uri);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (Exception e) {
        }
        return text.toString();
    }

    /**
     * Tints the replay button to match the stored flag: the main colour when on, grey when off.
     */
    private void updateReplayUI() {
        if (ReferenceControl.isReplay(TodayLessonActivity.this)) {
            imgReplay.setColorFilter(getResources().getColor(R.color.main_jalnotia));
        } else {
            imgReplay.setColorFilter(getResources().getColor(R.color.background_grey_500_color));
        }
    }

    /**
     * Restores the replay tint, resets the audio area (which starts the audio check) and syncs the
     * radio buttons before enabling tap-to-translate on the title.
     */
    protected void setUpView() {
        updateReplayUI();
        resetScreen();
        updateRadioTrans();
        Util.touchTranslate(this, tvTitle, lessonEntry.getTitle());
        // The tap-to-translate hint is shown only while ReferenceControl.getNumAdsApp returns less
        // than 10.
        if (ReferenceControl.getNumAdsApp(this) < 10) {
            Toast.makeText(TodayLessonActivity.this, getString(R.string.touch_to_translate), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks exactly one button. The dictionary flag wins if both flags are set; with neither set,
     * word mode is checked.
     */
    private void updateRadioTrans() {
        if (ReferenceControl.isTranslateDict(TodayLessonActivity.this)) {
            radioTransDict.setChecked(true);
            radioTransSentence.setChecked(false);
            radioTransWord.setChecked(false);
        } else {
            radioTransDict.setChecked(false);
            if (ReferenceControl.isTranslateSentence(TodayLessonActivity.this)) {
                radioTransSentence.setChecked(true);
                radioTransWord.setChecked(false);
            } else {
                radioTransSentence.setChecked(false);
                radioTransWord.setChecked(true);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // With no cached audio file, the tap re-runs checkAudioFile, which may offer the download.
        // Otherwise it pauses or resumes an existing MediaPlayer and swaps the icon, or calls play
        // when the streamer or its player does not exist yet.
        if (view.getId() == R.id.img_play) {
            if (UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "audio", getAudioFileName()) == null) {
                checkAudioFile();
            } else {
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
            }
        }
    }

    /**
     * Runs both on the back button and when switching to the video screen.
     */
    @Override
    public void finish() {
        if (download != null) {
            download.cancel(true);
        }
        // A file left by an unfinished download is deleted so checkAudioFile will not later treat
        // it as a complete recording.
        if (isDownloading) {
            File file = UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "audio", getAudioFileName());
            if (file != null) {
                file.delete();
            }
        }

        super.finish();

    }

    /**
     * Shows the play button, replaces any running streamer with one that reports to
     * updateScreenHandler, and starts it on the cached file. Any exception is caught here, so the
     * button stays visible without playback.
     */
    private void startStreamingAudio() {
        imgPlay.setVisibility(View.VISIBLE);
        try {
            if (audioStreamer != null) {
                audioStreamer.interrupt();
            }
            audioStreamer = new StreamingMediaPlayer(TodayLessonActivity.this, imgPlay, this.updateScreenHandler);
            File file = UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "audio", getAudioFileName());
            if (file != null) {
                audioStreamer.startStreaming(file.getAbsolutePath());
                // The delayed tap goes through onClick. Because the file now exists, it takes the
                // toggle branch and starts or resumes playback instead of re-checking storage.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TodayLessonActivity.this.onClick(imgPlay);
                    }
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Takes the URL in params[0] and the target path in params[1]. It returns null on success, or
     * a message string that onPostExecute shows.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        private float total, fileLength;

        @Override
        protected String doInBackground(String... params) {
            // With fewer than two arguments it returns the error before touching the disk.
            if (params == null || params.length < 2) {
                return getString(R.string.error_downloading);
            }
            File file = new File(params[1]);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            BufferedInputStream input = null;
            String info = null;

            try {
                URL url = new URL(params[0]);
                // The content length comes from this connection, while the bytes come from a
                // second connection that url.openStream opens.
                URLConnection connection = url.openConnection();
                connection.connect();
                fileLength = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
            } catch (Exception e) {
                info = getString(R.string.error_downloading);
            }

            if (input != null) {
                OutputStream output = null;
                try {
                    output = new FileOutputStream(params[1]);
                    byte[] data = new byte[8192];
                    int count;
                    // Copies in 8 KB chunks. Cancellation is checked before each write, so the
                    // chunk read after a cancel is never written.
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            info = getString(R.string.btn_cancel);
                            break;
                        }
                        total += count;
                        // total and fileLength are floats, so the product cannot overflow an int.
                        // For a 4,000,000-byte file after 1,000,000 bytes, this publishes
                        // 1,000,000 * 100 / 4,000,000 = 25.
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    info = getString(R.string.error_downloading);
                    try {
                        if (output != null) output.close();
                        input.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // On any error or cancel the target file is deleted, so no partial file stays behind
            // for getCacheFile to find.
            if (info != null || isCancelled()) {
                file.delete();
            }
            return info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * On failure it shows the message and leaves isDownloading set. On success it clears the
         * flag, records the lesson as downloaded in BookMarkDB and starts streaming. A cancelled
         * AsyncTask gets onCancelled instead of this call.
         */
        @Override
        protected void onPostExecute(String info) {
            super.onPostExecute(info);
            if (info != null) {
                UtilMyToast.showMyMessage(TodayLessonActivity.this, info);
            } else {
                isDownloading = false;
                BookMarkDB bookMarkDB = new BookMarkDB(getApplicationContext());
                lessonEntry.setDownloaded(true);
                bookMarkDB.addLessonBookmark(lessonEntry);
                TodayLessonActivity.this.startStreamingAudio();
            }
        }

        /**
         * Shows download progress as the seek bar's secondary progress; once streaming starts,
         * updateScreen overwrites that value.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            sbPlayer.setSecondaryProgress(progress[0]);
        }
    }

    /**
     * Does nothing until startStreamingAudio has created the streamer.
     */
    private void play() {
        if (audioStreamer != null) {
            audioStreamer.startMediaPlayer();
        }
    }


    /**
     * Stops the streamer before the activity is torn down so it stops posting updates.
     */
    @Override
    public void onDestroy() {
        if (audioStreamer != null) {
            audioStreamer.interrupt();
            audioStreamer = null;
        }
        super.onDestroy();
    }

    /**
     * Driven by StreamingMediaPlayer through updateScreenHandler. PLAY_COMPLETE resets the bar and
     * either restarts playback when replay is on or pauses and shows the play icon. Any other
     * message must carry an AudioUpdateEntry in obj, and a null obj is ignored. It returns true
     * only for a null message; false lets the Handler's own handleMessage run as well.
     */
    boolean updateScreen(Message msg) {
        if (msg == null) {
            return true;
        }
        if (msg.what == StreamingMediaPlayer.PLAY_COMPLETE) {
            sbPlayer.setProgress(0);
            if (ReferenceControl.isReplay(TodayLessonActivity.this)) {
                audioStreamer.getMediaPlayer().start();
            } else {
                imgPlay.setImageResource(R.drawable.ic_play);
                audioStreamer.getMediaPlayer().pause();
            }
            return false;
        }
        AudioUpdateEntry audioEntry = (AudioUpdateEntry) msg.obj;
        if (audioEntry == null) {
            return false;
        }
        // Both times go through Util.toMinuteString, matching the "00:00" placeholders that
        // resetScreen sets.
        tvTotalTime.setText(Util.toMinuteString(audioEntry.getTotalTime()));
        tvTime.setText(Util.toMinuteString(audioEntry.getTime()));
        sbPlayer.setProgress(audioEntry.getProgress());
        sbPlayer.setSecondaryProgress(audioEntry.getSecond_progress());
        return false;
    }

    /**
     * isToggleVideo is true only for a type-3 lesson with an empty audio name. In that case the
     * audio controls are hidden and no audio work starts. Otherwise it cancels any download,
     * zeroes the bar and times, hides the play button until streaming starts, drops the old
     * streamer and checks for the file.
     */
    private void resetScreen() {
        boolean isToggleVideo = false;
        if (lessonEntry.getType() == 3) {
            if (TextUtils.isEmpty(lessonEntry.getAudio())) {
                isToggleVideo = true;
                lnAudio.setVisibility(View.GONE);
                frTimeAudio.setVisibility(View.GONE);
            }
        }
        if (!isToggleVideo) {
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
            imgPlay.setVisibility(View.GONE);
            if (audioStreamer != null) {
                audioStreamer.interrupt();
                audioStreamer = null;
            }
            checkAudioFile();
        }
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper and can touch the views. Messages that arrive after finishing starts are dropped.
     */
    Handler updateScreenHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) {
                return false;
            }
            return TodayLessonActivity.this.updateScreen(msg);
        }
    });

    /**
     * Returns false, with a toast, when UtilFunction.isSdcardConnected is false. Otherwise it
     * starts the check and returns true, which does not mean the file exists. The worker waits 200
     * ms, looks up the file, keeps BookMarkDB's downloaded flag in step with the result and sends
     * the path, or null, to handleGetSound.
     */
    private boolean checkAudioFile() {
        if (!UtilFunction.isSdcardConnected()) {
            UtilMyToast.showMyMessage(this, TodayLessonActivity.this.getString(R.string.not_found_sdcard));
            return false;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                UtilFunction.sleep(200);
                File file = UtilStorage.getCacheFile(TodayLessonActivity.this, "jalnotia.englishreadning" + File.separator + "audio", getAudioFileName());
                String path = null;
                if (file != null) {
                    path = file.getAbsolutePath();
                    // A found file is written to BookMarkDB only when the flag was still false; a
                    // missing file always writes false.
                    if (!lessonEntry.isDownloaded()) {
                        BookMarkDB bookMarkDB = new BookMarkDB(getApplicationContext());
                        lessonEntry.setDownloaded(true);
                        bookMarkDB.addLessonBookmark(lessonEntry);
                    }
                } else {
                    BookMarkDB bookMarkDB = new BookMarkDB(getApplicationContext());
                    lessonEntry.setDownloaded(false);
                    bookMarkDB.addLessonBookmark(lessonEntry);
                }
                // what is 0 and obj is the absolute path; a null obj means the audio is not
                // stored.
                Message msg = handleGetSound.obtainMessage(0, path);
                handleGetSound.sendMessage(msg);
            }
        }).start();
        return true;
    }

    /**
     * Runs on the main thread. A non-empty path starts streaming, and a null or empty path leads
     * to askToDownload.
     */
    Handler handleGetSound = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) return false;
            if (msg == null) return true;
            String path = (String) msg.obj;
            if (path != null && !path.equals("")) {
                startStreamingAudio();
            } else {
                askToDownload();
            }
            return false;
        }
    });

    /**
     * Offline, it only shows a toast. Otherwise it reserves the target file with at least 3 * 1024
     * * 1024 = 3,145,728 bytes free, or shows a not-enough-space toast when none is available.
     */
    protected void askToDownload() {
        if (!UtilFunction.isOnline(TodayLessonActivity.this)) {
            UtilMyToast.showMyMessage(this, TodayLessonActivity.this.getString(R.string.no_internet_connect_download_audio));
        } else {
            File file = UtilStorage.createCacheFile(TodayLessonActivity.this, 3 * 1024 * 1024L, "jalnotia.englishreadning", "audio", getAudioFileName(), false);
            if (file == null) {
                UtilMyToast.showMyMessage(this, TodayLessonActivity.this.getString(R.string.not_enough_space));
            } else {
                // Type 2 downloads from an id-based URL but saves under getAudioFileName; for
                // example, id 7 fetches ".../audio/7.mp3" into the file named by
                // getLifeScienceAudioName.
                String audioLink = Contants.URL_SERVER + "/dataqhouani/app/englishreading/mp3/" + getAudioFileName();
                if (lessonEntry.getType() == 2) {
                    audioLink = Contants.URL_SERVER + "/englishreadingakldktufkvkgj/audio/" + lessonEntry.getId() + ".mp3";
                }
                // Set when the download is queued and cleared only after a successful download in
                // onPostExecute, so finish() can tell that the audio file may be empty or partial
                // and delete it.
                isDownloading = true;
                download = new DownloadFile();
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default
                // serial executor.
                download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioLink, file.getAbsolutePath());
            }
        }
    }

    /**
     * Type 1, and any type other than 2 or 3, uses "<videoId>.mp3". Type 2 uses
     * getLifeScienceAudioName unchanged, and type 3 appends ".mp3" to the audio name, so "abc"
     * becomes "abc.mp3". Every lookup, delete and download of the audio goes through this name.
     */
    private String getAudioFileName() {
        String audioFileName = lessonEntry.getVideoId() + ".mp3";
        switch (lessonEntry.getType()) {
            case 1:
                audioFileName = lessonEntry.getVideoId() + ".mp3";
                break;
            case 2:
                audioFileName = lessonEntry.getLifeScienceAudioName();
                break;
            case 3:
                audioFileName = lessonEntry.getAudio() + ".mp3";
                break;
        }

        return audioFileName;
    }

    /**
     * Skipped entirely when ReferenceControl.isProActive is true. Once an ad loads, it inflates
     * card_view_ad_unified, fills it and replaces whatever ads_fragment held; video ads start
     * unmuted.
     */
    private void refreshAd() {
        if (ReferenceControl.isProActive(TodayLessonActivity.this)) return;
        String adNativeId = this.getString(R.string.admob_id_native);
        AdLoader.Builder builder = new AdLoader.Builder(this, adNativeId);
        builder.forNativeAd(
                nativeAd -> {
                    FrameLayout frameLayout = findViewById(R.id.ads_fragment);
                    NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.card_view_ad_unified, null);
                    populateUnifiedNativeAdView(nativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                });
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        Bundle extras = new Bundle();
        GoogleMobileAdsConsentManager googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(this);
        if (!googleMobileAdsConsentManager.canRequestAds()) {
            // request non-personalized ads without consent
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

    }

    /**
     * Static, so it only touches the views passed in. getMediaContent must be non-null, or
     * requireNonNull throws. Video ads use the MediaView, and other ads use the first image or
     * hide the image view when there are none. Price, store and stars become INVISIBLE when
     * missing, keeping their space, while the icon and advertiser become GONE.
     */
    public static void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        VideoController vc = Objects.requireNonNull(nativeAd.getMediaContent()).getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Show the media view for video ads, otherwise the first image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // With no images and no video, the ad shows no main visual at all.
            if (images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            } else {
                mainImageView.setVisibility(View.GONE);
            }
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());

        ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());
        ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the populated view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
