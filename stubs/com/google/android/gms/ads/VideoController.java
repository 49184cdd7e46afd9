// Stand-in for com.google.android.gms.ads.VideoController (Google Mobile Ads). No ad is ever
// served here, so a controller holds no video and its callbacks are never run.
package com.google.android.gms.ads;

public final class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
