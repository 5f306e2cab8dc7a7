/*
 * Shows a dialog of chapter numbers for one book. Picking one stores it under "last" plus the book
 * name in the private preferences and opens the chapter screen through AppHelper at its start.
 */
package catholic.bible.english;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Lists the chapters of a book; a pick opens that chapter and keeps it as the book's last read. */
public class ChapterDialog {
    private final Activity activity;

    public ChapterDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog show(int bookId, int chapQuant, String bookName) {
        // The labels run from "1" to chapQuant; 0 gives an empty list, and a negative count throws
        // NegativeArraySizeException.
        String[] chapters = new String[chapQuant];
        for (int i = 0; i < chapQuant; i++) chapters[i] = String.valueOf(i + 1);
        return new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is zero-based, so the first item stores "1"; for the book name
                        // "Genesis" the key is "lastGenesis".
                        AppHelper.INSTANCE.getPreferences(activity).edit()
                                .putString("last" + bookName, String.valueOf(which + 1)).apply();
                        AppHelper.INSTANCE.openChapter(activity, bookName, which + 1, bookId, 0, chapQuant, 0);
                    }
                })
                .show();
    }
}
