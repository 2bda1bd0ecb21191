// Stand-in for Facebook Audience Network's AdListener (no ad service can be reached here).
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
