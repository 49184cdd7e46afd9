/*
 * Plays one lesson's video in an embedded YouTube player next to its transcript, which is read
 * from local storage or first downloaded from a server. It also lets the user pick a translation
 * mode that ReferenceControl stores. onCreate reads the lesson from the intent, wires the player
 * and buttons, loads the transcript, preloads an interstitial, syncs the radio buttons and starts
 * text-to-speech. The TTS engine and its ready flag are static, so speakUSLocale works without an
 * instance, and each new activity replaces them. Every call to finish is followed by
 * displayInterstitial, which falls back to rating or app-promotion screens when no ad is loaded.
 */
package com.jalnotia.englishreading;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.jalnotia.englishreading.awabeapp.AdmodJalnotiaAppActivity;
import com.jalnotia.englishreading.awabeapp.AppEntry;
import com.jalnotia.englishreading.awabeapp.DefJalnotiaApp;
import com.jalnotia.englishreading.awabeapp.RatingJalnotiaAppActivity;
import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.common.UtilRandom;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.entry.GeneralEntry;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class TodayVideoActivity extends AppCompatActivity {
    /**
     * Set by the load callback in initFullAds; it stays null when loading was skipped, is still
     * pending or failed, and displayInterstitial then uses its fallbacks.
     */
    private InterstitialAd interstitial;
    /**
     * onCreate replaces this with the intent extra, so the default object only exists until then.
     */
    private GeneralEntry lessonEntry = new GeneralEntry();
    private RadioButton radioTransWord, radioTransSentence, radioTransDict;
    TextView tvTranscript;

    /**
     * Static, so it is shared by every instance and by speakUSLocale; each initializeTTS call
     * overwrites it with a new engine.
     */
    static TextToSpeech tts;
    /**
     * Written only by the init callback in initializeTTS; speakUSLocale does nothing while it is
     * false.
     */
    static boolean isTTSInitialized;

    /**
     * Speaks the text at 0.6 speed and flushes any queued speech; any error is logged instead of
     * thrown.
     */
    public static void speakUSLocale(String text) {
        if (isTTSInitialized && tts != null) {
            try {
                // isLanguageAvailable returns LANG_AVAILABLE or a higher country-level code when
                // the locale is supported; otherwise the engine keeps its current language.
                if (tts.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(Locale.US);
                }
                tts.setSpeechRate(0.6f);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                Log.e("TTS", "speakUSLocale : " + e.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        // Makes the volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_today_video);

        // The video id, transcript file name and server folder all come from this entry, so the
        // extra must be present.
        lessonEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_LESSON_ENTRY");
        radioTransWord = findViewById(R.id.radio_trans_word);
        radioTransSentence = findViewById(R.id.radio_trans_sentence);
        radioTransDict = findViewById(R.id.radio_trans_dict);
        tvTranscript = findViewById(R.id.tv_transcript);

        final YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);

        // As a lifecycle observer, the player view follows the activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // Starts the lesson's video at 0 seconds once the player is ready.
                youTubePlayer.loadVideo(lessonEntry.getVideoId(), 0);
            }
        });

        // The three buttons map to two stored flags: word clears both, sentence sets only the
        // sentence flag, dictionary sets only the dict flag. updateRadioTrans then redraws the
        // buttons from the flags.
        radioTransWord.setOnClickListener(v -> {
            ReferenceControl.setTranslateSentence(this, false);
            ReferenceControl.setTranslateDict(this, false);
            updateRadioTrans();
        });
        radioTransSentence.setOnClickListener(v -> {
            ReferenceControl.setTranslateSentence(this, true);
            ReferenceControl.setTranslateDict(this, false);
            updateRadioTrans();
        });
        radioTransDict.setOnClickListener(v -> {
            ReferenceControl.setTranslateSentence(this, false);
            ReferenceControl.setTranslateDict(this, true);
            updateRadioTrans();
        });
        // Clears the video-UI preference and reopens the same lesson in TodayLessonActivity; the
        // finish() call here also runs displayInterstitial through the override.
        findViewById(R.id.img_video).setOnClickListener(v -> {
            Toast.makeText(TodayVideoActivity.this, getString(R.string.use_default_ui), Toast.LENGTH_LONG).show();
            ((ImageButton) findViewById(R.id.img_video)).setColorFilter(getResources().getColor(R.color.background_grey_500_color));
            ReferenceControl.setVideoUi(this, false);
            Intent i = new Intent(this, TodayLessonActivity.class);
            i.putExtra("EXTRA_LESSON_ENTRY", lessonEntry);
            startActivity(i);
            finish();
        });
        checkTxt();
        initFullAds();
        updateRadioTrans();
        initializeTTS();
    }

    /**
     * The transcript name is the video id plus ".txt", so id abc gives abc.txt in the txt
     * subfolder. A null result from getCacheFile means no cached copy, which leads to a download.
     */
    private void checkTxt() {
        // needs at least 2 MB of free space
        File filesDir = UtilStorage.getStorageDirByMinFreeSpace(this, "jalnotia.englishreadning", 2097152L, true);
        final String txtFolder = filesDir.getAbsolutePath() + File.separator + "txt";
        String fileName = lessonEntry.getVideoId() + ".txt";
        File txtFile = UtilStorage.getCacheFile(TodayVideoActivity.this, "jalnotia.englishreadning" + File.separator + "txt", fileName);
        if (txtFile == null) {
            downloadTxt(fileName, txtFolder);
        } else {
            setTextTxt(txtFolder, fileName);
        }
    }

    /**
     * When offline nothing happens and the transcript view stays empty. Type 3 lessons use one
     * server folder and every other type uses another.
     */
    private void downloadTxt(String fileName, String txtFolder) {
        if (UtilFunction.isOnline(this)) {
            String serverUrl = lessonEntry.getType() == 3
                    ? Contants.URL_SERVER + "/dataqhouani/app/englishreading/txt/"
                    : Contants.URL_SERVER + "/generalgkfgkhjfkfkjgkfjgkgjkeiei/transcripttxt/";
            // The file is written to txtFolder/fileName, the same path that setTextTxt reads after
            // completion.
            AndroidNetworking.download(serverUrl + fileName, txtFolder, fileName)
                    .setTag("downloadTranscript").setPriority(Priority.HIGH)
                    .build().startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    setTextTxt(txtFolder, fileName);
                }

                @Override
                public void onError(ANError error) {
                    // lesson downloaded maybe failed, so remove file temp
                    File cacheFile = UtilStorage.getCacheFile(TodayVideoActivity.this, "jalnotia.englishreadning" + File.separator + "txt", fileName);
                    // With the file gone, the next checkTxt finds no cached copy and downloads
                    // again.
                    if (cacheFile != null) {
                        cacheFile.delete();
                    }
                }
            });
        }
    }

    /**
     * Shows the file's text, then passes the view and its displayed text to Util.touchTranslate.
     */
    public void setTextTxt(String filePath, String fileName) {
        String strTxt = readTxtFile(filePath + File.separator + fileName);
        tvTranscript.setText(strTxt);
        Util.touchTranslate(this, tvTranscript, tvTranscript.getText().toString());
    }

    /**
     * Appends '\n' after every line read, so a file "a\nb" yields "a\nb\n". Any exception ends
     * reading and returns what was read so far, or an empty string if the file could not be
     * opened.
     */
    public String readTxtFile(String path) {
        StringBuilder text = new StringBuilder();
        try {
            FileInputStream fIn = new FileInputStream(path);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
            String aDataRow;
            while ((aDataRow = myReader.readLine()) != null) {
                text.append(aDataRow);
                text.append('\n');
            }
            myReader.close();
        } catch (Exception e) {
        }
        return text.toString();
    }

    @Override
    public void onBackPressed() {
        // Not super.onBackPressed: it would finish, and show the interstitial, a second time.
        finish();
    }

    private void initFullAds() {
        // Pro users never load an ad; loading is also skipped whenever UtilRandom.random(0, 9)
        // returns a value below 1.
        if (ReferenceControl.isProActive(this) || UtilRandom.random(0, 9) < 1) {
            return;
        }
        Bundle extras = new Bundle();
        // The "npa" = "1" extra asks AdMob for non-personalized ads when consent does not allow
        // requesting ads.
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        InterstitialAd.load(this, getString(R.string.admod_id_full), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });
    }

    /**
     * Shows the loaded interstitial if there is one. Otherwise, for non-pro users and only when
     * random(0, 9) is at most 1, it opens the rating screen unless rating is skipped. Failing that
     * it opens the promotion screen for an uninstalled app, and as a last resort the rating screen
     * if the app is not yet rated. Exceptions are swallowed.
     */
    public void displayInterstitial() {
        try {
            if (interstitial != null) {
                interstitial.show(this);
                return;
            }
            if (!ReferenceControl.isProActive(this)) {
                if (UtilRandom.random(0, 9) <= 1) {
                    AppEntry entry = getAppEntryAdmod(this);
                    if (!DefJalnotiaApp.isSkipRatingApp(this)) {
                        Intent i = new Intent(this, RatingJalnotiaAppActivity.class);
                        startActivity(i);
                        return;
                    } else {
                        if (entry != null) {
                            Intent i = new Intent(this, AdmodJalnotiaAppActivity.class);
                            i.putExtra("EXTRA_APP_ENTRY", entry);
                            startActivity(i);
                            return;
                        } else {
                            if (!ReferenceControl.isRatedApp(this)) {
                                Intent i = new Intent(this, RatingJalnotiaAppActivity.class);
                                startActivity(i);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The dict flag takes priority over the sentence flag, and when neither is set the word button
     * is checked, so exactly one button ends up checked.
     */
    private void updateRadioTrans() {
        if (ReferenceControl.isTranslateDict(this)) {
            radioTransDict.setChecked(true);
            radioTransSentence.setChecked(false);
            radioTransWord.setChecked(false);
        } else {
            radioTransDict.setChecked(false);
            if (ReferenceControl.isTranslateSentence(this)) {
                radioTransSentence.setChecked(true);
                radioTransWord.setChecked(false);
            } else {
                radioTransSentence.setChecked(false);
                radioTransWord.setChecked(true);
            }
        }
    }

    /**
     * The engine initializes asynchronously; isTTSInitialized becomes true only when onInit
     * reports SUCCESS.
     */
    public void initializeTTS() {
        try {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSInitialized = true;
                    } else {
                        //error
                        isTTSInitialized = false;
                        Log.d("TTS", "isTTSInitialized = false;");
                    }
                }
            });
        } catch (Exception e) {
            Log.e("TTS", "initializeTTS : " + e.toString());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so any ad or screen it launches opens once this activity is
        // already finishing.
        displayInterstitial();
    }


    /**
     * Returns the first app in DefJalnotiaApp.appList that is not installed and whose stored int
     * under its package name is below 1. It returns null for a null or empty list, or when no app
     * matches.
     */
    private AppEntry getAppEntryAdmod(Context context) {
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.isEmpty()) {
            return null;
        }
        for (AppEntry appEntry : DefJalnotiaApp.appList) {
            if (!UtilFunction.isAppInstall(context, appEntry.getStrpackage()) && ReferenceControl.getIntValue(context, appEntry.getStrpackage()) < 1) {
                return appEntry;
            }
        }
        return null;
    }
}
