/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with NativeAdBase.setTestFill. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View adView, MediaView iconView, List<View> clickable) {
        // Ignores adView and iconView, unlike the SDK, which binds both.
        registerClicks(clickable);
    }
}
