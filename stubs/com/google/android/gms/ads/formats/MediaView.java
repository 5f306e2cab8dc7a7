/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with AdRequest.setTestFill. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both setters are no-ops; the SDK displays and scales the content.
     */
    public void setMediaContent(MediaContent content) {}

    public void setImageScaleType(ImageView.ScaleType scaleType) {}
}
