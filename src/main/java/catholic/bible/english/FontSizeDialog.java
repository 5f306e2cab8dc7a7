/*
 * Offers the sizes in the font_sizes array. The picked size is stored in the private preferences,
 * where getFontSize reads it, and the current screen is replaced by the same chapter at startVerse
 * so the new size applies at once.
 */
package catholic.bible.english;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Picks the reading font size, stores it as "fontSize" and reopens the chapter with it. */
public class FontSizeDialog {
    private final Activity activity;

    public FontSizeDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog show(int startVerse, int bookId, int chapter, int chapQuant, String bookName,
                            int daily) {
        final String[] sizes = activity.getResources().getStringArray(R.array.font_sizes);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.text_size)
                .setItems(sizes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.INSTANCE.getPreferences(activity).edit()
                                .putInt("fontSize", Integer.parseInt(sizes[which])).apply();
                        // Finishing first keeps the old screen off the back stack; the new one
                        // still starts, because finish only schedules the close.
                        activity.finish();
                        AppHelper.INSTANCE.openChapter(activity, bookName, chapter, bookId, startVerse, chapQuant,
                                daily);
                    }
                })
                .show();
    }
}
