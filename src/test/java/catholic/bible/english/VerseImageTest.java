/*
 * Robolectric tests of the verse image screen GoshenWithin. verse() builds the extras of one
 * chosen verse, and Screens.start opens the screen with them or with none. Screens.next then reads
 * each activity the screen starts in response to clicks, back presses and the share buttons,
 * including the permission request that gates sharing.
 */
package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The verse image screen (GoshenWithin). */
@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Book id 50, chapter 3 and verse 16 feed both the chapter link and the saved image's file
     * name.
     */
    private static Intent verse() {
        return new Intent(RuntimeEnvironment.getApplication(), GoshenWithin.class)
                .putExtra("v_text", "Placeholder text of John 3:16.").putExtra("b_name", "John")
                .putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 50)
                .putExtra("ChapQuant", 21).putExtra("imgBg", 1).putExtra("ref", "Verses");
    }

    @Test
    public void showsTheVerseAndOpensItsChapter() {
        GoshenWithin image = Screens.start(GoshenWithin.class, verse());
        TextView title = image.findViewById(R.id.verseTitle);
        // The verse text is wrapped in double quotes, and the reference is built from b_name,
        // c_number and v_number.
        assertEquals("\"Placeholder text of John 3:16.\"", title.getText().toString());
        assertEquals("John 3:16", ((TextView) image.findViewById(R.id.verseNumber)).getText().toString());
        // Clicking the title opens that chapter at the verse, with Daily set to 1.
        title.performClick();
        Intent chapter = Screens.next(image);
        assertEquals(WickedInfant.class.getName(), chapter.getComponent().getClassName());
        assertEquals(50, chapter.getIntExtra("Book", 0));
        assertEquals(16, chapter.getIntExtra("Ver", 0));
        assertEquals(1, chapter.getIntExtra("Daily", 0));
    }

    @Test
    public void withoutExtrasShowsARandomVerse() {
        GoshenWithin image = Screens.start(GoshenWithin.class, new Intent());
        String title = ((TextView) image.findViewById(R.id.verseTitle)).getText().toString();
        // Without extras a random verse is drawn, so only the quoted prefix can be checked.
        assertTrue(title, title.startsWith("\"Placeholder text of "));
        image.findViewById(R.id.btn_reload).performClick();
        Intent reload = Screens.next(image);
        assertEquals(GoshenWithin.class.getName(), reload.getComponent().getClassName());
        // Reload restarts the screen with no extras, so a random verse is drawn again; back goes
        // to HoneycombBrothers.
        assertNull(reload.getExtras());
        image.onBackPressed();
        assertEquals(HoneycombBrothers.class.getName(), Screens.next(image).getComponent().getClassName());
    }

    @Test
    public void sharesTheImageToTheChosenApp() {
        GoshenWithin image = Screens.start(GoshenWithin.class, verse());
        image.findViewById(R.id.btn_share).performClick();
        // Without WRITE_EXTERNAL_STORAGE the first tap only requests it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.next(image).getAction());

        shadowOf(image.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.findViewById(R.id.btn_share).performClick();
        Intent chooser = Screens.next(image);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("catholic.bible.english.fileprovider", picture.getAuthority());
        // The JPEG is saved under files/images as the package name, an underscore, then book,
        // chapter and verse run together: 50, 3 and 16 give 50316.
        assertTrue(new java.io.File(app.getFilesDir(), "images/catholic.bible.english_50316.jpg").length() > 0);
        // The plain share names no target app.
        assertNull(share.getPackage());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the package in the shadow package manager lets btn_ig aim the share at it,
        // while btn_whats leaves the target unset here.
        shadowOf(app.getPackageManager()).installPackage(instagram);
        image.findViewById(R.id.btn_ig).performClick();
        Intent toInstagram = Screens.next(image).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", toInstagram.getPackage());
        image.findViewById(R.id.btn_whats).performClick();
        assertNull(((Intent) Screens.next(image).getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }
}
