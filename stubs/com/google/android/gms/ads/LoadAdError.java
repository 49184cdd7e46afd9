// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads). In this stand-in every
// load ends with code 3, "No fill".
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
