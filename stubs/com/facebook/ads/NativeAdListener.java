/* Stands in for Facebook Audience Network's NativeAdListener. */
package com.facebook.ads;

public interface NativeAdListener extends Ad.Listener {
    void onMediaDownloaded(Ad ad);
}
