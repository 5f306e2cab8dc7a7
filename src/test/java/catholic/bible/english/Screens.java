/*
 * Helpers shared by the screen tests. start drives an activity through Robolectric's lifecycle,
 * then idle waits for the background loaders. rows and rowItem address list rows with the header
 * counted, and next reads the latest started activity intent. database opens a VerseDatabase that
 * the caller must close.
 */
package catholic.bible.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Test helper: starts screens as the app does and waits for their loaders. */
final class Screens {
    private Screens() {}

    /** Runs the main looper while loaders finish on their own threads. */
    static void idle() {
        // Ten rounds of draining the main looper with a 30 ms pause between them, about 300 ms in
        // all, so results that loader threads post late are still delivered; an interrupt is
        // re-flagged and the loop goes on.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and a visible window before the
        // loaders are awaited.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Intent chapter(int book, int chapter, String name, int chapters) {
        return new Intent(RuntimeEnvironment.getApplication(), WickedInfant.class)
                .putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", chapters).putExtra("BookName", name);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Rows of a list with one header. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet counts as zero rows; otherwise the header views are taken
        // off, so one verse plus one header gives 1.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount();
    }

    /** A context menu item of the row at a list position (the header counted), as Android hands it. */
    static MenuItem rowItem(int id, ListView list, int position) {
        View row = AppHelper.INSTANCE.getViewByPosition(position, list);
        // The same header-counted position goes into the menu info and into the adapter item id,
        // as a real long press on that row would report.
        AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        // The screens read the pressed row from getMenuInfo, so the plain RoboMenuItem is
        // subclassed to return it.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** The first view of a type in a view tree. */
    static <V extends View> V find(View root, Class<V> type) {
        // Pre-order search: the root itself is checked first, then the children left to right; the
        // result is null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static VerseDatabase database() {
        VerseDatabase database = new VerseDatabase(RuntimeEnvironment.getApplication());
        database.open();
        return database;
    }
}
