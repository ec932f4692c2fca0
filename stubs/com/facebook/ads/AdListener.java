package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's banner listener; the stand-in banner never calls it.
 */
public interface AdListener {
    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onError(Ad ad, AdError adError);
}
