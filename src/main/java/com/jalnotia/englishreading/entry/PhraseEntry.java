/*
 * Serializable holder for a word or phrase. Only the three text fields whose getters guard against
 * null are normalised to ""; the others, such as title, mp3 and the example pair, may read back
 * null. The stars and remind are plain values with no range checks.
 */
package com.jalnotia.englishreading.entry;

import java.io.Serializable;

/**
 * A word or phrase with its translation, pronunciation and example; remind marks a bookmarked word.
 * Translation, pronunciation and word type are never null ("" when unknown).
 */
public class PhraseEntry implements Serializable {
    private int id;
    private String title;
    /**
     * Starts as "", and the getter also maps a later null back to "", so callers can concatenate
     * or compare without a null check.
     */
    private String translate = "";
    private String mp3;
    private String example;
    private String exampleMean;
    private String pronounce = "";
    /**
     * typeWord has no initial value, so only the getter turns an unset or null word type into "".
     */
    private String typeWord;
    /**
     * type and the two star counts accept any int; nothing here limits their range.
     */
    private int type;
    private int star;
    private int starExample;
    private boolean remind;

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

    public String getTranslate() {
        return translate == null ? "" : translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getExampleMean() {
        return exampleMean;
    }

    public void setExampleMean(String exampleMean) {
        this.exampleMean = exampleMean;
    }

    public String getPronounce() {
        return pronounce == null ? "" : pronounce;
    }

    public void setPronounce(String pronounce) {
        this.pronounce = pronounce;
    }

    public String getTypeWord() {
        return typeWord == null ? "" : typeWord;
    }

    public void setTypeWord(String typeWord) {
        this.typeWord = typeWord;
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

    public int getStarExample() {
        return starExample;
    }

    public void setStarExample(int starExample) {
        this.starExample = starExample;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }
}
