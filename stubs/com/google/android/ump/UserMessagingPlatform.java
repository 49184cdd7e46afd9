// Stand-in for com.google.android.ump.UserMessagingPlatform (User Messaging Platform). This
// stand-in has no consent form, so consent is never gathered and canRequestAds() answers false:
// every ad request then carries "npa" = "1".
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {

    // no consent form is ever shown here, so ads may never be requested with consent
    private static final ConsentInformation NOT_GATHERED = () -> false;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return NOT_GATHERED;
    }
}
