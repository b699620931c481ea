/*
 * Stand-in for the ads SDK's banner view, not the SDK itself: no ad service is reached. loadAd
 * tells the listener's onAdLoaded() that the (blank) ad is there.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Calls onAdLoaded at once, fetching nothing; the SDK loads asynchronously first.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Nothing to release: no ad was fetched. */
    public void destroy() {
    }
}
