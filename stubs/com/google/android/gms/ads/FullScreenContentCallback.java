/* Stand-in for Google Mobile Ads: full-screen ad events, never raised since no ad shows. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
