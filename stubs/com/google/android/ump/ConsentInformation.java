// Stand-in for com.google.android.ump.ConsentInformation (User Messaging Platform): the consent
// state GoogleMobileAdsConsentManager reads.
package com.google.android.ump;

public interface ConsentInformation {
    boolean canRequestAds();
}
