/*
 * Robolectric tests of the three verse lists. Each test seeds a VerseDatabase from
 * Screens.database, then starts the screen through Screens.start so that its loader has finished.
 * Rows are then read by position with AppHelper.getViewByPosition. Position 1 is the first data
 * row because the list carries one header, and Screens.rows subtracts that header from the count.
 * Context menu actions are sent by passing a Screens.rowItem to onContextItemSelected, and
 * Screens.idle must follow so the list reloads before the assertions. Intents the screens start
 * are read back with Screens.next, and each seeding test closes its database at the end.
 */
package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favorites (BrotherSyrians), Highlighted (StavesRemainder) and Notes (NotesActivity). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Application context, used only to resolve the color resources that row backgrounds are
     * compared against.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.versiculosList);
    }

    /**
     * Reads the text of a child TextView inside the row at a list position. The position counts
     * the header, so 1 is the first verse.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) AppHelper.INSTANCE.getViewByPosition(position, list).findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly; it stops at the first match, and substrings never count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void favoritesListTheirVersesAndOpenThem() {
        VerseDatabase data = Screens.database();
        // One favorite yields one row, shown as Genesis chapter 4; the verse number is read back
        // from the row rather than fixed here.
        data.toggleFavorite(String.valueOf(60));
        BrotherSyrians favorites = Screens.start(BrotherSyrians.class, new Intent());
        ListView list = list(favorites);
        assertEquals(1, Screens.rows(list));
        assertEquals("Genesis", text(list, 1, R.id.ver_book));
        assertEquals("4:", text(list, 1, R.id.ver_chap));
        // Tapping the row starts WickedInfant with book, chapter, verse and chapter count as
        // extras, and Ver must equal the number shown in the row.
        AppHelper.INSTANCE.getViewByPosition(1, list).performClick();
        Intent open = Screens.next(favorites);
        assertEquals(WickedInfant.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("Book", 0));
        assertEquals(4, open.getIntExtra("Chap", 0));
        assertEquals(Integer.parseInt(text(list, 1, R.id.ver_num)), open.getIntExtra("Ver", 0));
        assertEquals(50, open.getIntExtra("ChapQuant", 0));

        // Choosing fav on a favorite removes it; after the reload the list is empty and the
        // empty-state text takes its place.
        favorites.onContextItemSelected(Screens.rowItem(R.id.fav, list, 1));
        Screens.idle();
        assertEquals(0, Screens.rows(list));
        assertTrue(shows(favorites, "No favorites yet"));
        data.close();
    }

    @Test
    public void favoritesMarkAndClearWithTheSheet() {
        VerseDatabase data = Screens.database();
        data.toggleFavorite("61");
        BrotherSyrians favorites = Screens.start(BrotherSyrians.class, new Intent());
        ListView list = list(favorites);
        // mark opens a color sheet, and clicking its brown swatch paints the row with the
        // cpeopleArrival color.
        favorites.onContextItemSelected(Screens.rowItem(R.id.mark, list, 1));
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.brown).performClick();
        Screens.idle();
        int brown = app.getResources().getColor(R.color.cpeopleArrival);
        assertEquals(brown, ((ColorDrawable) AppHelper.INSTANCE.getViewByPosition(1, list).getBackground()).getColor());
        // Marking an already marked row clears it without a sheet: no dialog is clicked, yet the
        // row turns back to colorWhite.
        favorites.onContextItemSelected(Screens.rowItem(R.id.mark, list, 1));
        Screens.idle();
        assertEquals(app.getResources().getColor(R.color.colorWhite),
                ((ColorDrawable) AppHelper.INSTANCE.getViewByPosition(1, list).getBackground()).getColor());
        data.close();
    }

    @Test
    public void highlightedListsMarkedVersesUntilCleared() {
        VerseDatabase data = Screens.database();
        data.setMark("70", app.getResources().getColor(R.color.rmilitaryBenjamin));
        StavesRemainder highlighted = Screens.start(StavesRemainder.class, new Intent());
        ListView list = list(highlighted);
        assertEquals(1, Screens.rows(list));
        // A highlighted row puts a full block character and a space in front of the book name.
        assertEquals("\u2588 Genesis", text(list, 1, R.id.ver_book));
        AppHelper.INSTANCE.getViewByPosition(1, list).performClick();
        Intent open = Screens.next(highlighted);
        assertEquals("Genesis", open.getStringExtra("BookName"));
        assertEquals(50, open.getIntExtra("ChapQuant", 0));

        // On this screen mark clears the highlight, which drops the verse from the list.
        highlighted.onContextItemSelected(Screens.rowItem(R.id.mark, list, 1));
        Screens.idle();
        assertEquals(0, Screens.rows(list));
        assertTrue(shows(highlighted, "No highlighted verses yet"));
        data.close();
    }

    @Test
    public void notesListTheirTextAndDate() {
        VerseDatabase data = Screens.database();
        data.setNote(80, "A note");
        NotesActivity notes = Screens.start(NotesActivity.class, new Intent());
        ListView list = list(notes);
        assertEquals(1, Screens.rows(list));
        assertEquals("A note", text(list, 1, R.id.ver_nota));
        // Only checks that a date is shown, not its format.
        assertFalse(text(list, 1, R.id.note_date).isEmpty());

        notes.onContextItemSelected(Screens.rowItem(R.id.share, list, 1));
        // The share action starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = Screens.next(notes).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A verse from the Catholic Bible", share.getStringExtra(Intent.EXTRA_SUBJECT));

        notes.onContextItemSelected(Screens.rowItem(R.id.mark, list, 1));
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.violet).performClick();
        Screens.idle();
        assertEquals(app.getResources().getColor(R.color.vzedekiahStrengthened),
                ((ColorDrawable) AppHelper.INSTANCE.getViewByPosition(1, list).getBackground()).getColor());
        data.close();
    }

    @Test
    public void emptyNotesSayso() {
        // Nothing is seeded here, so the list stays empty, yet it must still exist beside the
        // empty-state text.
        NotesActivity notes = Screens.start(NotesActivity.class, new Intent());
        assertEquals(0, Screens.rows(list(notes)));
        assertTrue(shows(notes, "No notes yet"));
        assertNotNull(notes.findViewById(R.id.versiculosList));
    }
}
