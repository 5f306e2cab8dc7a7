/*
 * Drives the home screen HoneycombBrothers through Screens.start with a "Ref" extra naming where
 * it was launched from. The tests cover the book grid tabs and swipes, the preferences the screen
 * keeps, menu and toolbar navigation, the rate prompt, night mode, the exit dialog, run counting
 * and the daily alarm. Screen state persists through AppHelper.INSTANCE preferences, so several
 * tests seed keys before starting the screen and read them back after. Static state,
 * BibleApplication.openCount and the default night mode, is put back at the end of the tests that
 * change it, because it outlives one test.
 */
package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static HoneycombBrothers home(String ref) {
        return Screens.start(HoneycombBrothers.class, new Intent().putExtra("Ref", ref));
    }

    /**
     * Idles first, because the grid's adapter is only filled after pending work has run.
     */
    private static int books(HoneycombBrothers home) {
        Screens.idle();
        return ((GridView) home.findViewById(R.id.librosList)).getAdapter().getCount();
    }

    @Test
    public void tabsShowTheirBooksAndTheChoiceIsKept() {
        HoneycombBrothers home = home("Splash");
        assertEquals(73, books(home));
        home.findViewById(R.id.oldBooks).performClick();
        assertEquals(46, books(home));
        home.findViewById(R.id.newBooks).performClick();
        assertEquals(27, books(home));
        assertEquals("newBooks", AppHelper.INSTANCE.getPreferences(app).getString("lastTab", null));
        // A new home screen, started without "Splash", still opens on the New Testament tab stored
        // in "lastTab".
        assertEquals(27, books(home("nulo")));
    }

    @Test
    public void swipesCycleTheTabs() {
        HoneycombBrothers home = home("Splash");
        // The grid's touch listener is the SwipeListener, so the test calls its callbacks directly
        // instead of faking gestures.
        SwipeListener swipe = (SwipeListener) shadowOf((View) home.findViewById(R.id.librosList)).getOnTouchListener();
        // Next goes all, then old, then new, then wraps to all. Previous from all wraps back to
        // new.
        swipe.onSwipeNext();
        assertEquals(46, books(home));
        swipe.onSwipeNext();
        assertEquals(27, books(home));
        swipe.onSwipeNext();
        assertEquals(73, books(home));
        swipe.onSwipePrevious();
        assertEquals(27, books(home));
    }

    @Test
    public void lastBookIsSelectedInItsTab() {
        // Book 48 in the New Testament tab, whose first book is 47, sits at grid position 48 - 47
        // = 1.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("lastBook", 48).putString("lastTab", "newBooks").apply();
        HoneycombBrothers home = home("Splash");
        GridView grid = home.findViewById(R.id.librosList);
        Screens.idle();
        // Moves the main looper's clock on 300 ms, so posted work that waits on time runs before
        // the checked item is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(1, grid.getCheckedItemPosition());
        AppHelper.INSTANCE.getPreferences(app).edit().putString("lastTab", "oldBooks").apply();
        GridView old = home("Splash").findViewById(R.id.librosList);
        Screens.idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Book 48 is not in the Old Testament tab, so no item is checked there.
        assertEquals(GridView.INVALID_POSITION, old.getCheckedItemPosition());
    }

    @Test
    public void tappingABookOpensItsLastReadChapter() {
        // The saved chapter is kept per book under "last" plus the book name, here "7" for Exodus.
        AppHelper.INSTANCE.getPreferences(app).edit().putString("lastExodus", "7").apply();
        HoneycombBrothers home = home("Splash");
        GridView grid = home.findViewById(R.id.librosList);
        Screens.idle();
        View exodus = grid.getChildAt(1);
        // Grid position 1 in the all-books tab is Exodus, book 2, whose 40 chapters go out as
        // "ChapQuant".
        grid.performItemClick(exodus, 1, grid.getItemIdAtPosition(1));
        Intent chapter = Screens.next(home);
        assertEquals(WickedInfant.class.getName(), chapter.getComponent().getClassName());
        assertEquals(2, chapter.getIntExtra("Book", 0));
        assertEquals(7, chapter.getIntExtra("Chap", 0));
        assertEquals(40, chapter.getIntExtra("ChapQuant", 0));
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("lastBook", 0));
        android.widget.ListView verses = Screens.start(WickedInfant.class, chapter).findViewById(android.R.id.list);
        // Verse 1 is at adapter position 1, not 0, in the chapter list.
        assertEquals("Placeholder text of Exodus 7:1.", ((TextView) verses.getAdapter().getView(1, null, verses)
                .findViewById(R.id.ver_texto)).getText().toString());
    }

    @Test
    public void menuItemsStartTheirScreens() {
        HoneycombBrothers home = home("Splash");
        // The two arrays pair by index: each menu item must start the screen at the same position.
        int[] items = {R.id.menu_fav, R.id.menu_high, R.id.menu_notes, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {BrotherSyrians.class, StavesRemainder.class, NotesActivity.class,
                SettingsActivity.class, RemoveAdsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            // Screens.next gives the intents this screen started, one per call, in order.
            assertEquals(screens[i].getName(), Screens.next(home).getComponent().getClassName());
        }
        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals("http://localhost/more", Screens.next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=catholic.bible.english", Screens.next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_store);
        assertEquals("http://localhost/str/catholic.bible.english.html", Screens.next(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_share);
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = Screens.next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=catholic.bible.english"));
        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        Intent mail = Screens.next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void ratePromptComesSevenSecondsAfterStartOnceAndLeavesWithTheScreen() {
        org.robolectric.android.controller.ActivityController<HoneycombBrothers> controller =
                org.robolectric.Robolectric.buildActivity(HoneycombBrothers.class, new Intent()).setup();
        // Seven seconds of main-looper time after setup brings up the rate prompt.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Destroying the screen dismisses its prompt.
        controller.pause().stop().destroy();
        assertFalse(prompt.isShowing());
        home("nulo");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        // A second home screen, after seven more seconds, shows no new dialog: the latest is still
        // the first prompt.
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    @Test
    public void nightModeIsKept() {
        HoneycombBrothers home = home("Splash");
        shadowOf(home).clickMenuItem(R.id.menu_night);
        // The night menu item stores 2 under "modType" and switches the app-wide default night
        // mode.
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static, so it is reset to keep later tests in day mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Returns a button from the exit dialog, which back press shows as the latest dialog.
     */
    private static View exitButton(int id) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        return prompt.findViewById(id);
    }

    @Test
    public void backAsksBeforeClosing() {
        HoneycombBrothers home = home("Splash");
        home.onBackPressed();
        // "No" keeps the screen open. "More" opens the more-apps link and closes the screen. "Yes"
        // closes it without leaving the exit flag set.
        exitButton(R.id.no).performClick();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exitButton(R.id.more).performClick();
        assertEquals("http://localhost/more", Screens.next(home).getDataString());
        assertTrue(home.isFinishing());

        HoneycombBrothers again = home("Splash");
        again.onBackPressed();
        exitButton(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        assertFalse(AppHelper.INSTANCE.isExitRequested(app));
    }

    @Test
    public void exitAfterReadingWaitsForTheExitAdThenCloses() {
        // An open count of 2 puts the exit on the interstitial path. It is static, so it is set
        // back to 0 for other tests.
        BibleApplication.openCount = 2;
        HoneycombBrothers home = home("Splash");
        home.onBackPressed();
        exitButton(R.id.yes).performClick();
        Screens.idle();
        // no fill: the app closes as it does without an interstitial
        assertTrue(home.isFinishing());
        // The "exits" counter is back at 0 after this exit.
        assertEquals(0, AppHelper.INSTANCE.getPreferences(app).getInt("exits", -1));
        BibleApplication.openCount = 0;
    }

    @Test
    public void toolbarActionsOpenTheirScreenOnce() {
        // "ExtraData" values pair by index with the screen each one must start.
        String[] data = {"Favorites", "Notes", "Random", "Settings"};
        Class<?>[] screens = {BrotherSyrians.class, NotesActivity.class, GoshenWithin.class, SettingsActivity.class};
        for (int i = 0; i < data.length; i++) {
            AppHelper.INSTANCE.getPreferences(app).edit().putString("ExtraData", data[i]).apply();
            HoneycombBrothers home = home("nulo");
            assertEquals(screens[i].getName(), Screens.next(home).getComponent().getClassName());
            // The value is emptied after use, so a shortcut acts only once.
            assertEquals("", AppHelper.INSTANCE.getPreferences(app).getString("ExtraData", null));
        }
        // The receiver runs with an empty intent before the "Daily" shortcut, and that shortcut's
        // started intent carries a verse text.
        new UntilPharaoh().onReceive(app, new Intent());
        AppHelper.INSTANCE.getPreferences(app).edit().putString("ExtraData", "Daily").apply();
        Intent daily = Screens.next(home("nulo"));
        assertEquals("daily", daily.getStringExtra("from"));
        assertTrue(daily.getStringExtra("v_text").startsWith("Placeholder text of "));

        AppHelper.INSTANCE.getPreferences(app).edit().putString("ExtraData", "Unknown").apply();
        // An unknown "ExtraData" value starts nothing.
        assertNull(Screens.next(home("nulo")));
    }

    @Test
    public void launchesCountRunsAndScheduleTheDailyVerseOnce() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A launch with "Ref" set to "nulo" neither counts a run nor schedules the alarm.
        home("nulo");
        assertEquals(0, AppHelper.INSTANCE.getPreferences(app).getInt("numRun", 0));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        home("Splash");
        home("IntroActivity");
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("numRun", 0));
        // Two counted launches leave one daily repeating alarm, and the "isAlarm" flag of 1
        // records that one is scheduled.
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("isAlarm", 0));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getScheduledAlarms().get(0).interval);
    }
}
