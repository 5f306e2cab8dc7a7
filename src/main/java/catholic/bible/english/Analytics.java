/*
 * A single enum constant gives the app one shared tracker whose two methods each format their
 * arguments into one info line under the tag "Analytics", events as category / action / label.
 */
package catholic.bible.english;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** The app's event and screen log. No analytics service is served, so it records to the log. */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void trackScreen(Activity activity, String screen) {
        Log.i(TAG, "screen " + screen);
    }
}
