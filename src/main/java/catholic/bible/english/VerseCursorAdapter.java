/*
 * Adds nothing to SimpleCursorAdapter: each column name in from is bound to the view id at the
 * same index in to, so the two arrays must match in length and order.
 */
package catholic.bible.english;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** The lists' adapter: each column of the cursor is shown in the view of the same index. */
public class VerseCursorAdapter extends SimpleCursorAdapter {
    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
                              int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
