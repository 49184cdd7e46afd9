// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking): the failure handed
// to onError (a non-2xx answer, or no answer read).
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
