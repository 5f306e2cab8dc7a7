/*
 * Covers the launcher IntroActivity, the remove-ads screen and the chapter ads it controls. The
 * launcher is a six-slide ViewPager whose Allow buttons act by position: 1 handles location, 3 and
 * 4 open system screens and 5 stores never-ask. Each test starts a fresh intro. Intents the
 * screens start are read in order through Screens.next. After each test the static last location
 * is cleared and the billing test purchase is reset, since both outlive one test.
 */
package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The launcher with its intro slides, location, and the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forget() {
        BibleApplication.lastLocation = null;
        billing.Billing.setPurchasedForTest(app.getString(R.string.product_id), false);
    }

    /**
     * Pages to the slide and idles so the pager creates its fragment. It then finds the fragment
     * by its "slider-position" argument and fails if that page was never created.
     */
    private static PermissionPageFragment slide(IntroActivity intro, int position) {
        ((ViewPager) intro.findViewById(R.id.introPager)).setCurrentItem(position);
        Screens.idle();
        for (Fragment fragment : intro.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("slider-position") == position) return (PermissionPageFragment) fragment;
        }
        throw new AssertionError("no slide " + position);
    }

    @Test
    public void firstRunShowsTheSlidesThenTheHomeAndLaterRunsGoStraightHome() {
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent());
        assertEquals(6, ((ViewPager) intro.findViewById(R.id.introPager)).getAdapter().getCount());
        assertFalse(intro.isFinishing());
        // Six taps on Next move past the last of the six slides.
        for (int i = 0; i < 6; i++) intro.findViewById(R.id.introNext).performClick();
        Intent home = Screens.next(intro);
        while (home.getComponent() == null) home = Screens.next(intro);
        assertEquals(HoneycombBrothers.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        Screens.start(HoneycombBrothers.class, home);
        // Starting the home screen with "Ref" "IntroActivity" counts the first run.
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("numRun", 0));

        IntroActivity again = Screens.start(IntroActivity.class, new Intent());
        // On a later run the launcher finishes at once and opens the home screen with "Ref"
        // "Splash".
        assertTrue(again.isFinishing());
        assertEquals("Splash", Screens.next(again).getStringExtra("Ref"));
    }

    @Test
    public void neverAskIsStoredAfterConfirmation() {
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent());
        slide(intro, 5).getView().findViewById(R.id.allowButton).performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        // The never-ask choice takes effect only after the confirm dialog's positive button.
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(AppHelper.INSTANCE.getPreferences(app).getBoolean("neverPermissions", false));
        // Once "neverPermissions" is stored, the launcher skips its slides.
        assertTrue(Screens.start(IntroActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void locationSlideRecordsTheLocationOnceGranted() {
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent());
        PermissionPageFragment location = slide(intro, 1);
        View allow = location.getView().findViewById(R.id.allowButton);
        allow.performClick();
        // A denial answers with a toast and records no location.
        location.onPermissionsDenied(25, Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertEquals(null, BibleApplication.lastLocation);

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.9);
        here.setLongitude(12.45);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // With a network last-known location set and the permission granted, the second tap
        // records that location.
        shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        allow.performClick();
        assertEquals(41.9, BibleApplication.lastLocation.getLatitude(), 0.001);
    }

    @Test
    public void overlayAndAutostartSlidesOpenTheSystemScreens() {
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent());
        // Drains the intents the slides started while paging, so the next one read is the overlay
        // request.
        while (Screens.next(intro) != null) { /* the slides' own requests while paging */ }
        slide(intro, 3).getView().findViewById(R.id.allowButton).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Screens.next(intro).getAction());

        // Only the third autostart intent is made resolvable, and the slide starts exactly that
        // component.
        ComponentName vendor = AppHelper.INSTANCE.autostartIntents.get(2).getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vendor);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(vendor, new android.content.IntentFilter());
        slide(intro, 4).getView().findViewById(R.id.allowButton).performClick();
        assertEquals(vendor, Screens.next(intro).getComponent());
    }

    @Test
    public void buyingAnswersUnpaid() {
        // The unpaid case: the buy button answers with the not-paid text and no purchase is
        // stored.
        RemoveAdsActivity shop = Screens.start(RemoveAdsActivity.class, new Intent());
        shop.findViewById(R.id.buyButton).performClick();
        assertEquals("Not paid: the ads stay.",
                ((android.widget.TextView) shop.findViewById(R.id.purchaseStatus)).getText().toString());
        assertFalse(AppHelper.INSTANCE.getPreferences(app).getBoolean("isPurchased", false));
    }

    @Test
    public void aPurchaseRemovesTheChapterAds() {
        // With the product marked purchased, the buy button stores "isPurchased", and a chapter
        // screen then hides its footer and banner ad.
        billing.Billing.setPurchasedForTest(app.getString(R.string.product_id), true);
        Screens.start(RemoveAdsActivity.class, new Intent()).findViewById(R.id.buyButton).performClick();
        assertTrue(AppHelper.INSTANCE.getPreferences(app).getBoolean("isPurchased", false));
        WickedInfant chapter = Screens.start(WickedInfant.class, Screens.chapter(1, 1, "Genesis", 50));
        assertEquals(View.GONE, chapter.findViewById(R.id.footer).getVisibility());
        assertEquals(View.GONE, chapter.findViewById(R.id.iframe_banner).getVisibility());
    }
}
