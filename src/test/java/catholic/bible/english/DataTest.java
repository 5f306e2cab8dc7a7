/*
 * Checks the Bible data as the screens see it: reads go through the app's ContentResolver against
 * BookTabs and AbandonRefused URIs, and changes go through the VerseDatabase from
 * Screens.database(). A fresh database is opened before each test and closed after it. Favorite,
 * mark and note changes made through that object show up in later provider queries, so each test
 * reads right after it writes. The expected counts and texts depend on the fixture data used by
 * the tests.
 */
package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The data as the screens read it: through the provider, changed through VerseDatabase. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private VerseDatabase data;

    @Before
    public void open() {
        data = Screens.database();
    }

    @After
    public void close() {
        data.close();
    }

    private Cursor query(Uri uri) {
        return resolver.query(uri, null, null, null, null);
    }

    /**
     * Fails the test on an empty cursor instead of letting getString throw, and
     * getColumnIndexOrThrow makes a missing column an error too. It leaves the cursor on row 0, so
     * callers can read more columns from that row.
     */
    private static String first(Cursor cursor, String column) {
        assertTrue(cursor.moveToFirst());
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void tabsHoldTheirBooks() {
        // Try-with-resources closes all three cursors even when an assertion fails partway
        // through.
        try (Cursor all = query(BookTabs.ALL_BOOKS); Cursor old = query(BookTabs.OLD_BOOKS);
             Cursor testament = query(BookTabs.NEW_BOOKS)) {
            assertEquals(73, all.getCount());
            assertEquals(46, old.getCount());
            assertTrue(old.moveToLast());
            assertEquals("Malachi", old.getString(1));
            assertEquals(27, testament.getCount());
            assertEquals("Matthew", first(testament, "nombre"));
            // Column 0 of the first New Testament row is 47, so book ids run on from the 46 Old
            // Testament books.
            assertEquals(47, testament.getInt(0));
        }
        assertEquals(150, data.getChapterCount(23));
        assertEquals("Ps", data.getBookAbbreviation(23));
    }

    @Test
    public void aChapterGivesItsVersesInOrder() {
        // The chapter goes in the selection slot and the book in the sort-order slot: "3", "2"
        // give Exodus 3, as the first verse text shows. Chapter 51 of book 1 is past Genesis's 50
        // chapters, so it gives no rows.
        try (Cursor exodus3 = resolver.query(AbandonRefused.CONTENT_URI, null, "3", null, "2");
             Cursor none = resolver.query(AbandonRefused.CONTENT_URI, null, "51", null, "1")) {
            // The expected count works out as 10 + (14 + 9) % 15 = 10 + 8 = 18 verses.
            assertEquals(10 + (2 * 7 + 3 * 3) % 15, exodus3.getCount());
            assertEquals("Placeholder text of Exodus 3:1.", first(exodus3, "texto"));
            assertTrue(exodus3.moveToLast());
            // The last row's "numero" equals the row count, so verses come back numbered 1 to n
            // with no gaps, in ascending order.
            assertEquals(exodus3.getCount(), exodus3.getInt(exodus3.getColumnIndexOrThrow("numero")));
            assertEquals(0, none.getCount());
        }
        assertNotNull(data.getHeader(1, 6, 1));
        assertNull(data.getHeader(1, 2, 1));
        assertNull(data.getCommentary(1, 1, 4));
    }

    @Test
    public void searchFindsVersesByText() {
        // Both searches use the same first two arguments. "2:5." matches exactly one verse there,
        // and "Exodus" matches none, even though Exodus verse texts exist elsewhere in the data.
        // So a search only covers the scope given by those arguments.
        try (Cursor found = data.searchVerses(1, 2, "2:5.");
             Cursor none = data.searchVerses(1, 2, "Exodus")) {
            assertEquals(1, found.getCount());
            assertEquals("5", first(found, "numero"));
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void aFavoriteIsListedUntilToggledAgain() {
        // toggleFavorite returns true when it adds a favorite and false when it removes it. The
        // favorites list is the CONTENT_URI query with no selection.
        assertTrue(data.toggleFavorite("30"));
        try (Cursor favorites = query(AbandonRefused.CONTENT_URI)) {
            assertEquals(1, favorites.getCount());
            assertEquals("30", first(favorites, "_id"));
            assertEquals("1", favorites.getString(favorites.getColumnIndexOrThrow("libro")));
        }
        assertFalse(data.toggleFavorite("30"));
        try (Cursor favorites = query(AbandonRefused.CONTENT_URI)) {
            assertEquals(0, favorites.getCount());
        }
    }

    @Test
    public void aMarkIsListedUntilCleared() {
        // setMark returns true when a verse row takes the value, and 0 clears the mark. A mark
        // whose int has the high bit set must come back as text that parses to the same negative
        // int.
        assertTrue(data.setMark("40", 0xFFFFCC80));
        try (Cursor marked = query(AbandonRefused.MARKED_URI)) {
            assertEquals(1, marked.getCount());
            assertEquals(0xFFFFCC80, Integer.parseInt(first(marked, "mark")));
        }
        assertTrue(data.setMark("40", 0));
        // An id with no verse row makes setMark return false.
        assertFalse(data.setMark("999999", 1));
        try (Cursor marked = query(AbandonRefused.MARKED_URI)) {
            assertEquals(0, marked.getCount());
        }
    }

    @Test
    public void aNoteIsListedWithItsDateUntilEmptied() {
        // The note is stored trimmed. A note that trims to empty, as in the second call, removes
        // it from the notes list.
        data.setNote(50, "  Remember this  ");
        try (Cursor notes = query(AbandonRefused.NOTES_URI)) {
            assertEquals(1, notes.getCount());
            assertEquals("Remember this", first(notes, "notas"));
            // The stored date has minute precision, in the form yyyy-MM-dd HH:mm.
            assertTrue(notes.getString(notes.getColumnIndexOrThrow("date")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        data.setNote(50, " ");
        try (Cursor notes = query(AbandonRefused.NOTES_URI)) {
            assertEquals(0, notes.getCount());
        }
    }

    @Test
    public void aRandomVerseComesFromTheData() {
        // The list holds verse number, book id, chapter, book name and text, at indexes 0 to 4;
        // the assertions below check these against each other.
        ArrayList<String> verse = data.getVerse();
        int book = Integer.parseInt(verse.get(1));
        assertEquals(data.getBookName(book), verse.get(3));
        assertEquals("Placeholder text of " + verse.get(3) + " " + verse.get(2) + ":" + verse.get(0) + ".",
                verse.get(4));
        // After a verse has been drawn, the preferences hold the total of 73 books.
        assertEquals(73, AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).getInt("bookTotal", 0));
    }
}
