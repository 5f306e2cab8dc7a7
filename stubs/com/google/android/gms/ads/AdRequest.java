/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with AdRequest.setTestFill. */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    private static boolean testFill;

    /** Only tests call this: from then on every load is filled. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /** Runs the outcome of a load on the main looper, as the SDK's callbacks arrive. */
    static void answer(Runnable filled, Runnable noFill) {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(fill ? filled : noFill);
    }

    public static class Builder {
        /**
         * The location is dropped here; the SDK sends it with the request for targeting.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
