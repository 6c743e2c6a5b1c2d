/* Stands in for Facebook Audience Network's NativeBannerAdView: the banner is a plain view saying "Ad". */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type { HEIGHT_100 }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        TextView view = new TextView(context);
        view.setText("Ad");
        return view;
    }
}
