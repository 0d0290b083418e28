/*
 * Stand-in for Google Mobile Ads' InterstitialAd: an ad service, not rebuilt here. It never
 * serves an ad: every load fails with "no fill" on the main thread after loadAd has returned, as
 * the real service does when it has none, and isLoaded() stays false.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is dropped: a second call passes here, where the real class throws
     * IllegalStateException.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
