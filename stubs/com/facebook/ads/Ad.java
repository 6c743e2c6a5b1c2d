/*
 * Stands in for Facebook Audience Network (com.facebook.ads), an ad service that cannot be had
 * here. No network: every load reports onAdLoaded with its ad on the main looper.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public interface Ad {
    boolean isAdInvalidated();

    void destroy();

    /** The callbacks both kinds of ad report. */
    interface Listener {
        void onError(Ad ad, AdError adError);

        void onAdLoaded(Ad ad);

        void onAdClicked(Ad ad);

        void onLoggingImpression(Ad ad);
    }

    /** Loading as both kinds of ad do it: buildLoadAdConfig().withAdListener(l).build(), then loadAd. */
    abstract class Base<L extends Listener> implements Ad {
        L listener;
        boolean loaded;
        private boolean destroyed;

        public Config buildLoadAdConfig() {
            return new Config();
        }

        public void loadAd(Config config) {
            listener = config.listener;
            loadAd();
        }

        /** Loads again with the last listener. */
        public void loadAd() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed && listener != null) {
                    loaded = true;
                    listener.onAdLoaded(this);
                }
            });
        }

        @Override
        public boolean isAdInvalidated() {
            return destroyed;
        }

        @Override
        public void destroy() {
            destroyed = true;
            loaded = false;
        }

        public final class Config {
            private L listener;

            public Config withAdListener(L adListener) {
                listener = adListener;
                return this;
            }

            public Config build() {
                return this;
            }
        }
    }
}
