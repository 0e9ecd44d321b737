/*
 * Never reports a loaded ad and never shows one, unlike the ad network's class.
 */
package com.facebook.ads;

/**
 * Stand-in for the ad network's interstitial ad, which is not rebuilt here: no ad is ever loaded,
 * so nothing is shown.
 */
public class InterstitialAd {

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
