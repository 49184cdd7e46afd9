/*
 * Serializable holder for one row of the app's lists. One class serves every kind of row, so each
 * row fills only the fields its type needs. BaseFragment builds ad rows that carry just type 10
 * and a NativeAd; that ad is transient and reads back null after the entry is serialized. Two
 * helpers derive audio file names, one from the audio url with the id as fallback and one from the
 * id alone. The setters do no checking.
 */
package com.jalnotia.englishreading.entry;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.Serializable;

/**
 * One row of a list: a lesson, a today video/reading, a life science item or a word. Type 1 video,
 * 2 life science, 3 reading, 10 a native ad row.
 */
public class GeneralEntry implements Serializable {
    private int id;
    private String title;
    private String description;
    private String transcript;
    private String datePosted;
    private String imageUrl;
    private String urlAudio;
    private String videoId;
    private String time;
    private String audio;
    private String typeWord;
    private String word;
    private String mp3;
    /**
     * Compared against fixed numbers rather than an enum, so a new kind of row needs a number that
     * no other kind uses.
     */
    private int type;
    private int star;
    private boolean favorite;
    private boolean downloaded;
    // not Serializable, only set on ad rows of a list
    private transient NativeAd unifiedNativeAd;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(String datePosted) {
        this.datePosted = datePosted;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public void setUrlAudio(String urlAudio) {
        this.urlAudio = urlAudio;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getTypeWord() {
        return typeWord;
    }

    public void setTypeWord(String typeWord) {
        this.typeWord = typeWord;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Name of the cached audio file: the last segment of the audio url, e.g. "12.mp3".
     */
    public String getFileAudioName() {
        if (urlAudio != null) {
            // lastIndexOf gives -1 when there is no slash, so the whole url becomes the name; a
            // url ending in a slash gives "" and falls through.
            String name = urlAudio.substring(urlAudio.lastIndexOf('/') + 1);
            if (name.length() > 0) return name;
        }
        // For example, id 12 with a null url, or with one ending in "/", gives "12.mp3".
        return id + ".mp3";
    }

    /**
     * Same name as the downloaded life science audio, .../audio/<id>.mp3
     */
    public String getLifeScienceAudioName() {
        // Ignores urlAudio entirely, so the name depends only on the id.
        return id + ".mp3";
    }

    /**
     * Time the entry is stored (epoch ms); bookmarks are sorted on it.
     */
    public long getDate() {
        // Reads the clock on every call, so the value is the time of the call, not a value kept in
        // the entry.
        return System.currentTimeMillis();
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
