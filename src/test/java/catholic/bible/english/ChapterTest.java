/*
 * Robolectric tests that drive the WickedInfant chapter screen end to end. Each test starts it
 * through Screens with book, chapter, book name and chapter-count extras, then checks list rows,
 * preferences, dialogs, the clipboard, started intents and notifications. The bundled data holds
 * placeholder verses: Genesis 1 has 20 verses, and list position n shows verse n. Marks,
 * favourites and notes written through VerseDatabase in a test are read back by the screen in the
 * same test.
 */
package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

    /**
     * Preferences, the clipboard and system services are all read from this application object.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noFill() {
        // Ad fill is a static switch, so resetting it after each test keeps the filled-ad case
        // from leaking into later tests.
        AdRequest.setTestFill(false);
    }

    /**
     * The chapter count is passed in by the caller, as the screen expects, not read from the
     * database.
     */
    private WickedInfant open(int book, int chapter, String name, int chapters) {
        return Screens.start(WickedInfant.class, Screens.chapter(book, chapter, name, chapters));
    }

    private static ListView list(WickedInfant chapter) {
        return chapter.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAChapterWithItsVerses() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        ListView list = list(chapter);
        // 20 is the verse count of the placeholder Genesis 1; the search test uses it again as the
        // unfiltered size.
        assertEquals(20, Screens.rows(list));
        // Verse 1 shows the chapter heading and verse 3 a commentary, while verse 2 has no
        // commentary, so its view is GONE.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Placeholder text of Genesis 1:1.", text(first, R.id.ver_texto));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ver_head).getVisibility());
        assertEquals("Placeholder heading of Genesis 1", text(first, R.id.ver_head));
        assertTrue(text(list.getAdapter().getView(3, null, list), R.id.ver_com).startsWith("Placeholder commentary"));
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.ver_com).getVisibility());
    }

    @Test
    public void markValuesPaintTheRows() {
        VerseDatabase data = Screens.database();
        int orange = app.getResources().getColor(R.color.sadheringComparison);
        // Verse ids 1 and 2 are Genesis 1:1 and 1:2, so the first three rows show mark 1, an
        // explicit colour, and no mark.
        data.setMark("1", 1);
        data.setMark("2", orange);
        ListView list = list(open(1, 1, "Genesis", 50));
        // A stored mark of 1 is shown as colorMark, any other stored colour is shown as itself,
        // and an unmarked row is white.
        int[] expected = {app.getResources().getColor(R.color.colorMark), orange,
                app.getResources().getColor(R.color.colorWhite)};
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], ((ColorDrawable) list.getAdapter().getView(i + 1, null, list).getBackground()).getColor());
        data.close();
    }

    @Test
    public void theSecondChapterOpenedOffersTheHomeScreenShortcut() {
        // Resetting the open counter makes this test's first and second opens the ones that count.
        BibleApplication.openCount = 0;
        open(1, 1, "Genesis", 50);
        assertEquals(0, AppHelper.INSTANCE.getPreferences(app).getInt("ShorcutInstalled", 0));
        open(1, 2, "Genesis", 50);
        // The shortcut flag is set only on the second open; its preference key is spelled as the
        // screen stores it.
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("ShorcutInstalled", 0));
        android.content.pm.ShortcutManager shortcuts = app.getSystemService(android.content.pm.ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void nextAndPreviousCrossBookEndsAndStopAtTheBibleEnds() {
        Screens.database().close(); // as the home screen's books were loaded before
        // Chapter 50 is the last of Genesis, so next must move to the first chapter of book 2 with
        // Exodus's own count of 40.
        WickedInfant genesisEnd = open(1, 50, "Genesis", 50);
        genesisEnd.findViewById(R.id.next).performClick();
        Intent exodus = Screens.next(genesisEnd);
        assertEquals(2, exodus.getIntExtra("Book", 0));
        assertEquals(1, exodus.getIntExtra("Chap", 0));
        assertEquals(40, exodus.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", exodus.getStringExtra("BookName"));

        WickedInfant exodusStart = Screens.start(WickedInfant.class, exodus);
        exodusStart.findViewById(R.id.prev).performClick();
        Intent back = Screens.next(exodusStart);
        assertEquals(1, back.getIntExtra("Book", 0));
        assertEquals(50, back.getIntExtra("Chap", 0));
        // Going back across a book boundary also records the chapter opened under the earlier
        // book's "last" key.
        assertEquals("50", AppHelper.INSTANCE.getPreferences(app).getString("lastGenesis", null));

        // A swipe-next hook on the list's touch listener must act like the next button.
        WickedInfant middle = open(1, 7, "Genesis", 50);
        ((SwipeListener) shadowOf(list(middle)).getOnTouchListener()).onSwipeNext();
        assertEquals(8, Screens.next(middle).getIntExtra("Chap", 0));

        WickedInfant first = open(1, 1, "Genesis", 50);
        first.findViewById(R.id.prev).performClick();
        // Previous on Genesis 1 and next on the last chapter of book 73 start nothing, so the
        // Bible's two ends are bounds.
        assertNull(Screens.next(first));
        WickedInfant last = open(73, 22, "Revelation", 22);
        last.findViewById(R.id.next).performClick();
        assertNull(Screens.next(last));
    }

    @Test
    public void chapterPickerOpensTheChosenChapter() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        shadowOf(chapter).clickMenuItem(R.id.chapters);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker lists one item per chapter, 50 for Genesis, and item positions are
        // zero-based, so position 2 opens chapter 3.
        assertEquals(50, picker.getListView().getAdapter().getCount());
        shadowOf(picker.getListView()).performItemClick(2);
        Intent third = Screens.next(chapter);
        assertEquals(3, third.getIntExtra("Chap", 0));
        assertEquals("3", AppHelper.INSTANCE.getPreferences(app).getString("lastGenesis", null));
    }

    @Test
    public void fontSizeIsKeptAndTheChapterReopens() {
        WickedInfant chapter = open(1, 2, "Genesis", 50);
        chapter.findViewById(R.id.text).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Font size choice 3 stores 20, and the screen finishes and restarts itself on the same
        // chapter to apply it.
        shadowOf(sizes.getListView()).performItemClick(3);
        assertEquals(20, AppHelper.INSTANCE.getPreferences(app).getInt("fontSize", 0));
        Intent reopened = Screens.next(chapter);
        assertEquals(2, reopened.getIntExtra("Chap", 0));
        assertTrue(chapter.isFinishing());
        ListView list = list(Screens.start(WickedInfant.class, reopened));
        TextView verse = list.getAdapter().getView(1, null, list).findViewById(R.id.ver_texto);
        // The size is in sp, so the rendered pixel size is 20 times scaledDensity, within 0.1.
        assertEquals(20f * app.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.1f);
    }

    @Test
    public void togglesAreKept() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        chapter.findViewById(R.id.numbers).performClick();
        chapter.findViewById(R.id.comments).performClick();
        assertFalse(AppHelper.INSTANCE.getPreferences(app).getBoolean("showNumbers", true));
        assertFalse(AppHelper.INSTANCE.getPreferences(app).getBoolean("showComments", true));
        WickedInfant hidden = open(1, 1, "Genesis", 50);
        ListView list = list(hidden);
        // Hidden numbers become INVISIBLE, which keeps their space, while hidden commentaries
        // become GONE.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.ver_numero).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.ver_com).getVisibility());
        // Copy still works with numbers and comments hidden, and its text starts with the prefix
        // and reference shown here.
        hidden.onContextItemSelected(Screens.rowItem(R.id.copy, list, 2));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("\u271D Genesis 1:2\n"));
    }

    @Test
    @Config(shadows = SpeechEngine.class)
    public void readsTheChapterAndOneVerseAloud() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is ready only after onInit reports success, so it is called by hand before
        // the sound button is pressed.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        chapter.findViewById(R.id.sound).performClick();
        // Reading a chapter speaks the title "Genesis 1" and every verse through the last, 1:20.
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Genesis 1"));
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Placeholder text of Genesis 1:20."));

        // Clearing the spoken text makes the next check see only the one verse read from the
        // context menu.
        shadowOf(tts).clearLastSpokenText();
        chapter.onContextItemSelected(Screens.rowItem(R.id.listen, list(chapter), 4));
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Placeholder text of Genesis 1:4."));
    }

    @Test
    public void searchFiltersFromTwoCharacters() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        ListView list = list(chapter);
        // Submitting text restarts the list loader; idle lets it finish before the rows are
        // counted.
        chapter.onQueryTextSubmit("1:12.");
        // "1:12." appears only in verse 12's placeholder text, so exactly one row remains.
        Screens.idle();
        assertEquals(1, Screens.rows(list));
        chapter.onQueryTextSubmit("nothing like this");
        Screens.idle();
        assertEquals(0, Screens.rows(list));
        // A single character is below the search minimum, so the full chapter of 20 returns.
        chapter.onQueryTextSubmit("x");
        Screens.idle();
        assertEquals(20, Screens.rows(list));
    }

    @Test
    public void verseMenuFavoritesMarksCopiesAndNotes() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        VerseDatabase data = Screens.database();
        ListView list = list(chapter);

        chapter.onContextItemSelected(Screens.rowItem(R.id.fav, list, 2));
        assertTrue(data.isFavorite("2"));

        // The mark item opens a colour sheet; choosing violet stores that resolved colour and
        // repaints the row at once.
        chapter.onContextItemSelected(Screens.rowItem(R.id.mark, list, 2));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.violet).performClick();
        Screens.idle();
        int violet = app.getResources().getColor(R.color.vzedekiahStrengthened);
        try (android.database.Cursor marked = data.getMarked()) {
            assertTrue(marked.moveToFirst());
            assertEquals(violet, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        }
        View row = AppHelper.INSTANCE.getViewByPosition(2, list);
        assertEquals(violet, ((ColorDrawable) row.getBackground()).getColor());
        // Choosing mark again on an already marked verse clears it rather than reopening the
        // sheet, so no marked rows remain.
        chapter.onContextItemSelected(Screens.rowItem(R.id.mark, list, 2));
        try (android.database.Cursor marked = data.getMarked()) {
            assertEquals(0, marked.getCount());
        }

        chapter.onContextItemSelected(Screens.rowItem(R.id.copy, list, 2));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Genesis 1:2"));

        chapter.onContextItemSelected(Screens.rowItem(R.id.note, list, 2));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(note.getWindow().getDecorView(), EditText.class).setText("My note");
        // Save goes through NoteManager's dialog, which writes the note by verse id; it is then
        // read back by book, chapter and verse.
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("My note", data.getNote(1, 1, 2));
        data.close();
    }

    @Test
    public void verseMenuSharesAsTextImageWhatsAppAndFacebook() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        ListView list = list(chapter);
        // Plain sharing wraps the text intent in a chooser, and the verse text is in EXTRA_TEXT.
        chapter.onContextItemSelected(Screens.rowItem(R.id.share, list, 5));
        Intent chooser = Screens.next(chapter);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Placeholder text of Genesis 1:5."));

        // With no com.whatsapp package installed nothing is started; after it is installed, the
        // intent targets that package.
        chapter.onContextItemSelected(Screens.rowItem(R.id.whats, list, 5));
        assertNull(Screens.next(chapter));
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.whatsapp"));
        chapter.onContextItemSelected(Screens.rowItem(R.id.whats, list, 5));
        assertEquals("com.whatsapp", Screens.next(chapter).getPackage());

        // Share as image opens GoshenWithin, carrying the verse number as "v_number".
        chapter.onContextItemSelected(Screens.rowItem(R.id.share_as_img, list, 5));
        Intent image = Screens.next(chapter);
        assertEquals(GoshenWithin.class.getName(), image.getComponent().getClassName());
        assertEquals(5, image.getIntExtra("v_number", 0));

        // The Facebook SDK share path needs the INTERNET permission and an initialised SDK before
        // it starts its own activity.
        shadowOf(chapter.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        if (!com.facebook.FacebookSdk.isInitialized()) com.facebook.FacebookSdk.sdkInitialize(app);
        chapter.onContextItemSelected(Screens.rowItem(R.id.face, list, 5));
        Screens.idle();
        assertEquals("com.facebook.FacebookActivity", Screens.next(chapter).getComponent().getClassName());
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void optionsMenuOpensTheOtherScreens() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        // items and screens are parallel arrays; each menu item must start the class at the same
        // index.
        int[] items = {R.id.favorites, R.id.highlighted, R.id.notes, R.id.menu_settings, R.id.menu_ads, R.id.init};
        Class<?>[] screens = {BrotherSyrians.class, StavesRemainder.class, NotesActivity.class,
                SettingsActivity.class, RemoveAdsActivity.class, HoneycombBrothers.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(chapter).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), Screens.next(chapter).getComponent().getClassName());
        }
    }

    @Test
    public void dailyEntryHighlightsItsVerseAndClearsTheNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An alarm intent with no extras is enough for the receiver to post daily notification
        // 3010.
        new UntilPharaoh().onReceive(app, new Intent());
        assertNotNull(shadowOf(notifications).getNotification(3010));
        // Opening the chapter with "Daily" and "Ver" clears that notification, paints verse 4 in
        // colorPrimary and records book 2 as "lastBook".
        WickedInfant chapter = Screens.start(WickedInfant.class,
                Screens.chapter(2, 3, "Exodus", 40).putExtra("Daily", 1).putExtra("Ver", 4));
        assertNull(shadowOf(notifications).getNotification(3010));
        ListView list = list(chapter);
        int primary = app.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, ((ColorDrawable) list.getAdapter().getView(4, null, list).getBackground()).getColor());
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("lastBook", 0));
    }

    @Test
    public void adChainEndsInTheWebBannerAfterSixAttempts() {
        WickedInfant chapter = open(1, 1, "Genesis", 50);
        // With no ad fill, the chain ends by showing the web banner, which loads the local banner
        // page.
        WebView banner = chapter.findViewById(R.id.iframe_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("http://localhost/a/catholic.bible.english.banner.html", shadowOf(banner).getLastLoadedUrl());

        // With test fill on, the first ad loads into adLayout as its only child and the web banner
        // stays hidden.
        AdRequest.setTestFill(true);
        WickedInfant filled = open(1, 1, "Genesis", 50);
        LinearLayout ads = filled.findViewById(R.id.adLayout);
        assertEquals(1, ads.getChildCount());
        assertEquals(View.GONE, ((View) filled.findViewById(R.id.iframe_banner)).getVisibility());
    }
}
