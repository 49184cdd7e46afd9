// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads). In this stand-in every
// load fails for lack of fill; the app reads nothing of the error.
package com.google.android.gms.ads;

public class LoadAdError {
}
