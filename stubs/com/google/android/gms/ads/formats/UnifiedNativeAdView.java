/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with AdRequest.setTestFill. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {}
    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setIconView(View view) { iconView = view; }
    public View getHeadlineView() { return headlineView; }
    public View getBodyView() { return bodyView; }
    public View getCallToActionView() { return callToActionView; }
    public View getIconView() { return iconView; }

    /**
     * Does nothing here; the SDK binds the ad to the registered views for clicks and impressions.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {}

    public void destroy() {}
}
