/*
 * Stands in for Facebook Audience Network's InterstitialAd: a load reports onAdLoaded; show()
 * reports displayed and then dismissed, and the ad is not loaded again until the next load.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad.Base<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded || isAdInvalidated()) {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
