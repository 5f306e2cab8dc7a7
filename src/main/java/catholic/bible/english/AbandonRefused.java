/*
 * Answers read-only queries for verses, marked verses, noted verses and book lists. It matches the
 * URI path to a code and hands the work to one VerseDatabase, which opens on the first query and
 * is then shared by every later query of this provider instance. Every write method throws, so the
 * provider only ever returns cursors.
 */
package catholic.bible.english;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content provider of the Bible data. CONTENT_URI gives a chapter's verses when the chapter
 * is in the selection and the book in the sort order, and the favourites when both are empty;
 * MARKED_URI the marked verses, NOTES_URI the verses with a note and BOOKS_URI/all|old|new the
 * books of each home tab. It is read only: changes go through VerseDatabase.
 */
public class AbandonRefused extends ContentProvider {

    public static final String AUTHORITY = "catholic.bible.english.provider";
    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "verses");
    public static final Uri MARKED_URI = Uri.withAppendedPath(BASE, "marked");
    public static final Uri NOTES_URI = Uri.withAppendedPath(BASE, "notes");
    public static final Uri BOOKS_URI = Uri.withAppendedPath(BASE, "books");

    private static final int VERSES = 1, MARKED = 2, NOTES = 3, ALL = 4, OLD = 5, NEW = 6;
    /**
     * Paths match exactly, with no wildcards: "books" alone or "books/all/1" gives NO_MATCH, and
     * query then throws.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "verses", VERSES);
        MATCHER.addURI(AUTHORITY, "marked", MARKED);
        MATCHER.addURI(AUTHORITY, "notes", NOTES);
        MATCHER.addURI(AUTHORITY, "books/all", ALL);
        MATCHER.addURI(AUTHORITY, "books/old", OLD);
        MATCHER.addURI(AUTHORITY, "books/new", NEW);
    }

    private VerseDatabase database;

    @Override
    public boolean onCreate() {
        // Returns true without touching storage, so creating the provider stays cheap; the
        // database opens on first use.
        return true;
    }

    /**
     * Synchronized so two queries arriving together cannot both see null and open two databases.
     */
    private synchronized VerseDatabase database() {
        if (database == null) {
            database = new VerseDatabase(getContext());
            database.open();
        }
        return database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Parsed on every query, even for paths that do not use it; the resource must hold an
        // integer or this throws NumberFormatException.
        int lastOldBook = Integer.parseInt(getContext().getString(R.string.last_nt_book));
        switch (MATCHER.match(uri)) {
            case VERSES:
                // Both must be set to read a chapter: sortOrder carries the book and selection the
                // chapter, so sortOrder "43" with selection "3" calls getVerses(43, 3). If either
                // is null the favourites come back, and non-numeric text throws
                // NumberFormatException.
                if (selection != null && sortOrder != null)
                    return database().getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                return database().getFavorites();
            case MARKED:
                return database().getMarked();
            case NOTES:
                return database().getNotes();
            case ALL:
                return database().getBooks(1, Integer.MAX_VALUE);
            case OLD:
                // OLD ends at lastOldBook and NEW starts one past it, so with the resource at 46
                // the tabs ask for books 1 to 46 and 47 onward.
                return database().getBooks(1, lastOldBook);
            case NEW:
                return database().getBooks(lastOldBook + 1, Integer.MAX_VALUE);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for every URI, including ones that query would
        // reject.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }
}
