/*
 * Wraps a Context to launch the app's outside screens: its Play Store listing, a share sheet
 * carrying that listing link, a store search and a web page. Each is started as an implicit
 * ACTION_VIEW or ACTION_SEND intent through the stored context. It also reports whether any
 * network is connected, and it loads a native banner ad into an activity's container view. The
 * listing link is built once in the constructor from the package name, so openAppStorePage and
 * shareApp always use the same URL.
 */
package com.pelvador.coffeemugphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

public final class AppActions {

    /**
     * Every intent below is started from this context, and the app name and system services are
     * read from it.
     */
    private Context context;
    /**
     * The full listing URL is storeUrl followed by the package name.
     */
    String appUrl;
    String storeUrl = "https://play.google.com/store/apps/details?id=";
    String marketUrl = "market://search?q=pub:Example+Developer";
    String websiteUrl = "https://sites.google.com/view/exampledeveloper";


    public AppActions(Context context) {
        this.context = context;
        // This is computed here rather than at field initialisation because the context is only
        // known now. Changing storeUrl later does not update it.
        this.appUrl = storeUrl + this.context.getPackageName();
    }

    public final void openAppStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.appUrl));
        this.context.startActivity(intent);
    }

    public final void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is the app name in quotes and asterisks, then a blank line, then the
        // listing URL.
        intent.putExtra(Intent.EXTRA_TEXT, "Check This Trending App *\"" + this.context.getString(R.string.app_name) + "\"*\n\n" + appUrl);
        // createChooser shows a picker each time instead of going straight to a default share
        // target.
        context.startActivity(Intent.createChooser(intent, "Share Application By"));
    }

    public final void openMarketSearch() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.marketUrl));
        this.context.startActivity(intent);
    }

    public final void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.websiteUrl));
        this.context.startActivity(intent);
    }

    /**
     * Entries are scanned in array order, and true is returned at the first one in state
     * CONNECTED. A null service, a null array or an empty array all give false.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                int i = 0;
                while (i < info.length) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    } else {
                        i++;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Loading is asynchronous: this returns at once and the banner is added later in onAdLoaded.
     * The ad is built on the application context, while the activity is kept only to find the
     * container.
     */
    public final void loadNativeBannerAd(final Activity activity, String id) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity.getApplicationContext(), id);
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Native ad failed to load
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Native ad is loaded and ready to be displayed
                                if (nativeBannerAd == null || nativeBannerAd != ad || nativeBannerAd.isAdInvalidated()) {
                                    // This ignores a callback for a different ad object or for one
                                    // already invalidated, so a stale ad is never rendered.
                                    return;
                                }
                                // Inflate Native Banner Ad into Container
                                View adView = NativeBannerAdView.render(
                                        activity.getApplicationContext(), nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
                                // The activity's layout must contain native_banner_ad_container as
                                // a LinearLayout. Each successful load appends one more view, so
                                // loading twice on one activity stacks two banners.
                                LinearLayout nativeAdContainer =  activity.findViewById(R.id.native_banner_ad_container);
                                nativeAdContainer.addView(adView);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Native ad clicked
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Native ad impression
                            }
                        })
                        .build());
    }
}
