/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with AdRequest.setTestFill. */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;

    public static class Builder {
        /**
         * Ignored here; the SDK applies the preferred image orientation.
         */
        public Builder setImageOrientation(int imageOrientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
