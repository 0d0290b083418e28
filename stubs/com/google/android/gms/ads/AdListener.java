/*
 * Stand-in for Google Mobile Ads' AdListener: an ad service, not rebuilt here. Every callback
 * does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
