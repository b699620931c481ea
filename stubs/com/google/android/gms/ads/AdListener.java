/*
 * Stand-in for the ads SDK's listener, not the SDK itself: a() is told that the ad is there,
 * b() that it was opened. Both do nothing unless overridden.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }

    public void b() {
    }
}
