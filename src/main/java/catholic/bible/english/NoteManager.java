/*
 * Shows an editable dialog for one verse's note and writes the result through VerseDatabase. Each
 * dialog opens its own database connection and keeps it until the dialog is dismissed. Saving then
 * restarts loader 112 on the hosting activity, if it implements the loader callbacks.
 */
package catholic.bible.english;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

/**
 * Edits the note of a verse. The note is stored with its date; an empty note removes it. The
 * screen's list (loader 112) is loaded again so that it shows the change.
 */
public class NoteManager {
    private final AppCompatActivity activity;

    public NoteManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public AlertDialog openNote(int verseId) {
        // The connection lives as long as the dialog: it is used when the dialog is built and
        // again when Save is clicked, and it is closed only in the dismiss listener.
        final VerseDatabase database = new VerseDatabase(activity);
        database.open();
        final EditText input = new EditText(activity);
        input.setHint(R.string.note_hint);
        // Prefills the current note; a verse without a note reads back null, which leaves the
        // field empty so the hint shows.
        input.setText(database.getNoteById(verseId));
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.note)
                .setView(input)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace-only text reaches setNote unchanged, and setNote stores it as
                        // no note, so clearing the field removes the note.
                        database.setNote(verseId, input.getText().toString());
                        // Activities without loader callbacks still save, but their list is not
                        // refreshed. The cast assumes the callbacks are for a Cursor loader.
                        if (activity instanceof LoaderManager.LoaderCallbacks) {
                            LoaderManager.getInstance(activity).restartLoader(112, null,
                                    (LoaderManager.LoaderCallbacks<Cursor>) activity);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // The dismiss listener also runs after Save and after Cancel, because both
                    // buttons dismiss the dialog, so the database is closed exactly once on every
                    // exit.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        database.close();
                    }
                })
                .show();
    }
}
