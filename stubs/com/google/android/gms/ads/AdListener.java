/*
 * Stand-in for Google Mobile Ads (not served by the registries): only the members this app calls.
 * It never fills: every load reports ERROR_CODE_NO_FILL and no interstitial is ever loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
