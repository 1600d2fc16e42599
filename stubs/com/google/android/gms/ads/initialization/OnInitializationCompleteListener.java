/* Stand-in for Google Mobile Ads: the listener of MobileAds.initialize. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(Object initializationStatus);
}
