// Stand-in for com.androidnetworking.common.ANRequest and its builders (Fast Android Networking),
// written for this project: real HTTP with HttpURLConnection on a small thread pool, callbacks
// posted to the main thread. Each download is written to its own "<file><n>.part" and renamed over the
// file on success, so overlapping downloads of one file each leave it whole and a failed download
// leaves no broken file.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest implements Runnable {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "an-request");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    /**
     * In this stub the tag only prefixes error messages. In Fast Android Networking the tag also
     * names requests so they can be cancelled.
     */
    private final String tag;
    private DownloadProgressListener progressListener;
    private DownloadListener downloadListener;
    private JSONArrayRequestListener jsonArrayListener;

    private ANRequest(String url, String dirPath, String fileName, String tag) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.tag = tag;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        downloadListener = listener;
        EXECUTOR.execute(this);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        jsonArrayListener = listener;
        EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        try {
            if (downloadListener != null) {
                download();
                postMain(() -> downloadListener.onDownloadComplete());
            } else {
                JSONArray array = new JSONArray(new String(readBody(open()), "UTF-8"));
                postMain(() -> jsonArrayListener.onResponse(array));
            }
        } catch (ANError e) {
            deliverError(e);
        } catch (IOException | JSONException | RuntimeException e) {
            deliverError(new ANError(tag + ": " + e, e));
        }
    }

    private void deliverError(ANError error) {
        if (downloadListener != null) {
            postMain(() -> downloadListener.onError(error));
        } else {
            postMain(() -> jsonArrayListener.onError(error));
        }
    }

    private void download() throws IOException, ANError {
        File dir = new File(dirPath);
        // two downloads into one new folder may both try to create it
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, fileName);
        HttpURLConnection connection = open();
        File part = File.createTempFile(fileName, ".part", dir);
        long total = connection.getContentLengthLong();
        long done = 0;
        long lastReport = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (progressListener != null && now - lastReport >= 100) {
                    lastReport = now;
                    reportProgress(done, total);
                }
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (progressListener != null) {
            reportProgress(done, total);
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot move " + part + " to " + target);
        }
    }

    private void reportProgress(long done, long total) {
        postMain(() -> progressListener.onProgress(done, total));
    }

    /** Connects and checks the status: a non-2xx answer becomes an ANError. */
    private HttpURLConnection open() throws IOException, ANError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            String body = "";
            InputStream err = connection.getErrorStream();
            if (err != null) {
                try (InputStream in = err) {
                    body = new String(readAll(in), "UTF-8");
                }
            }
            connection.disconnect();
            throw new ANError(tag + ": HTTP " + code + " " + body, null);
        }
        return connection;
    }

    private static byte[] readBody(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private String tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored here. In Fast Android Networking it orders queued requests on
         * the library's executor.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName, tag);
        }
    }

    public static class GetRequestBuilder {
        private String url;
        private String tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /** Replaces "{name}" in the url with the URL-encoded value. */
        public GetRequestBuilder addPathParameter(String name, String value) {
            try {
                url = url.replace("{" + name + "}", URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public GetRequestBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * This builder also ignores the priority, so every request goes onto the same three-thread
         * pool in submission order.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, null, tag);
        }
    }
}
