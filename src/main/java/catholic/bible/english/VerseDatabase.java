/*
 * Wraps one SQLite file, bible.db, behind typed queries used by the chapter, list and daily-verse
 * code. A connection exists only between open and close. Each caller creates its own instance,
 * opens it, and closes it when finished, and every cursor returned must be closed by the caller.
 * Books live in table libros and verses in versiculos. Verse rows carry number, chapter, book,
 * text, mark colour, favourite flag, note with its date, header and commentary. Reads go through
 * two small helpers that select one column by book id or by book, chapter and verse.
 */
package catholic.bible.english;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible database: books, verses with their marks, favourites and notes, section headers and
 * commentaries. Its schema and data come from assets/bible.sql, run when the file is first created.
 */
public class VerseDatabase {

    private static final String DB_NAME = "bible.db";
    private static final String VERSE_COLUMNS = "_id, numero, texto, mark, bis";
    private static final String LIST_COLUMNS = "_id, texto, numero, capitulo, libro, mark";

    private final Context context;
    private final Helper helper;
    private SQLiteDatabase db;

    public VerseDatabase(Context context) {
        this.context = context.getApplicationContext();
        this.helper = new Helper(this.context);
    }

    public void open() {
        // The first open creates the file and runs Helper.onCreate to fill it. The book count is
        // written again on every open, so it always matches the current file.
        db = helper.getWritableDatabase();
        // The chapter screen stops its "next" at the last book, read from this preference.
        AppHelper.INSTANCE.getPreferences(context).edit()
                .putInt("bookTotal", (int) DatabaseUtils.queryNumEntries(db, "libros")).apply();
    }

    public void close() {
        // Closing the helper closes the shared connection; any cursor still open from this
        // instance becomes unusable.
        helper.close();
    }

    /**
     * The column name is pasted into the SQL, so only the fixed names used in this class go here;
     * the id is bound as a parameter. stringForQuery throws when no book has that id.
     */
    private String bookColumn(String column, int bookId) {
        return DatabaseUtils.stringForQuery(db, "SELECT " + column + " FROM libros WHERE _id = ?",
                new String[]{String.valueOf(bookId)});
    }

    /**
     * Unlike bookColumn, this returns null when no verse matches, so a missing header, commentary
     * or note reads as null rather than throwing.
     */
    private String verseColumn(String column, int book, int chapter, int verse) {
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ?",
                new String[]{String.valueOf(book), String.valueOf(chapter), String.valueOf(verse)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public String getBookName(int bookId) {
        return bookColumn("nombre", bookId);
    }

    /** The key a book is stored under ("last" + key keeps its last-read chapter): its name. */
    public String getBookId(int bookNumber) {
        // Returns the same value as getBookName, so "last" + this key stores the last chapter per
        // book name; for example, "lastGenesis" holds "50".
        return bookColumn("nombre", bookNumber);
    }

    public String getBookAbbreviation(int bookId) {
        return bookColumn("abrev", bookId);
    }

    /**
     * Throws when the book does not exist (no row) or when its stored count is not a number.
     */
    public int getChapterCount(int bookId) {
        return Integer.parseInt(bookColumn("capitulos", bookId));
    }

    /** The index that headers, commentaries and notes are keyed by. */
    public int getBookIndex(int bookId) {
        // Selects _id by _id, so for an existing book it returns bookId itself and throws
        // otherwise.
        return Integer.parseInt(bookColumn("_id", bookId));
    }

    public String getHeader(int bookIndex, int chapter, int verse) {
        return verseColumn("cabecera", bookIndex, chapter, verse);
    }

    public String getCommentary(int bookIndex, int chapter, int verse) {
        return verseColumn("comentario", bookIndex, chapter, verse);
    }

    public String getNote(int bookIndex, int chapter, int verse) {
        return verseColumn("notas", bookIndex, chapter, verse);
    }

    /**
     * Looked up by row _id instead of by book, chapter and verse, because the note dialog only
     * knows the list row's id.
     */
    public String getNoteById(int verseId) {
        try (Cursor c = db.rawQuery("SELECT notas FROM versiculos WHERE _id = ?",
                new String[]{String.valueOf(verseId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Stores a note with today's date; an empty note removes it. */
    public void setNote(int verseId, String note) {
        // Null, empty and whitespace-only notes all count as empty; empty stores null in both note
        // and date, which drops the verse from getNotes.
        boolean empty = note == null || note.trim().isEmpty();
        // This format sorts as text in time order, which lets getNotes use ORDER BY date DESC to
        // list the newest note first.
        String date = empty ? null
                : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        // An unknown _id updates no row and fails silently.
        db.execSQL("UPDATE versiculos SET notas = ?, date = ? WHERE _id = ?",
                new Object[]{empty ? null : note.trim(), date, verseId});
    }

    /** @return true when the verse is a favourite now */
    public boolean toggleFavorite(String verseId) {
        // 1 - fav flips 0 and 1; re-reading the row afterwards makes the return value reflect what
        // is stored, including false for an unknown id.
        db.execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", new Object[]{verseId});
        return isFavorite(verseId);
    }

    public boolean isFavorite(String verseId) {
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM versiculos WHERE _id = ? AND fav = 1",
                new String[]{verseId}) > 0;
    }

    /** Stores a mark colour, 0 clearing it. @return true when a verse was changed */
    public boolean setMark(String verseId, int colour) {
        // The colour is stored as the raw int; test callers use 1 and resolved colour ints, and
        // getMarked lists every nonzero value.
        try (android.database.sqlite.SQLiteStatement update =
                     db.compileStatement("UPDATE versiculos SET mark = ? WHERE _id = ?")) {
            update.bindLong(1, colour);
            update.bindString(2, verseId);
            // Zero affected rows means the id did not exist, not that the colour was unchanged.
            return update.executeUpdateDelete() > 0;
        }
    }

    public Cursor getVerses(int book, int chapter) {
        // VERSE_COLUMNS starts with _id, which CursorAdapter-based lists require.
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    public Cursor searchVerses(int book, int chapter, String text) {
        // The search text is wrapped in % for a substring match; SQLite's LIKE ignores case only
        // for ASCII letters.
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ?"
                        + " AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    public Cursor getFavorites() {
        // The list queries return LIST_COLUMNS, so the same row layout can show favourites, marks
        // and notes.
        return db.rawQuery("SELECT " + LIST_COLUMNS + " FROM versiculos WHERE fav = 1 ORDER BY _id", null);
    }

    public Cursor getMarked() {
        return db.rawQuery("SELECT " + LIST_COLUMNS + " FROM versiculos WHERE mark != 0 ORDER BY _id", null);
    }

    public Cursor getNotes() {
        // Notes add bis, notas and date after the shared list columns, and are ordered by that
        // date string rather than by position in the book.
        return db.rawQuery("SELECT " + LIST_COLUMNS + ", bis, notas, date FROM versiculos"
                + " WHERE notas IS NOT NULL ORDER BY date DESC", null);
    }

    public Cursor getBooks(int first, int last) {
        // BETWEEN includes both ends, so getBooks(1, 5) returns books 1 to 5 when they exist.
        return db.rawQuery("SELECT _id, nombre FROM libros WHERE _id BETWEEN ? AND ? ORDER BY _id",
                new String[]{String.valueOf(first), String.valueOf(last)});
    }

    /** A random verse: number, book id, chapter, book name and text, in that order. */
    public ArrayList<String> getVerse() {
        ArrayList<String> verse = new ArrayList<>();
        // ABS(RANDOM()) % MAX(_id) is 0 to MAX - 1, so adding 1 gives an id from 1 to MAX; for
        // example, MAX 100 and a random value of -257 give 57 + 1 = 58.
        try (Cursor c = db.rawQuery("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto, v._id"
                + " FROM versiculos v JOIN libros l ON l._id = v.libro"
                + " WHERE v._id = 1 + ABS(RANDOM()) % (SELECT MAX(_id) FROM versiculos)", null)) {
            // Without a row at that id the loop never runs, and the empty list is what callers
            // check.
            if (c.moveToFirst()) {
                // Six columns are copied as strings in select order, the last being the verse _id.
                for (int i = 0; i < c.getColumnCount(); i++) verse.add(c.getString(i));
            }
        }
        return verse;
    }

    /**
     * Opens bible.db at schema version 1 and builds it from the bundled script the first time the
     * file is created.
     */
    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder statement = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("bible.sql"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only lines beginning with "--" are skipped as comments; a comment after code
                    // on the same line stays in the statement.
                    if (line.startsWith("--")) continue;
                    statement.append(line).append('\n');
                    // A statement ends at a line ending with ";", so one statement may span
                    // several lines but two statements must not share a line.
                    if (line.endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
                // Runs a final statement that has no closing ";" so trailing SQL is not dropped.
                if (statement.toString().trim().length() > 0) db.execSQL(statement.toString());
            } catch (IOException e) {
                // A missing script is turned into an unchecked exception because onCreate cannot
                // throw IOException.
                throw new IllegalStateException("bible.sql is missing from the assets", e);
            }
        }

        /**
         * Version 1 is the only schema, so upgrades never run anything.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
