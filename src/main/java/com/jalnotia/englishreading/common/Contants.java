package com.jalnotia.englishreading.common;

/**
 * Constants of the app: error codes and the base addresses of the outside services.
 * Every base address can be pointed elsewhere (for instance at a local server) with the one
 * system property PROPERTY_SERVER, e.g. -Djalnotia.server=http://127.0.0.1:8089
 */
public class Contants {

    public static final String PROPERTY_SERVER = "jalnotia.server";

    // file server of the app (audio, images, transcripts, thumbnails, app list)
    public static final String URL_SERVER = getBaseUrl("http://203.0.113.10");

    // databases of the today tabs
    public static final String URL_DROPBOX = getBaseUrl("https://www.dropbox.com");

    // pronunciation of a word
    public static final String URL_DICTIONARY_API = getBaseUrl("https://api.dictionaryapi.dev");

    // translation backends
    public static final String URL_GOOGLE_TRANSLATE = getBaseUrl("https://translate.googleapis.com");
    public static final String URL_YANDEX_TRANSLATE = getBaseUrl("https://translate.yandex.net");

    private static String getBaseUrl(String defaultUrl) {
        String server = System.getProperty(PROPERTY_SERVER);
        if (server == null || server.trim().isEmpty()) {
            return defaultUrl;
        }
        return server.trim();
    }

    public static class ErrorCode {
        public static final int GOOGLEAPI = 1;
        public static final int YANDEXAPI = 2;
    }
}
