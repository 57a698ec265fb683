/*
 * Stand-in for Google Mobile Ads (not served by the registries): only the members this app calls.
 * It never fills: every load reports ERROR_CODE_NO_FILL and no interstitial is ever loaded.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports "no fill" to a listener on the main thread, as a load that found no ad would. */
final class NoFill {
    private NoFill() {
    }

    static void report(final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
