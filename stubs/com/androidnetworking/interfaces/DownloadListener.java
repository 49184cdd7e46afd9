// Stand-in for com.androidnetworking.interfaces.DownloadListener (Fast Android Networking).
// Called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
