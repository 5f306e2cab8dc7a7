/*
 * Shows one Bible verse as a shareable card over a chosen background, with an ad slot beneath it.
 * The verse comes from intent extras, then saved state, then the local verse database. Tapping the
 * verse opens its chapter, and the share buttons render the card to an image and send it. Ads
 * start in onCreate and fall back from one network to another through loadFacebookNative,
 * loadAdmobNative and loadAdmobBanner, counting failures in adAttempts. Once the count passes six,
 * the web banner takes over. onPause, onResume and onDestroy pause, resume and release whichever
 * ad views were created.
 */
package catholic.bible.english;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements the EasyPermissions callbacks so that the storage-permission dialog started from
 * afterClick comes back through onPermissionsGranted or onPermissionsDenied with request codes 12
 * to 15.
 */
public class GoshenWithin extends BaseActivity implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Both helpers are shared singletons, so every method here reads and writes the same analytics
     * and helper state.
     */
    private final Analytics tracker = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    /**
     * Verse state filled once in onCreate and written back out in onSaveInstanceState and in the
     * reload intent. referrer is null or empty when nothing named a caller.
     */
    private String verseText, bookName, referrer;
    private int verseNumber, chapterNumber, bookId, chapterCount, backgroundId;
    /**
     * These layout choices and the text size start with defaults in onCreate and are replaced by
     * adsLayoutRunnable once the ad container has been measured.
     */
    private int admobNativeLayoutRes, facebookNativeLayoutRes, verseTextSize;
    private RelativeLayout verseImageLayout;
    /**
     * Kept as a field so onPause and onDestroy can cancel it if it has not run yet.
     */
    private Runnable adsLayoutRunnable;
    private LinearLayout adContainer, facebookNativeView;
    private UnifiedNativeAdView admobNativeAdView;
    private NativeAdLayout facebookAdContainer;
    private AdView admobBannerView;
    private String shareFileName, referenceText;
    private Context appContext;

    /**
     * True only when neither extras nor saved state supplied the verse and it was read from the
     * database. Reload then sends no extras, so the new instance reads the database again.
     */
    private boolean fromEmptyState;

    /**
     * Counts ad load attempts across all networks. It starts at 1, and each loader checks it
     * against 6 before falling back to the web banner.
     */
    private int adAttempts = 1;
    private WebView webBannerView;
    private MediaView admobMediaView;
    private com.facebook.ads.MediaView facebookIconView, facebookMediaView;
    private NativeAd facebookNativeAd;
    private NativeAdListener facebookAdListener;

    /**
     * Routes the toolbar's up arrow through the same logic as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        GoshenWithin.this.onBackPressed();
        return true;
    }

    /**
     * Click handler for the views in the layout, dispatched by view id.
     */
    public void afterClick(View v) {
        switch (v.getId()) {
            case R.id.imgVerse:
            case R.id.bibleName:
                startActivity(new Intent(GoshenWithin.this, HoneycombBrothers.class));
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;

            case R.id.btn_share:
                // If storage permission is already held, sharing happens straight away with the
                // installed-app check on. Otherwise the request code, 12 to 15, carries the share
                // target to the permission callbacks.
                if (EasyPermissions.hasPermissions(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    shareImage(verseImageLayout, true, "all");
                else
                    EasyPermissions.requestPermissions(buildPermissionRationale(12, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

                break;

            case R.id.btn_face:
                if (EasyPermissions.hasPermissions(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    shareImage(verseImageLayout, true, "fb");
                else
                    EasyPermissions.requestPermissions(buildPermissionRationale(13, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

                break;

            case R.id.btn_whats:
                if (EasyPermissions.hasPermissions(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    shareImage(verseImageLayout, true, "wp");
                else
                    EasyPermissions.requestPermissions(buildPermissionRationale(14, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

                break;

            case R.id.btn_ig:
                if (EasyPermissions.hasPermissions(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    shareImage(verseImageLayout, true, "ig");
                else
                    EasyPermissions.requestPermissions(buildPermissionRationale(15, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

                break;

            // Restarts this screen on top of itself. CLEAR_TOP removes the current instance, and
            // finish makes sure it goes away.
            case R.id.btn_reload:
                Intent intent = new Intent(GoshenWithin.this, GoshenWithin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the current verse so the restart shows the same one. The background id is
                // read fresh from appHelper rather than taken from backgroundId, so a changed
                // background is picked up.
                if (!fromEmptyState) {
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseNumber);
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookId);
                    intent.putExtra("imgBg", appHelper.getBackgroundId(appContext));
                }
                startActivity(intent);
                GoshenWithin.this.finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Each denial is tracked, and then the share still goes ahead for the target tied to the
     * request code, with the installed-app check off.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        tracker.trackEvent(appContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;

            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;

            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;

            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    /**
     * Matches onPermissionsDenied case for case: the request code picks the share target, and
     * sharing runs with the installed-app check off.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        tracker.trackEvent(appContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;

            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;

            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;

            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    /**
     * With no referrer, the home screen is started in a new, cleared task so that back does not
     * leave the app. With a referrer, finishing alone returns to the caller.
     */
    @Override
    public void onBackPressed() {
        if (referrer == null || referrer.equals("")) {
            Intent intent = new Intent(GoshenWithin.this, HoneycombBrothers.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
        // Runs in both cases, so this screen never stays on the back stack.
        finish();
    }

    /**
     * Order matters here. The layout and views must exist before ads load or the verse is bound,
     * and adsLayoutRunnable is posted last so that it measures the container after layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be called before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        appContext = this;

        // Set a layout
        int layout;
        // API 21 and later gets one layout and older devices get another. Both must provide the
        // view ids looked up below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout = R.layout.entering_continuing;
        } else {
            layout = R.layout.cities_consecrated;
        }
        setContentView(layout);

        // Set action bar
        ActionBar actionBar = getSupportActionBar();
        appHelper.setupWindow(appContext, getWindow());

        // Get views
        verseImageLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);
        MessengerBehold verseTitle = findViewById(R.id.verseTitle);
        TextView verseNumberView = findViewById(R.id.verseNumber);
        TextView pkgName = findViewById(R.id.pkgName);

        pkgName.setText(appContext.getPackageName());

        // Set layout resources
        admobNativeLayoutRes = R.layout.vessels_nothing;
        // Defaults used until adsLayoutRunnable measures the container. An ad that loads before
        // the runnable runs inflates these.
        facebookNativeLayoutRes = R.layout.peaceful_hold;
        verseTextSize = 12;

        verseTextSize = 15;

        // Set action bar config
        if (actionBar != null)
            actionBar.hide();

        // Analytics track screen load
        if (tracker != null)
            tracker.trackScreen(this, "After");

        // Get preferences
        SharedPreferences sharedPrefs = appHelper
                .getPreferences(appContext);

        // A purchase or the noBanner flag turns off every ad path, including the web banner.
        boolean isPurchased = sharedPrefs.getBoolean("isPurchased", false);
        boolean noBanner = sharedPrefs.getBoolean("noBanner", false);

        // The strategy number picks the first network in the fallback chain. Any value not listed
        // leaves the ad area empty.
        if (appHelper.isNetworkAvailable(appContext) && !noBanner && !isPurchased) {
            switch (appHelper.getAdStrategy(GoshenWithin.this)) {
                case 0:
                    if (adContainer != null)
                        adContainer.removeAllViews();

                    loadFacebookNative();
                    break;

                case 1:
                    loadFacebookNative();
                    break;

                case 2:
                    loadAdmobNative();
                    break;

                case 3:
                    loadWebBanner();
                    break;
            }
        }

        // Get saved state
        Bundle extras = getIntent().getExtras();
        // Intent extras win over saved state. After a recreation the launching intent still
        // carries its extras, so the saved bundle is used only for intents that had none.
        if (extras != null) {
            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            chapterCount = extras.getInt("ChapQuant");
            backgroundId = extras.getInt("imgBg");
            referrer = extras.getString("ref");
            extras.getString("from");

        } else if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState and in the reload intent, so the
            // three sources stay interchangeable.
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");

        } else {
            // With no extras and no saved state, the verse comes from the local database.
            fromEmptyState = true;

            //Create database instance
            VerseDatabase store = new VerseDatabase(appContext);
            store.open();
            ArrayList<String> fromDb = store.getVerse();
            // The row is a list of strings: index 0 is the verse number, 1 the book id, 2 the
            // chapter number, 3 the book name and 4 the text. If the list is empty, the fields
            // keep their defaults.
            if (fromDb.size() > 0) {

                verseText = fromDb.get(4);
                bookName = fromDb.get(3);
                verseNumber = Integer.parseInt(fromDb.get(0));
                chapterNumber = Integer.parseInt(fromDb.get(2));

                bookId = Integer.parseInt(fromDb.get(1));
                // The chapter count is looked up separately by book id because the verse row does
                // not carry it.
                chapterCount = store.getChapterCount(bookId);

                backgroundId = appHelper.getBackgroundId(appContext);
            }

            // The store is closed on both the empty and the filled path.
            store.close();
        }

        // Builds the base file name for the shared image from the package, book, chapter and
        // verse. For book 1, chapter 12, verse 3 this gives package + "_1123".
        shareFileName = getPackageName() + "_" + bookId + chapterNumber
                + verseNumber;

        // Set verse image background - - - - - - - - - - - - - - - - - - - - - -
        verseImageLayout.setBackground(appHelper
                .getBackgroundDrawable(appContext, backgroundId));

        // Set verse text - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        Animation fadeIn = AnimationUtils.loadAnimation(GoshenWithin.this,
                R.anim.fade_in);
        verseImageLayout.startAnimation(fadeIn);

        // The verse is wrapped in quotes for display. The reference reads like "John 3:16" and is
        // also passed into saveImage when sharing.
        String title = "\"" + verseText + "\"";
        referenceText = bookName + " " + chapterNumber + ":" + verseNumber;

        // The text size is worked out from the base size and the quoted text, using the value of
        // verseTextSize at this point rather than the one the runnable sets later.
        int textSize = appHelper
                .computeTextSize(verseTextSize, title);

        verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        verseTitle.setText(title);
        verseNumberView.setText(referenceText);

        // Open the chapter when the verse is tapped - - - - - - - - - - - - - -
        verseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final argument 1 is passed through to openChapter unchanged. The verse
                // number listener below makes the same call, so both views open the same chapter.
                appHelper.openChapter(
                        appContext, bookName, chapterNumber,
                        bookId, verseNumber, chapterCount, 1);
            }
        });
        verseNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.openChapter(
                        appContext, bookName, chapterNumber,
                        bookId, verseNumber, chapterCount, 1);
            }
        });

        // Posted to the container's message queue so it runs after the first layout pass, when
        // getHeight returns the measured size instead of 0.
        adsLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The pixel height is converted to dp so the thresholds hold across screen
                // densities. For example, 480 px at density 3 is 160 dp, which falls in the second
                // band.
                int height = appHelper
                        .pxToDp(appContext, adContainer.getHeight());
                // Resize ad layouts depending on ad height
                if (height <= 150) {
                    // The bands do not overlap: up to 150 dp, above 150 up to 190, above 190 up to
                    // 200, and above 200. Each band picks matching native layouts for both
                    // networks plus a text size.
                    admobNativeLayoutRes = R.layout.entered_strength;
                    facebookNativeLayoutRes = R.layout.generation_shameful;

                    verseTextSize = 9;
                } else if (height > 150 && height <= 190) {
                    admobNativeLayoutRes = R.layout.vessels_nothing;
                    facebookNativeLayoutRes = R.layout.peaceful_hold;

                    verseTextSize = 12;
                } else if (height > 190 && height <= 200) {
                    admobNativeLayoutRes = R.layout.prophets_immediately;
                    facebookNativeLayoutRes = R.layout.gentiles_mizpah;

                    verseTextSize = 13;
                } else {
                    admobNativeLayoutRes = R.layout.vehemently_observing;
                    facebookNativeLayoutRes = R.layout.peoples_powerful;

                    verseTextSize = 17;
                }
            }
        };
        // Cancelled in onPause and onDestroy, so it only runs while the activity is live.
        adContainer.post(adsLayoutRunnable);
    }

    /**
     * Stores the same fields onCreate restores. backgroundId is saved as loaded, not re-read from
     * appHelper.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("ref", referrer);
    }

    /**
     * Releases each ad object that might have been created. Every field is null-checked because
     * only the networks actually tried set their views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (admobNativeAdView != null)
            admobNativeAdView.destroy();

        if (admobBannerView != null)
            admobBannerView.destroy();

        if (webBannerView != null)
            webBannerView.destroy();

        if (admobMediaView != null)
            admobMediaView.removeAllViews();

        if (adContainer != null)
            adContainer.removeCallbacks(adsLayoutRunnable);

        if (adContainer != null)
            adContainer.removeAllViews();

        // The Facebook ad is destroyed and unregistered, then its field is cleared so a late
        // callback sees null.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (facebookAdContainer != null) {
            facebookAdContainer.removeAllViews();
            facebookAdContainer = null;
        }

        if (facebookAdListener != null) {
            facebookAdListener = null;
        }

        if (facebookIconView != null)
            facebookIconView.destroy();

        if (facebookMediaView != null)
            facebookMediaView.destroy();

    }

    /**
     * Pauses the web banner only when a network is available, and the AdMob banner whenever it
     * exists. The pending layout runnable is also dropped.
     */
    @Override
    public void onPause() {
        if (appHelper.isNetworkAvailable(this) && webBannerView != null) {
            webBannerView.onPause();
        }
        if (admobBannerView != null)
            admobBannerView.pause();

        // The runnable is posted only once, in onCreate, so after a pause it does not run again.
        if (adContainer != null)
            adContainer.removeCallbacks(adsLayoutRunnable);

        super.onPause();
    }

    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied with the original request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Resumes the ad views before the superclass, mirroring onPause, with the same network check
     * for the web banner.
     */
    @Override
    public void onResume() {
        if (admobBannerView != null)
            admobBannerView.resume();

        if (appHelper.isNetworkAvailable(this) && webBannerView != null) {
            webBannerView.onResume();
        }
        super.onResume();
    }

    /**
     * Builds the permission dialog shown when storage permission is missing. The token is the
     * request code that comes back to the callbacks, 12 to 15 in afterClick.
     */
    private PermissionRequest buildPermissionRationale(int token, String permission) {
        PermissionRequest.Builder builder = new PermissionRequest.Builder(GoshenWithin.this, token, permission);
        builder.setRationale(appContext.getString(R.string.no_permission));
        builder.setPositiveButtonText(appContext.getString(R.string.exit_yes));
        builder.setNegativeButtonText(appContext.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);

        return builder.build();
    }

    /**
     * The only place adAttempts grows. It is called on each failure or skip that moves the
     * fallback chain forward.
     */
    private void incrementAdAttempts() {
        adAttempts += 1;
    }

    /**
     * Last resort in the ad chain. It shows an HTML banner from the app's server in a WebView and
     * only acts while a network is available and the layout has the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appHelper.isNetworkAvailable(GoshenWithin.this)) {
            webBannerView = findViewById(R.id.iframe_view);
            if (webBannerView != null) {
                webBannerView.setVisibility(View.VISIBLE);

                // Hardware layers from API 19 and software layers below it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    webBannerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webBannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webBannerView.getSettings();

                // Third-party cookies can only be set per WebView from API 21 onward.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webBannerView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                // Web and store links tapped in the banner are handed to appHelper.openUrl.
                // Returning true stops the WebView from loading them itself, and any other scheme
                // loads inside the WebView.
                webBannerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://")
                                || url.startsWith("https://") || url.startsWith("market://"))) {

                            appHelper.openUrl(appContext, url);
                            return true;
                        } else
                            return false;
                    }
                });

                // The URL is the server base, then "a/", then the package name and ".banner.html".
                // For this package that is the base + "a/catholic.bible.english.banner.html".
                String bannerUrl = getResources().getString(R.string.server_url)
                        + "a/" + getPackageName() + ".banner.html";

                webBannerView.loadUrl(bannerUrl);
            }
        }
    }

    /**
     * Third step of the fallback chain. Past six attempts it goes to the web banner. If AdMob is
     * off or there is no container, it hands straight back to loadFacebookNative, which counts
     * that skip itself.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (BibleApplication.admobAdsEnabled && adContainer != null) {
                // Uses the application context so the banner does not hold a reference to this
                // activity.
                admobBannerView = new AdView(getApplicationContext());
                admobBannerView.setAdSize(getAdaptiveBannerSize());
                admobBannerView.setAdUnitId(appContext.getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);

                AdRequest.Builder builder = new AdRequest.Builder();
                // The last known location from the application, when there is one, is attached to
                // the request.
                Location loc = BibleApplication.lastLocation;
                if (loc != null)
                    builder.setLocation(loc);

                // The view is added before loading so it takes its place in the container. A
                // failure removes it again.
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(builder.build());

                admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        tracker.trackEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        tracker.trackEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    // On failure the banner is removed, the attempt is counted, and the chain
                    // starts over at Facebook native, so each loop through the chain moves
                    // adAttempts toward the web banner.
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        adContainer.removeView(admobBannerView);
                        tracker.trackEvent(appContext, "Admob", "Banner", "Error: " + errorCode.toString());
                        incrementAdAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Facebook native step of the chain. The ad loads only when the Facebook app is installed,
     * Facebook ads are on and the container exists. Otherwise the skip is counted and AdMob native
     * is tried. For example, with both networks off, adAttempts goes from 1 up to 7 as the two
     * loaders alternate, and the seventh call loads the web banner.
     */
    private void loadFacebookNative() {
        if (adAttempts <= 6) {
            if (appHelper.isFacebookInstalled(this)
                    && BibleApplication.facebookAdsEnabled && adContainer != null) {
                // Kept in a field so the listener and onDestroy can reach the same ad object.
                facebookNativeAd = new NativeAd(this,
                        getString(R.string.fb_native));

                // Also kept in a field, so onDestroy can drop the reference.
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // facebookNativeAd is null here only after onDestroy has cleared it, and
                        // in that case the next network is tried.
                        if (facebookNativeAd != null) {
                            // Clears any earlier binding before the ad is attached to a newly
                            // inflated view.
                            facebookNativeAd.unregisterView();

                            //Get FB major views
                            facebookAdContainer = findViewById(R.id.native_banner_ad_container);
                            facebookAdContainer.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(GoshenWithin.this);

                            // Add the Ad view into the ad container.
                            facebookNativeView = (LinearLayout) inflater.inflate(facebookNativeLayoutRes, facebookAdContainer, false);
                            // The view is inflated without attaching and added explicitly, so the
                            // return branch leaves the container unchanged if inflation gives
                            // nothing.
                            if (facebookNativeView != null && facebookAdContainer != null) {
                                facebookAdContainer.addView(facebookNativeView);
                            } else
                                return;

                            // Find the ad views.
                            facebookIconView = facebookNativeView.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = facebookNativeView.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = facebookNativeView.findViewById(R.id.native_ad_body);
                            facebookMediaView = facebookNativeView.findViewById(R.id.native_ad_media);
                            Button nativeAdCallToAction = facebookNativeView.findViewById(R.id.native_ad_call_to_action);

                            // Set the Text.
                            nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                            nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                            nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                            // Create a Choices icon and add it to the ad view.
                            LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                            // The options icon is added at position 0 after the container is
                            // cleared, so repeated loads never show more than one icon.
                            AdOptionsView adOptionsView = new AdOptionsView(GoshenWithin.this, facebookNativeAd, facebookAdContainer);
                            adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.colorPrimary));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(15);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);

                            // Register the icon, texts and CTA button to listen for clicks.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(facebookIconView);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);

                            // Only the listed icon, title, body and button respond to clicks. The
                            // media view and icon view are passed separately for the SDK to fill.
                            facebookNativeAd.registerViewForInteraction(facebookNativeView, facebookMediaView, facebookIconView, clickableViews);
                        } else {
                            // Logs the null case and moves on to AdMob native without adding to
                            // adAttempts.
                            tracker.trackEvent(appContext, "Facebook", "Native", "Error: null "
                                    + "onAdLoaded");
                            adContainer.removeView(facebookNativeView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        tracker.trackEvent(
                                appContext, "Facebook", "Native", "Error: "
                                        + adError.getErrorMessage()
                        );
                        // A load error removes the inflated view, if any, counts the attempt and
                        // moves on to AdMob native.
                        adContainer.removeView(facebookNativeView);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        tracker.trackEvent(appContext, "Facebook", "Native", "Click");
                    }
                };

                // The listener is attached through the load config, so every callback above fires
                // for this one load.
                NativeAdBase.NativeLoadAdConfig config = facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build();
                facebookNativeAd.loadAd(config);
            } else {
                // A skipped Facebook step still counts as an attempt, which is what stops the
                // chain from looping without end when ads are unavailable.
                incrementAdAttempts();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Renders the card view to a bitmap, saves it through appHelper and opens a share chooser. If
     * saveImage returns null, nothing is shown.
     */
    private void shareImage(View layout, boolean checkAppInstalled,
                            String target) {

        // Get verse layout image and save it to local storage
        Bitmap bitmap = appHelper.getBitmapFromView(layout);
        // The flag from the caller is passed through: afterClick passes true when permission is
        // already held, and the permission callbacks pass false.
        Uri uri = appHelper.saveImage(
                appContext, bitmap, checkAppInstalled, referenceText, verseText,
                shareFileName, "", true
        );

        // A JPEG image send. The target below narrows it to one app where possible.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        // Attach the image and target the chosen app
        if (uri != null) {
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.share_text));
            share.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.app_name));

            // Each named target pins the intent to that app's package only when its install check
            // passes. Otherwise the chooser lists every app that accepts images, and "all" always
            // does.
            switch (target) {
                case "wp":
                    try {
                        if (appHelper.isWhatsAppInstalled(appContext)) {
                            if (tracker != null)
                                tracker.trackEvent(appContext, "After",
                                        "Share image", "Whatsapp");

                            // Setting the package here only fixes the target. A missing activity
                            // would surface at startActivity, not inside this try block.
                            share.setPackage("com.whatsapp");
                        }
                    } catch (android.content.ActivityNotFoundException ex) {
                    }
                    break;

                case "fb":
                    try {
                        if (appHelper.isFacebookInstalled(appContext)) {
                            if (tracker != null)
                                tracker.trackEvent(appContext, "After",
                                        "Share image", "Facebook");
                            // Picks the first installed Facebook package in this fixed order. If
                            // none is found, no package is set and the full chooser is shown.
                            if (appHelper.isPackageInstalled(appContext, "com.facebook.katana"))
                                share.setPackage("com.facebook.katana");

                            else if (appHelper.isPackageInstalled(appContext, "com.facebook.orca"))
                                share.setPackage("com.facebook.orca");

                            else if (appHelper.isPackageInstalled(appContext, "com.facebook.android"))
                                share.setPackage("com.facebook.android");

                            else if (appHelper.isPackageInstalled(appContext, "com.facebook.lite"))
                                share.setPackage("com.facebook.lite");
                        }
                    } catch (android.content.ActivityNotFoundException ex) {

                    }
                    break;

                case "ig":
                    try {
                        if (appHelper.isInstagramInstalled(appContext)) {
                            if (tracker != null)
                                tracker.trackEvent(appContext, "After",
                                        "Share image", "Instagram");

                            share.setPackage("com.instagram.android");
                        }
                    } catch (android.content.ActivityNotFoundException ex) {
                    }
                    break;
            }

            // Wrapped in a chooser, so the system still shows a picker when more than one activity
            // inside the chosen package can take the intent.
            startActivity(Intent.createChooser(share, getResources()
                    .getString(R.string.share)));
        }
    }

    /**
     * Fills an inflated AdMob native view. Each asset view is registered with adView before
     * setNativeAd so the SDK tracks clicks and impressions on them.
     */
    private void bindAdmobNativeAd(UnifiedNativeAd nativeAd,
                                   UnifiedNativeAdView adView) {

        // Find admob native views
        admobMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(admobMediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // Set them depending on ad type
        if (nativeAd.getIcon() == null) {
            // When the ad has no icon, the first of its images is used in the icon view, and the
            // icon view stays empty if there are no images.
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0)
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
        } else
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made invisible rather than gone, so the layout keeps
        // its space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The media view is given the ad's media content and scaled to fit inside its bounds.
        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

        // Called last, after all asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Works out the banner width in dp from the screen width. For example, 1080 px at density 2.75
     * is 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // The AdSize can be created with the desired width. AdMob will
        // automatically
        // get the height needed to keep the banner proportional to its width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                adWidth);
    }

    /**
     * Second step of the chain. Native ads are used only when appHelper's native mode is 1, and
     * any other mode goes straight to the banner. With AdMob off, the skip is counted and Facebook
     * is tried again.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (BibleApplication.admobAdsEnabled
                    && adContainer != null) {
                if (appHelper.getAdmobNativeMode(appContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                            appContext.getString(R.string.admob_native));

                    AdLoader adLoader = builder.forUnifiedNativeAd(
                            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Inflated with no parent because the view is added to
                                    // adContainer by hand. The layout used is whichever
                                    // admobNativeLayoutRes is current when the ad arrives.
                                    admobNativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                                            .inflate(admobNativeLayoutRes, null);
                                    bindAdmobNativeAd(unifiedNativeAd, admobNativeAdView);
                                    adContainer.addView(admobNativeAdView);
                                }
                            }
                    ).withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            tracker.trackEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            tracker.trackEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            // On failure the native view, if one was added, is removed, the
                            // attempt is counted and the AdMob banner is tried next.
                            adContainer.removeView(admobNativeAdView);
                            tracker.trackEvent(appContext, "Admob", "Native", "Error: " + errorCode.toString());
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }
                    }).withNativeAdOptions(
                            new NativeAdOptions.Builder().setImageOrientation(
                                    NativeAdOptions.ORIENTATION_PORTRAIT
                            ).build()
                    ).build();

                    // The last known location is attached when there is one, the same way as for
                    // the banner.
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    Location loc = BibleApplication.lastLocation;
                    if (loc != null)
                        requestBuilder.setLocation(loc);

                    adLoader.loadAd(requestBuilder.build());
                } else {
                    // This switch to the banner does not count as an attempt. The banner's own
                    // failure path does the counting.
                    loadAdmobBanner();
                }
            } else {
                // Counting the skip here matches the Facebook step, so alternating skips still
                // reach the web banner.
                incrementAdAttempts();
                loadFacebookNative();
            }
        } else {
            // Reached once adAttempts passes six. From here the web banner is the only ad tried.
            loadWebBanner();
        }
    }
}
