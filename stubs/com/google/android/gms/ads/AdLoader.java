/*
 * Stand-in for Google Mobile Ads (not served by the registries): only the members this app calls.
 * It never fills: every load reports ERROR_CODE_NO_FILL and no interstitial is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Finds no ad: the listener hears of no fill and no ad listener is called. */
    public void loadAd(AdRequest request) {
        NoFill.report(adListener);
    }

    public static final class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * This stub drops the listener; the SDK calls it when such an ad loads.
         */
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
