/*
 * Receiver of translation-lookup outcomes: favourite status, meanings from the database, history,
 * offline lookup, Google or Yandex, plus data-download completion or failure and error messages.
 */
package com.jalnotia.englishreading.interfaceobject;

import com.jalnotia.englishreading.entry.TranslateModel;

public interface TranslateView {
    public void showExistsWordInFavorite(boolean isExists);

    public void showMeanWordByDbFinish(TranslateModel translateModel);

    public void showMeanWordByHistoryFinish(TranslateModel translateModel);

    public void showMeanWordByOffline(String englishWord);

    public void showMeanWordByGoogleFinish(String mean);

    public void showMeanWordByYandexFinish(String mean);

    public void onDownLoadDataComplete();

    public void onDownLoadDataError();

    public void showError(String message);
}
