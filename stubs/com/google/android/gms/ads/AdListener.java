/*
 * Stand-in for the ads SDK's listener, not the SDK itself: onAdLoaded() is told that the ad is
 * there, onAdOpened() that it was opened. Both do nothing unless overridden.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
