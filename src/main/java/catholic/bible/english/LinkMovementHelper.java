/*
 * Keeps one lazily created LinkMovementMethod subclass that every commentary text view can share.
 * getInstance builds it on the first call and returns the same object afterwards.
 */
package catholic.bible.english;

import android.text.method.LinkMovementMethod;

/** The one movement method that makes the links of commentaries clickable. */
public class LinkMovementHelper extends LinkMovementMethod {
    private static LinkMovementHelper instance;

    public static LinkMovementHelper getInstance() {
        if (instance == null) instance = new LinkMovementHelper();
        return instance;
    }
}
