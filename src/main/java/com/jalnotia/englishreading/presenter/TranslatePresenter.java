package com.jalnotia.englishreading.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.interfaceobject.TranslateView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the two translation backends (Google and Yandex, addresses from Contants) for the same text
 * and reports each answer to the view on the main thread. A failed backend reports its error code.
 */
public class TranslatePresenter {

    private TranslateView view;

    public TranslatePresenter(Context context, TranslateView view) {
        this.view = view;
    }

    /**
     * The text may carry the -|- / -||- / -|||- markers; the Google answer keeps them for the view
     * to turn back. The view shows the Yandex answer as it is, so Yandex gets the punctuation.
     */
    public void searchByApi(Context context, String text, String from, String to) {
        new TranslateTask(Contants.ErrorCode.GOOGLEAPI).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Contants.URL_GOOGLE_TRANSLATE + "/translate_a/single?client=gtx&sl=" + from + "&tl=" + to + "&dt=t&q=",
                text);
        new TranslateTask(Contants.ErrorCode.YANDEXAPI).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Contants.URL_YANDEX_TRANSLATE + "/api/v1.5/tr.json/translate?lang=" + from + "-" + to + "&text=",
                text.replace("-|||-", "!").replace("-||-", "?").replace("-|-", "."));
    }

    /**
     * Answers that arrive after this are dropped.
     */
    public void onDetach() {
        view = null;
    }

    /**
     * params[0] is the request address without the text, params[1] the text. Returns the
     * translation (Google: the sentence parts joined; Yandex: the "text" item in array brackets,
     * unescaped, e.g. ["xin chào"]), or null on any failure.
     */
    private class TranslateTask extends AsyncTask<String, Void, String> {
        private final int api;

        TranslateTask(int api) {
            this.api = api;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0] + URLEncoder.encode(params[1], "UTF-8"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                StringBuilder body = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();

                if (api == Contants.ErrorCode.GOOGLEAPI) {
                    JSONArray sentences = new JSONArray(body.toString()).getJSONArray(0);
                    StringBuilder result = new StringBuilder();
                    for (int i = 0; i < sentences.length(); i++) {
                        result.append(sentences.getJSONArray(i).getString(0));
                    }
                    return result.toString();
                }
                JSONObject object = new JSONObject(body.toString());
                if (object.getInt("code") != 200) {
                    return null;
                }
                return "[\"" + object.getJSONArray("text").getString(0) + "\"]";
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (view == null) {
                return;
            }
            if (result == null) {
                view.showError(String.valueOf(api));
            } else if (api == Contants.ErrorCode.GOOGLEAPI) {
                view.showMeanWordByGoogleFinish(result);
            } else {
                view.showMeanWordByYandexFinish(result);
            }
        }
    }
}
