// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): the builder the app calls.
// No ad is ever requested from a network here, so the extras are not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
