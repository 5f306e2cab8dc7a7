package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeListsAllBooks() {
        HoneycombBrothers home = Robolectric.buildActivity(HoneycombBrothers.class,
                new Intent().putExtra("Ref", "Splash")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.librosList);
        assertEquals(73, grid.getAdapter().getCount());
    }
}
