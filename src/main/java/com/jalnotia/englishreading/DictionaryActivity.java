/*
 * Shows a floating window that translates one word or phrase passed in the intent extras, and
 * loads a native ad unless pro is active. onCreate reads the word and languages, then either shows
 * the offline panel or asks TranslatePresenter to search, with punctuation first swapped for
 * markers by getWordForTrans. The presenter answers through the TranslateView callbacks here. The
 * Google callback restores the punctuation and shows the result, then builds a PhraseEntry that
 * BookMarkDB saves. It plays a cached mp3, or downloads one for single words, before fetching a
 * phonetic spelling. The entry and the MediaPlayer are state shared by these callbacks, and finish
 * releases the player and detaches the presenter.
 */
package com.jalnotia.englishreading;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilFunction;
import com.jalnotia.englishreading.common.UtilStorage;
import com.jalnotia.englishreading.controller.ReferenceControl;
import com.jalnotia.englishreading.database.BookMarkDB;
import com.jalnotia.englishreading.entry.PhraseEntry;
import com.jalnotia.englishreading.entry.TranslateModel;
import com.jalnotia.englishreading.interfaceobject.TranslateView;
import com.jalnotia.englishreading.presenter.TranslatePresenter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryActivity extends Activity implements TranslateView {

    TextView textTitle;
    TextView meanGoogle;
    TextView meanYandex;
    LinearLayout cardGoogle, cardYandex;
    LinearLayout layoutNoInternet;
    /**
     * Defaults to "en", but onCreate always overwrites it with the intent extra, which may be
     * null.
     */
    String from = "en";
    String to = "";
    String word = "";
    /**
     * Null until the first non-empty Google result; later Google results only update its
     * translation and save it again.
     */
    PhraseEntry entry;
    /**
     * Created on first use by playSoundSd and then reused; set back to null after release so the
     * next play builds a new one.
     */
    MediaPlayer mp;

    SmoothProgressBar progressBar;

    TranslatePresenter translatePresenter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_dictionary);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Width comes from Util.getScreenWidth with a 0.9 factor and height wraps the content, so
        // the activity appears as a panel over the previous screen.
        getWindow().setLayout(Util.getScreenWidth(this, 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        translatePresenter = new TranslatePresenter(this, this);
        this.setTheme(android.R.style.Theme_Holo_Light);
        // A tap outside the panel closes it through the finish override below, so cleanup still
        // runs.
        this.setFinishOnTouchOutside(true);
        textTitle = findViewById(R.id.txt_example_title);
        meanGoogle = findViewById(R.id.tv_result_google);
        meanYandex = findViewById(R.id.tv_result_yandex);
        cardGoogle = findViewById(R.id.card_view_result_google);
        cardYandex = findViewById(R.id.card_view_result_yandex);
        layoutNoInternet = findViewById(R.id.layout_no_internet);
        progressBar = findViewById(R.id.pb_dictionary_search);
        findViewById(R.id.btnOk).setOnClickListener(view -> finish());
        findViewById(R.id.btn_open_translate).setOnClickListener(view ->
                UtilFunction.startComboTranslate(this)
        );

        // The extras bundle must exist or requireNonNull throws; to and from are read without
        // checks and may be null, and only a missing word closes the screen early.
        word = Objects.requireNonNull(getIntent().getExtras()).getString("EXTRA_WORD_TRANSLATE");
        to = getIntent().getExtras().getString("EXTRA_TO_TRANSLATE");
        from = getIntent().getExtras().getString("EXTRA_FROM_TRANSLATE");
        if (word == null) {
            finish();
            return;
        }
        // Trimming keeps stray spaces out of the title, the query and the mp3 file name, and makes
        // the later single-word check (no space) work on the trimmed text.
        word = word.trim();
        textTitle.setText(word);


        // When offline no request is made and only the panel shows; the ad request below still
        // runs.
        if (!UtilFunction.isOnline(this)) {

            layoutNoInternet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } else {

            // The presenter's answer arrives later through showMeanWordByGoogleFinish,
            // showMeanWordByYandexFinish or showError.
            translatePresenter.searchByApi(this, getWordForTrans(word), from, to);
            progressBar.setVisibility(View.VISIBLE);

        }
        refreshAd();
    }

    /**
     * Swaps sentence punctuation for text markers before translation, and
     * showMeanWordByGoogleFinish swaps them back; for example "Hi. You?" becomes "Hi-|- You-||-".
     * Empty or null input gives "".
     */
    private String getWordForTrans(String word) {
        if (TextUtils.isEmpty(word)) {
            return "";
        }

        if (word.contains(".")) {
            word = word.replace(".", "-|-");
        }
        if (word.contains("?")) {
            word = word.replace("?", "-||-");
        }
        if (word.contains("!")) {
            word = word.replace("!", "-|||-");
        }

        return word;
    }


    /**
     * Back goes straight to the finish override, so it gets the same cleanup and exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reuses the title view to show a fixed error text and stops the progress bar.
     */
    private void error() {
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText("ERROR TRANSLATE");
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Both the OK button and back end here, so every close detaches the presenter and releases
     * the player.
     */
    public void finish() {
        super.finish();
        if (mp != null) {
            mp.release();
            mp = null;
        }
        // The exit animation is set right after super.finish so it applies to this closing
        // transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }
    }

    /**
     * These callbacks do nothing on this screen; only the Google, Yandex and error callbacks
     * change the UI.
     */
    @Override
    public void showMeanWordByOffline(String result) {

    }

    @Override
    public void onDownLoadDataComplete() {

    }

    @Override
    public void onDownLoadDataError() {

    }

    @Override
    public void showExistsWordInFavorite(boolean isExist) {

    }

    @Override
    public void showMeanWordByHistoryFinish(TranslateModel result) {

    }

    /**
     * Shows the Google translation, then saves the word as a vocabulary entry and tries to add
     * audio and a pronunciation to it.
     */
    @Override
    public void showMeanWordByGoogleFinish(String result) {

        layoutNoInternet.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(result)) {

            // Undoes the markers from getWordForTrans, e.g. "Hi-|- You-||-" back to "Hi. You?"; no
            // marker contains another, so the order of replacements does not matter.
            if (result.contains("-|-")) {
                result = result.replace("-|-", ".");
            }
            if (result.contains("-||-")) {
                result = result.replace("-||-", "?");
            }
            if (result.contains("-|||-")) {
                result = result.replace("-|||-", "!");
            }

            meanGoogle.setText(result);
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(cardGoogle);

            progressBar.setVisibility(View.GONE);

            // A repeat Google result only updates and resaves the existing entry; audio and
            // pronunciation are not fetched again.
            if (entry != null) {
                entry.setTranslate(result);
                new BookMarkDB(this).addBookmarkEntryVocabulary(entry);
                return;
            }

            entry = new PhraseEntry();
            // The lowercase title also names the mp3, so playSoundSd can rebuild the same file
            // name from it.
            entry.setTitle(word.toLowerCase());
            entry.setTranslate(result);
            // Type 13 makes playSoundSd build the mp3 name from the title instead of
            // entry.getMp3().
            entry.setType(13);
            entry.setRemind(true);

            String fileName = word.toLowerCase() + ".mp3";
            File file = UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "mp3", fileName);
            // On a cache hit the file plays at once and the pronunciation is fetched without any
            // download.
            if (file != null) { // return null if file not exists
                playSoundSd();
                getPronounce();
                return;
            }

            // Only single words get a download; for phrases, or when no storage directory is
            // returned, nothing more runs here and the entry is not passed to getPronounce.
            if (!word.contains(" ")) {
                // Passes 2 * 1024 * 1024 = 2,097,152 bytes as the minimum free space the directory
                // must have.
                File fileCache = UtilStorage.getStorageDirByMinFreeSpace(this, "jalnotia.englishreadning", 2 * 1024 * 1024, true);
                if (fileCache != null) {
                    String dirPath = fileCache.getAbsolutePath() + File.separator + "mp3";
                    // A word whose file name resolves outside the mp3 directory, such as one
                    // holding "../", stops here with no download.
                    if (!isInsideDir(dirPath, fileName)) {
                        return;
                    }

                    String url = Contants.URL_SERVER + "/dictionarydata/app/dictionary/en/us/" + word.toLowerCase() + ".mp3";
                    AndroidNetworking.download(url, dirPath, fileName)
                            .setTag("downloadWordAudio")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {

                            })
                            .startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // Playing and the pronunciation lookup both wait until the
                                    // file is fully written.
                                    playSoundSd();
                                    getPronounce();
                                }

                                @Override
                                public void onError(ANError error) {
                                    // A failed download may leave a partial file; deleting it
                                    // keeps later lookups from finding it as a cached mp3.
                                    File file = UtilStorage.getCacheFile(DictionaryActivity.this,
                                            "jalnotia.englishreadning" + File.separator + "mp3", fileName);
                                    if (file != null) {
                                        file.delete();
                                    }


                                }
                            });

                }

            }

        }
    }

    /**
     * Resolves both paths to canonical form, which collapses "..", ".", and symlinks, and checks
     * that the target lies under the directory. Appending the separator before the prefix test
     * rejects sibling paths such as "/x/mp3other/a.mp3" for directory "/x/mp3". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String dirPath, String fileName) {
        try {
            File dir = new File(dirPath).getCanonicalFile();
            File target = new File(dir, fileName).getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the entry first so it is stored even if the request fails, then asks the dictionary
     * API for the word and saves again on response or error, so a found pronunciation is kept too.
     */
    private void getPronounce() {
        if (entry == null) return;
        new BookMarkDB(this).addBookmarkEntryVocabulary(entry);
        AndroidNetworking.get(Contants.URL_DICTIONARY_API + "/api/v2/entries/en_US/{word}")
                .addPathParameter("word", word)
                .setTag("dictionaryapi")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Uses the first phonetics text of the first result; a missing key or
                            // empty array throws JSONException, which skips the UI update but
                            // still saves below.
                            JSONObject result = response.getJSONObject(0);
                            JSONArray array = result.getJSONArray("phonetics");
                            JSONObject object = array.getJSONObject(0);
                            String text = object.getString("text");
                            if (!text.isEmpty()) {
                                entry.setPronounce(text);
                                TextView textView = findViewById(R.id.tv_pronounce);
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(text);
                            }
                        } catch (JSONException e) {
                        }

                        new BookMarkDB(DictionaryActivity.this).addBookmarkEntryVocabulary(entry);
                    }

                    @Override
                    public void onError(ANError anError) {
                        new BookMarkDB(DictionaryActivity.this).addBookmarkEntryVocabulary(entry);
                    }
                });
    }

    /**
     * Plays the cached mp3 for the entry. If no file is cached or it cannot be played, the title
     * is passed to speakUSLocale instead.
     */
    protected void playSoundSd() {

        if (entry == null) {
            return;
        }

        String fileName = entry.getMp3();
        // Type 13 entries come from showMeanWordByGoogleFinish, where the file was stored as the
        // lowercase title plus ".mp3".
        if (entry.getType() == 13) {
            fileName = entry.getTitle() + ".mp3";
        }

        File file = UtilStorage.getCacheFile(this, "jalnotia.englishreadning" + File.separator + "mp3", fileName);
        if (file == null) {
            // With no cached file the title is spoken instead.
            TodayVideoActivity.speakUSLocale(entry.getTitle());
            return;
        }
        try {
            // One player is reused: reset returns it to the idle state so a new data source can be
            // set.
            if (this.mp != null) {
                this.mp.reset();
            } else {
                this.mp = new MediaPlayer();
            }

            if (this.mp.isPlaying()) {
                this.mp.stop();
            }
            // MediaPlayer allows the caller to close the descriptor once setDataSource returns, so
            // the stream is closed right away.
            FileInputStream ins = new FileInputStream(file);
            try {
                this.mp.setDataSource(ins.getFD());
            } finally {
                ins.close();
            }
            // prepare is synchronous; the source is a local file, so it blocks only briefly before
            // start.
            this.mp.prepare();
            this.mp.setVolume(1.0f, 1.0f);
            this.mp.setLooping(false);
            this.mp.start();
        } catch (Exception e) {
            // Any failure releases and drops the player so the next call builds a new one; the
            // title is spoken instead.
            if (this.mp != null) this.mp.release();
            this.mp = null;
            TodayVideoActivity.speakUSLocale(entry.getTitle());
        }

    }

    @Override
    public void showMeanWordByDbFinish(TranslateModel model) {

    }


    /**
     * Strips JSON array brackets from the Yandex text, e.g. ["hola"] becomes hola; every
     * occurrence of the two pairs is removed, not just the outer ones.
     */
    @Override
    public void showMeanWordByYandexFinish(String result) {

        if (!TextUtils.isEmpty(result)) {
            result = result.replace("[\"", "");
            result = result.replace("\"]", "");

            meanYandex.setText(result);
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(cardYandex);

            progressBar.setVisibility(View.GONE);

        }
        // The offline panel is hidden even when the result is empty.
        layoutNoInternet.setVisibility(View.GONE);


    }

    /**
     * Parses the error as an int code; non-numeric text leaves 0. Offline takes priority; a Google
     * API error shows the error text only if no Yandex result is on screen.
     */
    @Override
    public void showError(String error) {
        int errorCode = 0;
        try {
            errorCode = Integer.parseInt(error);
        } catch (Exception e) {
        }

        if (!UtilFunction.isOnline(this)) {

            layoutNoInternet.setVisibility(View.VISIBLE);

        } else if (errorCode == Contants.ErrorCode.GOOGLEAPI) {

            if (TextUtils.isEmpty(meanYandex.getText())) {
                error();
                layoutNoInternet.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Skipped for pro users; otherwise loads one native ad and swaps it into ads_fragment,
     * replacing anything already there.
     */
    private void refreshAd() {
        if (ReferenceControl.isProActive(this)) {
            return;
        }

        String admobId = this.getString(R.string.admob_id_native);
        AdLoader.Builder builder = new AdLoader.Builder(this, admobId);

        builder.forNativeAd(nativeAd -> {
            FrameLayout frameLayout = findViewById(R.id.ads_fragment);
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.card_view_ad_unified_dictionary, null);
            populateUnifiedNativeAdView(nativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            // "npa" = "1" is the AdMob extra that asks for non-personalized ads, used when the
            // consent manager says ads cannot be requested normally.
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

    }

    public void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        // Throws if the ad carries no media content; the video controller decides between the
        // video and image layout below.
        VideoController vc = Objects.requireNonNull(nativeAd.getMediaContent()).getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Place the video into the layout.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // With no images the image view is hidden too, so neither media slot shows.
            if (!images.isEmpty()) {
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
            ((ImageView) Objects.requireNonNull(adView.getIconView()))
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store and stars use INVISIBLE, keeping their space in the layout, while the icon
        // and advertiser use GONE.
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

        // Registering the ad with the view comes last, after every asset view is assigned and
        // filled.
        adView.setNativeAd(nativeAd);
    }

}
