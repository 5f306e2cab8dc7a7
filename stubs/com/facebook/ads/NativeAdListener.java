/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with NativeAdBase.setTestFill. */
package com.facebook.ads;

public interface NativeAdListener {
    void onAdClicked(Ad ad);
    void onAdLoaded(Ad ad);
    void onError(Ad ad, AdError error);
    void onLoggingImpression(Ad ad);
    void onMediaDownloaded(Ad ad);
}
