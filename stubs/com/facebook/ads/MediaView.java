/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with NativeAdBase.setTestFill. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only removes child views here; the SDK's destroy also releases the loaded media.
     */
    public void destroy() {
        removeAllViews();
    }
}
