// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking): the failure handed
// to onError. errorCode is the HTTP status of a non-2xx answer, 0 when no answer was read.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
