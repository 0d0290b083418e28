/*
 * Stand-in for Google Mobile Ads' AdRequest: an ad service, not rebuilt here. A request carries
 * nothing; see InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the ad service reports when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
