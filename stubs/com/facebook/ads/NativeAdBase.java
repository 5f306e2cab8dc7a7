/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with NativeAdBase.setTestFill. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class NativeAdBase implements Ad {
    private static boolean testFill;
    private boolean loaded;

    /**
     * The context and placement ID are ignored here, unlike the SDK, which requests an ad for that
     * placement.
     */
    protected NativeAdBase(Context context, String placementId) {
    }

    /** Only tests call this: from then on every load is filled. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            loaded = fill;
            if (fill) listener.onAdLoaded(this);
            else listener.onError(this, AdError.NO_FILL);
        });
    }

    public String getAdvertiserName() {
        return loaded ? "Test advertiser" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Test ad body" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    /**
     * Empty in this stub; the SDK detaches the views registered for interaction.
     */
    public void unregisterView() {}

    public void destroy() {
        loaded = false;
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    /** Clicks on the given views would open the ad. */
    protected static void registerClicks(java.util.List<View> clickable) {
        for (View view : clickable) {
            if (view != null) view.setClickable(true);
        }
    }
}
