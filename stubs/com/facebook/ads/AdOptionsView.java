/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with NativeAdBase.setTestFill. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    /**
     * Does nothing here; in the SDK these setters restyle the ad options icon.
     */
    public void setIconColor(int color) {}

    public void setSingleIcon(boolean single) {}

    public void setIconSizeDp(int sizeDp) {}
}
