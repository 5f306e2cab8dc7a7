/*
 * Builds the three tab URIs by appending "all", "old" and "new" to the provider's books path.
 * These are exactly the paths the provider's UriMatcher accepts, and any other suffix makes the
 * query throw.
 */
package catholic.bible.english;

import android.net.Uri;

/** The books of the home screen's three tabs, as URIs of the provider. */
public final class BookTabs {
    public static final Uri ALL_BOOKS = Uri.withAppendedPath(AbandonRefused.BOOKS_URI, "all");
    public static final Uri OLD_BOOKS = Uri.withAppendedPath(AbandonRefused.BOOKS_URI, "old");
    public static final Uri NEW_BOOKS = Uri.withAppendedPath(AbandonRefused.BOOKS_URI, "new");

    private BookTabs() {}
}
