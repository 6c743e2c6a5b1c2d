/* Stands in for Facebook Audience Network's NativeBannerAd: a load reports onAdLoaded with this ad. */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends Ad.Base<NativeAdListener> {
    public NativeBannerAd(Context context, String placementId) {
    }
}
