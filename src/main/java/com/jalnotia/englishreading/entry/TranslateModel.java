/*
 * Holds one source text together with the result from each translation source, a language type, an
 * id, timestamps, and favorite and deleted flags. It can pass between Android components as a
 * Parcel and can also go through Java serialization. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order. The two timestamps are left out of the Parcel, so they
 * come back null after a round trip.
 */
package com.jalnotia.englishreading.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnotia.englishreading.common.Util;

import java.io.Serializable;
import java.util.Date;

public class TranslateModel implements Serializable, Parcelable
{
    /**
     * Reads strings in exactly the order writeToParcel writes them. resultNaverTranslate and
     * resultOfflineTranslate come before resultYourTranslate, so moving a line on only one side
     * shifts every later field into the wrong slot.
     */
    protected TranslateModel(Parcel in) {
        id = in.readString();
        textTranslate = in.readString();
        resultGoogleTranslate = in.readString();
        resultYandexTranslate = in.readString();
        resultGlosbeTranslate = in.readString();
        resultNaverTranslate = in.readString();
        resultOfflineTranslate = in.readString();
        resultYourTranslate = in.readString();
        languageType = in.readString();
        // Each flag was written as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isFavorite = in.readByte() != 0;
        isDelete = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<TranslateModel> CREATOR = new Creator<TranslateModel>() {
        @Override
        public TranslateModel createFromParcel(Parcel in) {
            return new TranslateModel(in);
        }

        @Override
        public TranslateModel[] newArray(int size) {
            return new TranslateModel[size];
        }
    };

    /**
     * Leaves every field null or false until the setters fill them.
     */
    public TranslateModel() {
        super();
    }

    /**
     * Leaves the id and language type null and sets resultYourTranslate to an empty string rather
     * than null.
     */
    public TranslateModel(String textTranslate, String resultGoogleTranslate, String resultYandexTranslate, String resultGlosbeTranslate,
                          String resultNaverTranslate,  String resultOfflineTranslate)
    {
        super();
        this.resultGoogleTranslate = resultGoogleTranslate;
        this.resultYandexTranslate = resultYandexTranslate;
        this.resultGlosbeTranslate = resultGlosbeTranslate;
        this.resultYourTranslate = "";
        this.resultNaverTranslate = resultNaverTranslate;
        this.resultOfflineTranslate = resultOfflineTranslate;
        this.textTranslate = textTranslate;
    }
    public TranslateModel(String textTranslate, String resultGoogleTranslate, String resultYandexTranslate, String resultGlosbeTranslate,
                          String resultYourTranslate,  String resultNaverTranslate,  String resultOfflineTranslate, String languageType)
    {
        super();
        // The id comes from Util.getPrimaryKey applied to the text and language type; apart from
        // setId and the Parcel constructor, this is the only place the id is set.
        this.id = Util.getPrimaryKey(textTranslate, languageType);
        this.textTranslate = textTranslate;
        this.resultGoogleTranslate = resultGoogleTranslate;
        this.resultYandexTranslate = resultYandexTranslate;
        this.resultGlosbeTranslate = resultGlosbeTranslate;
        this.resultYourTranslate = resultYourTranslate;
        this.resultNaverTranslate = resultNaverTranslate;
        this.resultOfflineTranslate =resultOfflineTranslate;
        this.languageType = languageType;
    }
    private  String id;
    private String textTranslate;
    private String resultGoogleTranslate;
    private String resultYandexTranslate;
    private String resultGlosbeTranslate;
    private String resultYourTranslate;
    private String resultNaverTranslate;
    private String resultOfflineTranslate;
    /**
     * Both timestamps go through Java serialization but are never written to the Parcel.
     */
    private Date TimeCreate;
    private Date TimeUpdate;
    private String languageType;
    /**
     * Both flags travel in the Parcel as single bytes after languageType, favorite first.
     */
    private boolean isDelete;
    private boolean isFavorite;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTextTranslate() {
        return textTranslate;
    }

    public void setTextTranslate(String textTranslate) {
        this.textTranslate = textTranslate;
    }

    public String getResultGoogleTranslate() {
        return resultGoogleTranslate;
    }

    public void setResultGoogleTranslate(String resultGoogleTranslate) {
        this.resultGoogleTranslate = resultGoogleTranslate;
    }

    public String getResultYandexTranslate() {
        return resultYandexTranslate;
    }

    public void setResultYandexTranslate(String resultYandexTranslate) {
        this.resultYandexTranslate = resultYandexTranslate;
    }

    public String getResultGlosbeTranslate() {
        return resultGlosbeTranslate;
    }

    public void setResultGlosbeTranslate(String resultGlosbeTranslate) {
        this.resultGlosbeTranslate = resultGlosbeTranslate;
    }

    public String getResultYourTranslate() {
        return resultYourTranslate;
    }

    public void setResultYourTranslate(String resultYourTranslate) {
        this.resultYourTranslate = resultYourTranslate;
    }

    public Date getTimeCreate() {
        return TimeCreate;
    }

    public void setTimeCreate(Date timeCreate) {
        TimeCreate = timeCreate;
    }

    public Date getTimeUpdate() {
        return TimeUpdate;
    }

    public void setTimeUpdate(Date timeUpdate) {
        TimeUpdate = timeUpdate;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getResultNaverTranslate() {
        return resultNaverTranslate;
    }

    public void setResultNaverTranslate(String resultNaverTranslate) {
        this.resultNaverTranslate = resultNaverTranslate;
    }

    public String getResultOfflineTranslate() {
        return resultOfflineTranslate;
    }

    public void setResultOfflineTranslate(String resultOfflineTranslate) {
        this.resultOfflineTranslate = resultOfflineTranslate;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven values: nine strings from id to languageType, then the favorite and deleted
     * flags as bytes. The Parcel constructor must read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(textTranslate);
        dest.writeString(resultGoogleTranslate);
        dest.writeString(resultYandexTranslate);
        dest.writeString(resultGlosbeTranslate);
        dest.writeString(resultNaverTranslate);
        dest.writeString(resultOfflineTranslate);
        dest.writeString(resultYourTranslate);
        dest.writeString(languageType);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (isDelete ? 1 : 0));
    }
}
