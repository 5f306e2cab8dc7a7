/*
 * Shows the verses of one chapter in a list and handles everything a reader does with them.
 * onCreate reads the book, chapter, chapter count, start verse and daily flag from the intent
 * extras, and starts a CursorLoader with id 112. The loader fills an anonymous VerseCursorAdapter,
 * whose getView adds headers, commentaries, notes and mark colours from VerseDatabase. A row tap,
 * the row context menu or the bottom sheet can mark, favourite, copy, share or annotate a verse,
 * and each of these restarts loader 112 so the rows are queried again. In parallel, ads are tried
 * as a chain of Facebook and AdMob loaders counted by adAttempts, and a TextToSpeech engine is
 * built in onResume and released in onPause, onStop, onBackPressed and onDestroy.
 */
package catholic.bible.english;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Chapter activity: displays the verses of a chapter with ads,
 * TTS, marking, note-taking, and sharing functionalities.
 */
public class WickedInfant extends BaseActivity
        implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    // Views
    private MediaView mediaView;
    /**
     * White overlay holding a large spinner, added on top of the content view in onCreate and
     * hidden by onLoadFinished once the first cursor arrives.
     */
    private RelativeLayout loadingLayout;
    /**
     * Holds this same activity; every LoaderManager.getInstance call that restarts loader 112 goes
     * through it.
     */
    private AppCompatActivity loaderContext;
    /**
     * menuTopLayout is shown and hidden by the swipe listener. adLayout is the container that
     * receives AdMob views and is null-checked before each ad attempt. nativeAdView is the
     * inflated Facebook ad row.
     */
    private LinearLayout menuTopLayout, adLayout, nativeAdView;
    /**
     * Counts ad attempts, starting at 1, and each failed or skipped network adds one. The three ad
     * loaders check it first and switch to the web banner once it exceeds 6. For example, with
     * both networks disabled it climbs 1→2→…→7 across alternating Facebook and AdMob calls, and
     * the seventh call loads the web banner.
     */
    private int adAttempts = 1;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Each of these ad objects, when set, is destroyed in onDestroy; the Facebook ad is also
     * re-read inside its own onAdLoaded callback.
     */
    private NativeBannerAd facebookNativeAd;
    private NativeAdLayout facebookAdContainer;
    private UnifiedNativeAdView admobNativeAdView;
    private AdView admobBannerView;
    private WebView webBannerView;
    private ListView verseListView;
    private VerseCursorAdapter verseAdapter;
    private TextView titleView;
    private ImageView commentsIcon, notesIcon, numbersIcon, soundIcon;
    /**
     * The three dialogs receive this activity when the fields are initialised, which happens
     * before onCreate runs, so they must not touch views or preferences in their constructors.
     */
    private final FontSizeDialog fontDialog = new FontSizeDialog(this);
    private final ChapterDialog chapterDialog = new ChapterDialog(this);
    private final NoteManager noteDialog = new NoteManager(this);
    /**
     * Rebuilt on every onResume and set back to null by releaseTts, so each use of it in the speak
     * methods depends on the activity currently being resumed.
     */
    private TextToSpeech tts;
    private TtsProgressListener ttsListener;
    /**
     * Both helpers are shared singletons; the analytics null checks below cannot fail for a final
     * field that holds an INSTANCE.
     */
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    // Preferences & settings
    private SharedPreferences prefs;
    /**
     * Loaded from preferences in onCreate and fixed for the life of the activity; the toggle
     * methods store the inverse value and call recreate() rather than changing these fields.
     */
    private boolean showComments, showNotes, showNumbers;
    /**
     * testament feeds appHelper.getBookKey when moving across books. ttsLanguage and ttsVoices
     * come from the default shared preferences in onResume.
     */
    private String testament, bookName, ttsLanguage, ttsVoices;
    /**
     * True while the search action view is expanded or after a query is submitted. While it is
     * true, speakChapter and speakVerse do nothing.
     */
    private boolean searching = false;
    /**
     * Set to true by the TextToSpeech init callback when it reports SUCCESS; both speak methods
     * require it.
     */
    private boolean ttsReady = false;
    private int colorPrimary, colorYellow, colorWhite, colorMark, colorBlack;
    /**
     * A fontSize of 0 means the layout sizes are kept; any positive value drives the verse,
     * header, comment and note text sizes in getView. bookTotal is the highest book id that "next"
     * navigation may reach.
     */
    private int imageBackground, fontSize, bookTotal;
    /**
     * Rate and pitch multipliers derived in onResume from preference values stored in tenths.
     */
    private double ttsSpeed, ttsPitch;
    /**
     * Boxed values filled from intent extras in onCreate. Bundle.getInt returns 0 for a missing
     * key, so a startVerse or dailyFlag of 0 means "not given".
     */
    private Integer dailyFlag, startVerse, bookId, chapterNumber,
                    chapterCount, bookIndex;
    /**
     * The activity itself, kept for the helper calls that take a Context.
     */
    private Context appContext;
    private VerseDatabase verseDatabase;

    /** Columns and view IDs for the verse adapter */
    private final String[] cursorColumns = {
            "_id",
        "numero",
        "texto",
        "mark",
        "bis"
    };
    /**
     * Must keep the same length and order as cursorColumns; swapping two entries would put one
     * column's value into another column's view.
     */
    private final int[] cursorViewIds = {
        R.id.ver_id,
        R.id.ver_numero,
        R.id.ver_texto,
        R.id.ver_mark,
        R.id.ver_bis
    };

    // --- Ad loading methods ---

    /** Try Facebook banner ad. */
    private void loadFacebookBanner() {
        // Stops the ad chain: after more than six attempts only the web banner is tried.
        if (adAttempts > 6) { loadWebBanner(); return; }
        // The Facebook ad is tried only when the helper reports the Facebook app installed, the
        // application flag allows Facebook ads, and the ad container exists; otherwise the else
        // branch passes control to AdMob.
        if (appHelper.isFacebookInstalled(this) && BibleApplication.facebookAdsEnabled && adLayout != null) {
            // Built with the application context and the placement id taken from the fb_native
            // string resource.
            facebookNativeAd = new NativeBannerAd(
                    appContext.getApplicationContext(),
                    getString(R.string.fb_native));
            // The listener either fills the native banner layout on success or removes the partial
            // view and falls back to AdMob native on failure.
            NativeAdListener fbListener = new NativeAdListener() {
                @Override public void onAdClicked(Ad ad) {
                    analytics.trackEvent(appContext, "Facebook", "Native", "Click");
                }
                @Override public void onAdLoaded(Ad ad) {
                    // If the ad field was cleared before the callback arrived, the partly built
                    // view is dropped and AdMob is tried without adding to adAttempts.
                    if (facebookNativeAd == null) {
                        analytics.trackEvent(appContext, "Facebook", "Native",
                                "Error: null onAdLoaded");
                        adLayout.removeView(nativeAdView);
                        loadAdmobNative();
                        return;
                    }
                    // Clears any earlier interaction registration before the views are registered
                    // again at the end of this callback.
                    facebookNativeAd.unregisterView();
                    // The Facebook ad goes into native_banner_ad_container from the activity
                    // layout, not into adLayout.
                    facebookAdContainer = findViewById(
                            R.id.native_banner_ad_container);
                    facebookAdContainer.setVisibility(View.VISIBLE);
                    // Inflated with attachToRoot false and added by hand on the next steps, so the
                    // null guard can run before anything is attached.
                    nativeAdView = (LinearLayout) LayoutInflater.from(
                            WickedInfant.this).inflate(
                            R.layout.hardened_works, facebookAdContainer, false);
                    if (nativeAdView == null || facebookAdContainer == null) return;
                    facebookAdContainer.addView(nativeAdView);
                    com.facebook.ads.MediaView icon =
                            nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView title =
                            nativeAdView.findViewById(R.id.native_ad_title);
                    TextView body =
                            nativeAdView.findViewById(R.id.native_ad_body);
                    Button cta = nativeAdView.findViewById(
                            R.id.native_ad_call_to_action);
                    // Advertiser name, body and call-to-action text go straight from the ad into
                    // the three text views.
                    title.setText(facebookNativeAd.getAdvertiserName());
                    body.setText(facebookNativeAd.getAdBodyText());
                    cta.setText(facebookNativeAd.getAdCallToAction());
                    // The AdChoices icon is tinted with the primary colour at 14 dp. The choices
                    // container is emptied first so a second load does not stack two icons.
                    LinearLayout choicesContainer =
                            findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptions = new AdOptionsView(
                            WickedInfant.this, facebookNativeAd, facebookAdContainer);
                    adOptions.setIconColor(ContextCompat.getColor(
                            appContext, R.color.colorPrimary));
                    adOptions.setSingleIcon(true);
                    adOptions.setIconSizeDp(14);
                    choicesContainer.removeAllViews();
                    choicesContainer.addView(adOptions, 0);
                    // Icon, title, body and button are all clickable. The icon view is also passed
                    // as the media view for the banner's image.
                    List<View> clickable = new ArrayList<>();
                    clickable.add(icon); clickable.add(title);
                    clickable.add(body); clickable.add(cta);
                    facebookNativeAd.registerViewForInteraction(
                            nativeAdView, icon, clickable);
                }
                // On failure the partial view is removed, the attempt is counted, and AdMob native
                // is tried next.
                @Override public void onError(Ad ad, AdError error) {
                    analytics.trackEvent(appContext, "Facebook", "Native",
                            "Error: " + error.getErrorMessage());
                    adLayout.removeView(nativeAdView);
                    incrementAdAttempts();
                    loadAdmobNative();
                }
                @Override public void onLoggingImpression(Ad ad) {}
                @Override public void onMediaDownloaded(Ad ad) {}
            };
            // Loading starts only after the listener is attached through the load config.
            facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                    .withAdListener(fbListener).build());
        } else {
            // Skipping Facebook still counts as an attempt, which keeps the Facebook/AdMob
            // alternation bounded by the >6 check.
            incrementAdAttempts();
            loadAdmobNative();
        }
    }

    /** Populate an AdMob unified native ad view. */
    private void populateAdmobNativeAd(UnifiedNativeAd unifiedNativeAd,
                                       UnifiedNativeAdView adView) {
        // Kept in a field so onDestroy can clear its children.
        mediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // When the ad has no icon, the first of its images is used instead; with neither, the icon
        // view keeps whatever the layout gave it.
        if (unifiedNativeAd.getIcon() == null) {
            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            if (images.size() > 0)
                ((ImageView) adView.getIconView()).setImageDrawable(
                        images.get(0).getDrawable());
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(
                unifiedNativeAd.getHeadline());
        // INVISIBLE rather than GONE keeps the layout's space for an absent body, and the same
        // holds for the call-to-action below.
        if (unifiedNativeAd.getBody() == null)
            adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(
                    unifiedNativeAd.getBody());
        }
        if (unifiedNativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(
                    unifiedNativeAd.getCallToAction());
        }
        // Called after every asset view is set, so the SDK can attach the ad to the views already
        // registered.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * The only place adAttempts changes; each fallback path calls it before moving on.
     */
    private void incrementAdAttempts() { adAttempts++; }

    /**
     * Builds an anchored adaptive banner as wide as the screen in dp. For example, 1080 px at
     * density 2.625 gives 411.4, which the cast truncates to 411 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    /** Try AdMob native ad. */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // Same cap as the Facebook loader, so whichever loader runs seventh ends in the web
        // banner.
        if (adAttempts > 6) { loadWebBanner(); return; }
        if (BibleApplication.admobAdsEnabled && adLayout != null) {
            // Any native mode other than 1 from the helper goes straight to the AdMob banner; only
            // mode 1 requests a unified native ad.
            if (appHelper.getAdmobNativeMode(appContext) != 1) {
                loadAdmobBanner();
            } else {
                AdLoader.Builder admobBuilder = new AdLoader.Builder(
                        appContext.getApplicationContext(),
                        getString(R.string.admob_native));
                AdLoader adLoader = admobBuilder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override public void onUnifiedNativeAdLoaded(
                                UnifiedNativeAd unifiedNativeAd) {
                            // Inflated with no parent (hence the InflateParams suppression) and
                            // added to adLayout only after populateAdmobNativeAd has filled it.
                            admobNativeAdView =
                                (UnifiedNativeAdView) getLayoutInflater()
                                    .inflate(
                                    R.layout.arrogance_graceful, null);
                            populateAdmobNativeAd(unifiedNativeAd,
                                    admobNativeAdView);
                            adLayout.addView(admobNativeAdView);
                        }
                    }).withAdListener(new AdListener() {
                    @Override public void onAdClicked() {
                        analytics.trackEvent(appContext, "Admob", "Native", "Click");
                    }
                    @Override public void onAdClosed() {
                        analytics.trackEvent(appContext, "Admob", "Native", "Closed");
                    }
                    // Removes whatever native view was added, counts the attempt, and tries the
                    // AdMob banner next.
                    @Override public void onAdFailedToLoad(LoadAdError error) {
                        adLayout.removeView(admobNativeAdView);
                        analytics.trackEvent(appContext, "Admob", "Native",
                                "Error: " + error.toString());
                        incrementAdAttempts();
                        loadAdmobBanner();
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build())
                 .build();
                // The request carries the last known location from the application object when one
                // is stored.
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                Location location = BibleApplication.lastLocation;
                if (location != null) requestBuilder.setLocation(location);
                adLoader.loadAd(requestBuilder.build());
            }
        } else { incrementAdAttempts(); loadFacebookBanner(); }
    }

    /** Load IFrame-based web banner. */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Without a network nothing is loaded, and the ad chain ends here.
        if (appHelper.isNetworkAvailable(this)) {
            webBannerView = findViewById(R.id.iframe_banner);
            if (webBannerView != null) {
                webBannerView.setVisibility(View.VISIBLE);
                // Hardware layers are used from KitKat on, software layers below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    webBannerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else webBannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                WebSettings settings = webBannerView.getSettings();
                // Third-party cookies are enabled from Lollipop on, where CookieManager has a
                // per-WebView setting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager =
                            CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(
                            webBannerView, true);
                }
                // JavaScript, window opening, DOM storage and multiple windows are switched on so
                // the banner page can run its own scripts.
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                webBannerView.setWebViewClient(new WebViewClient() {
                    // Links with http, https or market schemes are handed to appHelper.openUrl and
                    // return true, so the banner WebView itself does not navigate. Any other
                    // scheme returns false and loads inside the WebView.
                    @Override public boolean shouldOverrideUrlLoading(
                            WebView view, String url) {
                        if (url != null && (url.startsWith("http://")
                                || url.startsWith("https://")
                                || url.startsWith("market://"))) {
                            appHelper.openUrl(appContext, url);
                            return true;
                        }
                        return false;
                    }
                });
                // The page address is the server_url resource followed by "a/", the package name
                // and ".banner.html"; for a package p the path is a/p.banner.html.
                webBannerView.loadUrl(getResources().getString(R.string.server_url)
                        + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /** Try AdMob banner ad. */
    private void loadAdmobBanner() {
        // The banner path shares the attempt cap with the other loaders.
        if (adAttempts > 6) { loadWebBanner(); return; }
        if (BibleApplication.admobAdsEnabled && adLayout != null) {
            // A new AdView is made on each call, sized by buildAdSize with the unit id from the
            // admob_banner resource, and centred in adLayout.
            admobBannerView = new AdView(appContext.getApplicationContext());
            admobBannerView.setAdSize(buildAdSize());
            admobBannerView.setAdUnitId(getString(R.string.admob_banner));
            adLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            Location location = BibleApplication.lastLocation;
            if (location != null) requestBuilder.setLocation(location);
            // Added to the container first and then loaded; the listener set just after handles
            // clicks, closes and failures.
            adLayout.addView(admobBannerView);
            admobBannerView.loadAd(requestBuilder.build());
            admobBannerView.setAdListener(new AdListener() {
                @Override public void onAdClicked() {
                    analytics.trackEvent(appContext, "Admob", "Banner", "Click");
                }
                @Override public void onAdClosed() {
                    analytics.trackEvent(appContext, "Admob", "Banner", "Closed");
                }
                // On failure the banner is removed, the attempt is counted, and Facebook is tried
                // again, which continues the alternation until the cap.
                @Override public void onAdFailedToLoad(LoadAdError error) {
                    adLayout.removeView(admobBannerView);
                    analytics.trackEvent(appContext, "Admob", "Banner",
                            "Error: " + error.toString());
                    incrementAdAttempts();
                    loadFacebookBanner();
                }
                @Override public void onAdLeftApplication() {}
                @Override public void onAdLoaded() {}
                @Override public void onAdOpened() {}
            });
        } else { loadFacebookBanner(); }
    }

    /** Stop and release TTS resources. */
    private void releaseTts() {
        // stop() cuts off any queued speech before shutdown() frees the engine. Setting the field
        // to null makes later null checks see that no engine exists until onResume builds a new
        // one.
        if (tts != null) { tts.stop(); tts.shutdown(); tts = null; }
        if (ttsListener != null) ttsListener = null;
    }

    /**
     * Up navigation reuses onBackPressed so the same transition and TTS release run.
     */
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // --- TTS methods ---

    /** Speak an entire chapter via the cursor. */
    public void speakChapter(Cursor cursor) {
        // Speaking the chapter acts as a toggle: the first call queues the whole chapter, and a
        // call while speech is playing stops it.
        if (analytics != null)
            analytics.trackEvent(appContext, "Chapter", "TTS",
                    bookName + " " + chapterNumber);
        // The volume hint snackbar appears whenever the helper enables it, even when speech then
        // does not start.
        if (appHelper.isSpeechHintEnabled(appContext))
            appHelper.showSnackbar(appContext,
                    findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)),
                    "SHORT");
        // Nothing is spoken until the engine has initialised or while search is active.
        if (ttsReady && !searching) {
            // The utterance-id params are attached only to verse utterances; utterances queued
            // with null params carry no id, so only verses reach TtsProgressListener.
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            // If the engine is already speaking, this press stops it and restores the primary icon
            // colour.
            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(
                        R.color.colorPrimary));
            } else {
                // Black marks the icon as "playing"; TtsProgressListener.onDone puts the primary
                // colour back.
                soundIcon.setColorFilter(getResources().getColor(
                        R.color.colorBlack));
                // Queue order: "book chapter", 1000 ms of silence, then each verse text followed
                // by 800 ms of silence.
                tts.speak(bookName + " " + chapterNumber,
                        TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // A null or closed cursor skips the verses but the title stays queued. An empty
                // cursor fails moveToFirst, so no verse is queued.
                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            String verseText = cursor.getString(
                                    cursor.getColumnIndex("texto"));
                            tts.speak(verseText,
                                    TextToSpeech.QUEUE_ADD, params);
                            tts.playSilence(800,
                                    TextToSpeech.QUEUE_ADD, null);
                        } while (cursor.moveToNext());
                    }
                    tts.speak(null, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

    /** Speak a single verse. */
    public void speakVerse(String text, String verseNumber) {
        // Speaks one verse, and a second call while speaking stops playback instead.
        if (appHelper.isSpeechHintEnabled(appContext))
            appHelper.showSnackbar(appContext,
                    findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)),
                    "SHORT");
        if (ttsReady && !searching) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            // Stopping has priority over speaking, as in speakChapter.
            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(
                        R.color.colorPrimary));
            } else if (tts != null) {
                // The spoken title includes the verse number; for example "bookName 3 16" is
                // spoken, then one second of silence, then the verse text.
                tts.speak(bookName + " " + chapterNumber + " " + verseNumber,
                        TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                tts.speak(text, TextToSpeech.QUEUE_ADD, params);
                soundIcon.setColorFilter(getResources().getColor(
                        R.color.colorBlack));
                tts.speak(null, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }

    /** Show bottom sheet dialog to pick a color for a verse. */
    public void showMarkDialog(String idColor, int posColor,
                               int priorColor, String verseNumber,
                               String verseText) {
        // The chosen verse is stored in preferences because onColorPicked, the bottom sheet's
        // click handler, reads it back from these same keys. The position is the list position,
        // header row included.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", idColor);
        editor.putInt("ver_position_color", posColor);
        editor.putInt("ver_prior_color", priorColor);
        editor.putString("ver_number", verseNumber);
        editor.putString("ver_text", verseText);
        editor.apply();
        // From Lollipop on one bottom sheet layout is used, and older versions get the other.
        int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? R.layout.announce_conversation
                : R.layout.consolation_should;
        View bottomSheetView = getLayoutInflater().inflate(layout, null);
        // A new dialog is made each time, and the field keeps the latest one so onColorPicked can
        // dismiss it.
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /** Toggle note visibility. */
    public void toggleNotes() {
        // The local copy is the new state. It is saved to preferences and recreate() runs onCreate
        // again, which reads it back into the field.
        boolean showNotes = !this.showNotes;
        // The icon is recoloured here only when notes are being hidden; recreate() then sets both
        // colours from the saved preference anyway.
        if (!showNotes)
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        prefs.edit().putBoolean("showNotes", showNotes).apply();
        recreate();
    }

    /** Navigate to previous or next chapter. */
    public void navigateChapter(String direction) {
        // Moves to the neighbouring chapter by starting a new WickedInfant. Across a book boundary
        // it looks the other book up in VerseDatabase, and it records the target chapter under
        // "last"+bookKey so that book reopens there.
        Intent intent;
        switch (direction) {
            case "prev":
                // Speech is stopped before leaving so it does not continue over the new chapter.
                if (tts != null && tts.isSpeaking()) tts.stop();
                // At chapter 1 the target is the last chapter of the previous book, so it looks
                // the previous book up in the database.
                if (chapterNumber == 1) {
                    int prevBook = bookId - 1;
                    // Book id 0 would be before the first book, so "prev" on chapter 1 of book 1
                    // does nothing.
                    if (prevBook == 0) break;
                    String prevBookName = appHelper.getBookKey(
                            verseDatabase.getBookId(prevBook), testament);
                    // For the previous book the chapter count is also the chapter to open, so the
                    // same value is sent as both Chap and ChapQuant.
                    int prevLastChapter = verseDatabase.getChapterCount(prevBook);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + prevBookName,
                            String.valueOf(prevLastChapter));
                    editor.apply();
                    intent = new Intent(this, WickedInfant.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap", prevLastChapter);
                    intent.putExtra("ChapQuant", prevLastChapter);
                    intent.putExtra("BookName", prevBookName);
                    // A chapter opened with a non-zero Daily extra finishes itself; otherwise the
                    // current chapter stays on the back stack beneath the new one.
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                    // Going back slides in from the left, and going forward at 565 and 578 slides
                    // in from the right.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName,
                            String.valueOf(chapterNumber - 1));
                    editor.apply();
                    intent = new Intent(this, WickedInfant.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                break;
            case "next":
                if (tts != null && tts.isSpeaking()) tts.stop();
                // equals() compares the two Integer values; == on boxed Integers compares
                // references and can fail for equal values above the small-integer cache.
                if (chapterNumber.equals(chapterCount)) {
                    int nextBook = bookId + 1;
                    // Past the last book there is nowhere to go. For example, with bookTotal 10
                    // and bookId 10 on its last chapter, nextBook is 11 and nothing happens. A
                    // stored bookTotal of 0 blocks every move into a following book.
                    if (nextBook > bookTotal) break;
                    String nextBookName = appHelper.getBookKey(
                            verseDatabase.getBookId(nextBook), testament);
                    int nextLastChapter = verseDatabase.getChapterCount(nextBook);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The next book always opens at chapter 1, which is also what is saved as its
                    // last chapter.
                    editor.putString("last" + nextBookName, String.valueOf(1));
                    editor.apply();
                    intent = new Intent(this, WickedInfant.class);
                    intent.putExtra("Book", nextBook);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", nextLastChapter);
                    intent.putExtra("BookName", nextBookName);
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName,
                            String.valueOf(chapterNumber + 1));
                    editor.apply();
                    intent = new Intent(this, WickedInfant.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
        }
    }

    // --- Loader callbacks ---

    @Override public Loader<Cursor> onCreateLoader(
            int id, Bundle args) {
        // The chapter number goes in the selection slot and the book id in the sortOrder slot as
        // plain strings, with no projection or selection args, so the provider behind
        // AbandonRefused.CONTENT_URI must read them there.
        return new CursorLoader(this,
                AbandonRefused.CONTENT_URI, null,
                String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    @Override public void onLoadFinished(
            Loader<Cursor> loader, Cursor cursor) {
        // Hides the loading overlay. swapCursor gives the adapter the loader's cursor while the
        // loader keeps responsibility for closing it.
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(cursor);
    }

    @Override public void onLoaderReset(
            Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        verseAdapter.swapCursor(null);
    }

    // --- Toggle methods ---

    public void toggleNumbers() {
        // Same pattern as toggleNotes: store the inverse, recolour only when hiding, and let
        // recreate() apply it.
        boolean showNumbers = !this.showNumbers;
        if (!showNumbers)
            numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        prefs.edit().putBoolean("showNumbers", showNumbers).apply();
        recreate();
    }

    /**
     * Recreate rebuilds every row with the new showComments value read in onCreate.
     */
    public void toggleComments() {
        boolean showComments = !this.showComments;
        if (!showComments)
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        prefs.edit().putBoolean("showComments", showComments).apply();
        recreate();
    }

    // --- Lifecycle ---

    @Override public void onBackPressed() {
        // The transition and TTS release happen before super, which finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        releaseTts();
        super.onBackPressed();
    }

    /**
     * Context menu handler for verse list items (copy, share, mark, etc.).
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        // The menu info comes from the list registered for context menus; its position counts the
        // header row and its targetView is the row root, which must be a RelativeLayout.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        RelativeLayout v = (RelativeLayout) info.targetView;
        TextView idView = v.findViewById(R.id.ver_id);
        TextView numView = v.findViewById(R.id.ver_numero);
        TextView texView = v.findViewById(R.id.ver_texto);
        TextView markView = v.findViewById(R.id.ver_mark);
        TextView bisView = v.findViewById(R.id.ver_bis);
        // The hidden bound TextViews are the only source of the verse's id, number, text and mark
        // here; nothing is read from the cursor.
        String mark = String.valueOf(markView.getText());
        String idPos = String.valueOf(idView.getText());
        String numeroPos = String.valueOf(numView.getText());
        String textoPos = String.valueOf(texView.getText());
        // Three versions of the share text are built up front, tagged "FB", "Other" and "WA",
        // though each branch uses at most one.
        String msgFacebook = appHelper.buildShareText(appContext, "FB",
                bookName, String.valueOf(chapterNumber), numeroPos, textoPos);
        String msgNormal = appHelper.buildShareText(appContext, "Other",
                bookName, String.valueOf(chapterNumber), numeroPos, textoPos);
        String msgShort = appHelper.buildShareText(appContext, "WA",
                bookName, String.valueOf(chapterNumber), numeroPos, textoPos);
        int id = item.getItemId();
        if (id == R.id.fav) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Favorites");
            // toggleFavorite returning true is reported as "added"; false is reported as
            // "removed".
            if (verseDatabase.toggleFavorite(idPos))
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
            else
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
            // Restarting loader 112 queries the chapter again so rows show the new favourite, mark
            // or note state.
            LoaderManager.getInstance(loaderContext).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.mark) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Mark");
            // Row backgrounds are set with setBackgroundColor in getView, so they are
            // ColorDrawables and the current colour can be read back.
            int backgroundColor = ((ColorDrawable) v.getBackground()).getColor();
            // A mark of "0" means unmarked and opens the colour sheet. Any other mark is cleared
            // to 0 and the row is animated from its colour to white.
            if (mark.equals("0"))
                showMarkDialog(idPos, pos, backgroundColor, numeroPos, textoPos);
            else {
                verseDatabase.setMark(idPos, 0);
                appHelper.animateBackgroundColor(appContext, v, backgroundColor, colorWhite, 300, 0);
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
            }
            LoaderManager.getInstance(loaderContext).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.copy) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // The copied text is the formatted "Other" share message, not just the verse text
                // as the bottom sheet's copy does.
                clipboard.setText(msgNormal);
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
            }
            return true;
        } else if (id == R.id.face) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setQuote(msgFacebook);
            // The shared link is the store page for this package, with the package also used as
            // the referrer term.
            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                    + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                    + getPackageName()));
            ShareLinkContent content = builder.build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        } else if (id == R.id.listen) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Listen");
            speakVerse(textoPos, numeroPos);
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");
            Intent i = new Intent(appContext, GoshenWithin.class);
            i.putExtra("ChapQuant", chapterCount);
            i.putExtra("v_text", textoPos);
            i.putExtra("b_name", bookName);
            // The verse number text must parse as an int, otherwise parseInt throws here.
            i.putExtra("v_number", Integer.parseInt(numeroPos));
            i.putExtra("c_number", chapterNumber);
            i.putExtra("b_id", bookId);
            i.putExtra("imgBg", imageBackground);
            i.putExtra("ref", "Verses");
            i.putExtra("from", "verse");
            // A time-based action makes each of these intents distinct from any earlier one.
            i.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(i);
            return true;
        } else if (id == R.id.note) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Notes");
            // Notes are keyed by the verse row id (the _id column), not by verse number.
            noteDialog.openNote(Integer.parseInt(idPos));
            return true;
        } else if (id == R.id.whats) {
            // The WhatsApp item does nothing unless the helper reports WhatsApp installed. A
            // missing target activity is swallowed, and the item counts as handled either way.
            if (appHelper.isWhatsAppInstalled(appContext)) {
                try {
                    if (analytics != null)
                        analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                    Intent whatsAppIntent = new Intent();
                    whatsAppIntent.setAction(Intent.ACTION_SEND);
                    whatsAppIntent.setPackage("com.whatsapp");
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, msgShort);
                    whatsAppIntent.setType("text/plain");
                    startActivity(whatsAppIntent);
                } catch (ActivityNotFoundException ignored) {}
            }
            return true;
        } else if (id == R.id.share) {
            if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            intent.putExtra(Intent.EXTRA_TEXT, msgNormal);
            intent.setType("text/plain");
            // A chooser lets the user pick any app that accepts plain text.
            Intent chooserIntent = Intent.createChooser(intent,
                    getResources().getString(R.string.share));
            startActivity(chooserIntent);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    // --- Lifecycle callbacks ---

    @SuppressLint("ClickableViewAccessibility")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.remaining_elijah);
        appContext = this;
        loaderContext = this;
        ActionBar actionBar = getSupportActionBar();
        appHelper.setupWindow(appContext, getWindow());
        menuTopLayout = findViewById(R.id.menuTop);
        adLayout = findViewById(R.id.adLayout);
        appHelper.setupStatusBar(this);
        imageBackground = appHelper.getBackgroundId(appContext);
        // The custom toolbar holds the title view; the chapter title and its tap handler both rely
        // on titleView having been found here.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customToolbar = LayoutInflater.from(this).inflate(
                    R.layout.promised_willingly, null);
            titleView = customToolbar.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customToolbar);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // General settings come from the helper's preferences, while TTS settings are read from
        // the default shared preferences in onResume.
        prefs = appHelper.getPreferences(appContext);
        testament = appHelper.getTestament(appContext);
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        // Default night-mode value 1, applied through AppCompatDelegate further down.
        int modType = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        // The key is spelled "ShorcutInstalled" in storage and must stay that way to match saved
        // values.
        int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);
        // The open count lives in the application object and rises with every chapter opened. From
        // the second open on, a shortcut is offered when the stored shortcut version differs from
        // the helper's and the helper allows it.
        BibleApplication.openCount++;
        if (BibleApplication.openCount >= 2
                && shortcutInstalled != appHelper.getShortcutVersion(appContext)
                && appHelper.shouldCreateShortcut(appContext))
            appHelper.createShortcut(appContext, analytics);
        if (analytics != null) analytics.trackScreen(this, "Verses");
        LinearLayout footer = findViewById(R.id.footer);
        LinearLayout content = findViewById(R.id.contenido);
        // Ads are requested only with a network and when neither noBanner nor isPurchased is set.
        if (appHelper.isNetworkAvailable(appContext) && !noBanner && !isPurchased) {
            switch (appHelper.getAdStrategy(this)) {
                // Strategy 0 first empties the ad container, hides the footer and removes the
                // content padding, then still starts the Facebook loader. Strategies 1, 2 and 3
                // start Facebook, AdMob native or the web banner, and any other value loads
                // nothing.
                case 0:
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        footer.setVisibility(View.GONE);
                        content.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookBanner();
                    break;
                case 1: loadFacebookBanner(); break;
                case 2: loadAdmobNative(); break;
                case 3: loadWebBanner(); break;
            }
        }
        // Ad-free users lose the footer and its padding whether or not a network is present.
        if (noBanner || isPurchased) {
            footer.setVisibility(View.GONE);
            content.setPadding(0, 0, 0, 0);
        }
        // Colours are resolved once so getView, the tap handler and the colour sheet can compare
        // and apply them cheaply.
        colorWhite = getResources().getColor(R.color.colorWhite);
        colorBlack = getResources().getColor(R.color.colorBlack);
        colorMark = getResources().getColor(R.color.colorMark);
        colorPrimary = getResources().getColor(R.color.colorPrimary);
        colorYellow = getResources().getColor(R.color.colorYellow);
        AppCompatDelegate.setDefaultNightMode(modType);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            startVerse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // A Daily value of 1 saves this chapter and book as the last read and cancels the
            // notification with UntilPharaoh.NOTIFICATION_ID.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (nManager != null) nManager.cancel(UntilPharaoh.NOTIFICATION_ID);
            }
            verseListView = findViewById(android.R.id.list);
            // Text filtering is switched on so the adapter's filter, fed by the
            // FilterQueryProvider set below, can run.
            verseListView.setTextFilterEnabled(true);
            // The overlay is white with a 100×100 px indeterminate spinner centred in it, and
            // covers the whole content view until onLoadFinished hides it. The same spinner is
            // also the list's empty view.
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar loadingProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            loadingProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingProgressBar.setIndeterminate(true);
            verseListView.setEmptyView(loadingProgressBar);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(loadingProgressBar, layoutParams);
            ViewGroup contentView = findViewById(android.R.id.content);
            contentView.addView(loadingLayout);
            // Loader 112 is started with this activity as callbacks; rows bind once it delivers a
            // cursor to the adapter created below.
            LoaderManager.getInstance(this).initLoader(112, null, this);
            // Opened here and closed in onDestroy; every row lookup, mark and favourite uses this
            // connection.
            verseDatabase = new VerseDatabase(this);
            verseDatabase.open();
            titleView.setText(bookName + " " + chapterNumber);
            // bookIndex, not bookId, is the key for header, commentary and note lookups in
            // getView.
            bookIndex = verseDatabase.getBookIndex(bookId);
            LinearLayout headerLayout = new LinearLayout(this);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            TextView headerTitle = new TextView(this);
            headerTitle.setText(bookName + " " + chapterNumber);
            // The chapter heading is fontSize + 13 when a size is set, otherwise 34; for example
            // fontSize 18 gives 31.
            headerTitle.setTextSize(fontSize > 0 ? fontSize + 13 : 34);
            headerTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            headerTitle.setPadding(appHelper.dpToPx(appContext, 15), appHelper.dpToPx(appContext, 15), 0, appHelper.dpToPx(appContext, 15));
            headerTitle.setGravity(Gravity.START);
            // A freshly built LinearLayout has no layout params yet, so the first branch creates
            // full-width, wrap-height list params.
            AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerLayout.getLayoutParams();
            if (headerParams == null) headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            else { headerParams.width = AbsListView.LayoutParams.MATCH_PARENT; headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT; }
            headerLayout.setPadding(0, appHelper.dpToPx(appContext, 10), 0, 0);
            headerLayout.setLayoutParams(headerParams);
            headerLayout.addView(headerTitle);
            // The header row is not selectable and sits at list position 0, which shifts every
            // verse down by one position.
            verseListView.addHeaderView(headerLayout, null, false);
            headerTitle.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    chapterDialog.show(bookId, chapterCount, bookName);
                }
            });
            // The adapter starts without a cursor, and onLoadFinished supplies it. getView lets
            // the superclass bind the columns and then adds the per-row styling and listeners.
            verseAdapter = new VerseCursorAdapter(this, R.layout.should_endured,
                    null, cursorColumns, cursorViewIds, 0) {
                    @Override public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView idNumber = view.findViewById(R.id.ver_id);
                        TextView verseText = view.findViewById(R.id.ver_texto);
                        TextView verseNumber = view.findViewById(R.id.ver_numero);
                        TextView verseMark = view.findViewById(R.id.ver_mark);
                        TextView verseTwo = view.findViewById(R.id.ver_bis);
                        TextView comment = view.findViewById(R.id.ver_com);
                        TextView note = view.findViewById(R.id.ver_nota);
                        TextView header = view.findViewById(R.id.ver_head);
                        ImageView menu = view.findViewById(R.id.ver_menu);
                        ImageView fb = view.findViewById(R.id.share_fb);
                        // The bound text is read back and parsed as HTML, so markup stored in the
                        // texto column is rendered.
                        String text = String.valueOf(verseText.getText());
                        verseText.setText(Html.fromHtml(text));
                        menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                        fb.setColorFilter(getResources().getColor(R.color.colorFB));
                        String mark = String.valueOf(verseMark.getText());
                        String bis = String.valueOf(verseTwo.getText());
                        // Verse number and row id must be numeric, or parseInt throws while the
                        // row is being drawn.
                        int number = Integer.parseInt(verseNumber.getText().toString());
                        int id = Integer.parseInt(idNumber.getText().toString());
                        String msgFacebook = appHelper.buildShareText(appContext, "FB",
                                bookName, String.valueOf(chapterNumber), String.valueOf(number), text);
                        // A headers resource of "1" turns section headings on; any other value
                        // hides them for every row.
                        if (getResources().getString(R.string.headers).equals("1")) {
                            String headerText = verseDatabase.getHeader(bookIndex, chapterNumber, number);
                            // A heading appears above the verse only when the database has one for
                            // this book index, chapter and verse, at fontSize + 3 when a size is
                            // set.
                            if (headerText != null) { header.setVisibility(View.VISIBLE); header.setText(headerText); if (fontSize > 0) header.setTextSize(fontSize + 3); }
                            else header.setVisibility(View.GONE);
                        } else header.setVisibility(View.GONE);
                        if (getResources().getString(R.string.commentaries).equals("1")) {
                            // A link movement method makes links in the HTML commentary clickable.
                            comment.setMovementMethod(LinkMovementHelper.getInstance());
                            String commentText = verseDatabase.getCommentary(bookIndex, chapterNumber, number);
                            // A commentary needs both a database entry and showComments, and is
                            // drawn at fontSize − 4 when a size is set.
                            if (commentText != null && showComments) { comment.setVisibility(View.VISIBLE); comment.setText(Html.fromHtml(commentText)); if (fontSize > 0) comment.setTextSize(fontSize - 4); }
                            else comment.setVisibility(View.GONE);
                        } else comment.setVisibility(View.GONE);
                        if (getResources().getString(R.string.notary).equals("1")) {
                            String noteText = verseDatabase.getNote(bookIndex, chapterNumber, number);
                            // Only the text before the first "|" of a stored note is shown; for
                            // example "Remember this|extra" shows "Remember this".
                            if (noteText != null && showNotes) { note.setVisibility(View.VISIBLE); note.setText(noteText.split("\\|")[0]); if (fontSize > 0) note.setTextSize(fontSize - 4); }
                            else note.setVisibility(View.GONE);
                        } else note.setVisibility(View.GONE);
                        // Opened from a Daily entry, the start verse gets the primary background
                        // with white text and yellow number, unless it already carries a mark.
                        if (dailyFlag == 1 && number == startVerse && mark.equals("0")) {
                            view.setBackgroundColor(colorPrimary);
                            verseText.setTextColor(colorWhite);
                            verseNumber.setTextColor(colorYellow);
                            menu.setColorFilter(colorYellow);
                            fb.setColorFilter(getResources().getColor(R.color.colorSoft));
                        } else {
                            view.setBackgroundColor(colorWhite);
                            verseText.setTextColor(colorBlack);
                            verseNumber.setTextColor(colorPrimary);
                            menu.setColorFilter(colorPrimary);
                            fb.setColorFilter(getResources().getColor(R.color.colorFB));
                            int markNumber = Integer.parseInt(mark);
                            // A stored mark of 1 stands for the default mark color
                            if (markNumber == 1) markNumber = colorMark;
                            // Mark "0" stays white; any other stored value is used directly as an
                            // ARGB colour. For example, "-256" parses to 0xFFFFFF00, an opaque
                            // yellow.
                            view.setBackgroundColor(mark.equals("0") ? colorWhite : markNumber);
                        }
                        // Rows with bis "1" are italic. Other rows are set back to normal so
                        // reused views lose the italic.
                        if (bis.equals("1")) verseText.setTypeface(null, Typeface.ITALIC);
                        else verseText.setTypeface(null, Typeface.NORMAL);
                        // With a custom size, the verse number is drawn 2 units larger than the
                        // text.
                        if (fontSize > 0) { verseNumber.setTextSize(fontSize + 2); verseText.setTextSize(fontSize); }
                        // INVISIBLE keeps the number's space, so verse text stays aligned when
                        // numbers are hidden.
                        if (!showNumbers) verseNumber.setVisibility(View.INVISIBLE);
                        // The note opens by this row's id, captured when the row was bound.
                        note.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                noteDialog.openNote(id);
                            }
                        });
                        // The overflow icon opens the context menu; the list works out which row
                        // contains the icon, so onCreateContextMenu receives that row's info.
                        menu.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                openContextMenu(view);
                            }
                        });
                        // The Facebook icon shares the row's verse as a quote with the same store
                        // link as the context menu.
                        fb.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                if (analytics != null)
                                    analytics.trackEvent(appContext, "Verse", "Menu", "Facebook");
                                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                                builder.setQuote(msgFacebook);
                                builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName()));
                                ShareLinkContent content = builder.build();
                                ShareDialog shareDialog = new ShareDialog(WickedInfant.this);
                                shareDialog.show(content);
                            }
                        });
                        return view;
                    }
                };
            verseListView.setAdapter(verseAdapter);
            // Scrolling waits for a post so the list has laid out. Because the header is position
            // 0, position startVerse is the row after startVerse cursor rows.
            if (startVerse != 0) {
                verseListView.post(new Runnable() { @Override public void run() { verseListView.setSelection(startVerse); } });
            }
            findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent home = new Intent(WickedInfant.this, HoneycombBrothers.class);
                    startActivity(home);
                }
            });
            ImageView prev = findViewById(R.id.prev);
            ImageView next = findViewById(R.id.next);
            // The arrows are greyed at the very first chapter of book 1 and the last chapter of
            // book bookTotal. They stay clickable, and navigateChapter does nothing at those
            // edges.
            prev.setColorFilter(bookId == 1 && chapterNumber.equals(1) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));
            next.setColorFilter(bookId == bookTotal && chapterNumber.equals(chapterCount) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));
            prev.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    navigateChapter("prev");
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    navigateChapter("next");
                }
            });
            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The adapter's current cursor is passed; speakChapter refuses to read while
                    // search is active.
                    speakChapter(verseAdapter.getCursor());
                }
            });
            commentsIcon = findViewById(R.id.comments);
            // The comments icon is removed when the commentaries resource is "0"; otherwise its
            // colour shows the current state and a tap toggles it.
            if (getResources().getString(R.string.commentaries).equals("0"))
                commentsIcon.setVisibility(View.GONE);
            else {
                if (showComments) commentsIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                else commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        toggleComments();
                    }
                });
            }
            notesIcon = findViewById(R.id.notes);
            // Notes follow the same rule through the notary resource.
            if (getResources().getString(R.string.notary).equals("0"))
                notesIcon.setVisibility(View.GONE);
            else {
                if (showNotes) notesIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                else notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        toggleNotes();
                    }
                });
            }
            // Numbers can always be toggled; no resource flag applies to them.
            numbersIcon = findViewById(R.id.numbers);
            if (showNumbers) numbersIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            else numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
            numbersIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    toggleNumbers();
                }
            });
            ImageView text = findViewById(R.id.text);
            text.setColorFilter(getResources().getColor(R.color.colorPrimary));
            text.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Click", "Font");
                    // The font dialog receives the current start verse, book, chapter, count, name
                    // and daily flag.
                    fontDialog.show(startVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                }
            });
            // The list is registered for context menus so long presses, and the row overflow icon,
            // reach onCreateContextMenu.
            registerForContextMenu(verseListView);
            verseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A tap on a verse works like the context menu's mark item: an unmarked verse
                // opens the colour sheet, and a marked one has its mark cleared and fades to
                // white.
                @Override public void onItemClick(AdapterView adapter, View v, int position, long id) {
                    RelativeLayout view = v.findViewById(R.id.ver_holder);
                    String idPos = String.valueOf(((TextView) view.findViewById(R.id.ver_id)).getText());
                    String mark = String.valueOf(((TextView) view.findViewById(R.id.ver_mark)).getText());
                    String textoPos = String.valueOf(((TextView) view.findViewById(R.id.ver_texto)).getText());
                    String numeroPos = String.valueOf(((TextView) view.findViewById(R.id.ver_numero)).getText());
                    int backgroundColor = ((ColorDrawable) v.getBackground()).getColor();
                    if (mark.equals("0")) showMarkDialog(idPos, position, backgroundColor, numeroPos, textoPos);
                    else { verseDatabase.setMark(idPos, 0); appHelper.animateBackgroundColor(appContext, view, backgroundColor, colorWhite, 300, dailyFlag); appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT"); }
                    // After the tap, the row is marked selected and loader 112 is restarted to
                    // redraw from the database.
                    v.setSelected(true);
                    LoaderManager.getInstance(loaderContext).restartLoader(112, null, WickedInfant.this);
                }
            });
        }
        // Filtering with an empty query keeps the current cursor, a single character reloads the
        // whole chapter, and two or more characters search this chapter. For example, "a" shows
        // every verse while "love" runs searchVerses.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) return verseAdapter.getCursor();
                if (constraint.length() > 1)
                    return verseDatabase.searchVerses(bookId, chapterNumber, constraint.toString());
                else return verseDatabase.getVerses(bookId, chapterNumber);
            }
        });
        // Tapping the toolbar title opens the chapter picker, the same as tapping the list header.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                chapterDialog.show(bookId, chapterCount, bookName);
            }
        });
        // Horizontal swipes move between chapters, and the other two gestures show or hide the top
        // menu bar.
        verseListView.setOnTouchListener(new SwipeListener(this) {
            @Override public void onSwipePrevious() { navigateChapter("prev"); }
            @Override public void onSwipeNext() { navigateChapter("next"); }
            @Override public void onShowMenu() { menuTopLayout.setVisibility(View.VISIBLE); }
            @Override public void onHideMenu() { menuTopLayout.setVisibility(View.GONE); }
        });
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.present_assistance, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout v = (RelativeLayout) info.targetView;
        String idPos = String.valueOf(((TextView) v.findViewById(R.id.ver_id)).getText());
        boolean isFav;
        // The note item is hidden when the notary resource is "0".
        if (getResources().getString(R.string.notary).equals("0"))
            noteItem.setVisible(false);
        if (appHelper.isWhatsAppInstalled(appContext))
            whatsItem.setVisible(true);
        else
            whatsItem.setVisible(false);
        // The favourite item's title switches to "remove" when the verse is already a favourite.
        isFav = verseDatabase.isFavorite(idPos);
        if (isFav)
            favItem.setTitle(getResources().getText(R.string.fav_del));
        // The mark item's title depends only on the row's current background: white offers "mark",
        // and any other colour offers "remove mark".
        int backgroundColor = ((ColorDrawable) v.getBackground()).getColor();
        if (backgroundColor == colorWhite)
            markItem.setTitle(getResources().getText(R.string.mark));
        else
            markItem.setTitle(getResources().getText(R.string.mark_del));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers separate the groups from the two menus inflated next.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.conversing_completely, menu);
        inflater.inflate(R.menu.naked_behold, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The search hint names the current book and chapter.
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        menu.findItem(R.id.notes);
        MenuItem comenItem = menu.findItem(R.id.comen);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);
        // Each item is retitled to its "hide" wording when that feature is on; the inflated titles
        // stay when it is off.
        if (showComments) comenItem.setTitle(getResources().getString(R.string.menu_hide_com));
        if (showNotes) noteItem.setTitle(getResources().getString(R.string.menu_hide_note));
        if (showNumbers) numbersItem.setTitle(getResources().getString(R.string.hide_num));
        // Expanding search sets searching and greys the sound icon, so speech is blocked.
        // Collapsing clears the flag and restarts loader 112 to bring the full chapter back. Both
        // return true so the action view can open and close.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false; soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(loaderContext).restartLoader(112, null, WickedInfant.this);
                return true;
            }
            @Override public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Click", "Search");
                searching = true; soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }
        });
        return true;
    }

    @Override public void onDestroy() {
        // TTS is released and every ad view destroyed before the database closes and super runs.
        releaseTts();
        if (facebookNativeAd != null) facebookNativeAd.destroy();
        if (admobNativeAdView != null) admobNativeAdView.destroy();
        if (admobBannerView != null) admobBannerView.destroy();
        if (webBannerView != null) webBannerView.destroy();
        if (adLayout != null) adLayout.removeAllViews();
        if (mediaView != null) mediaView.removeAllViews();
        if (verseDatabase != null) verseDatabase.close();
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.chapters:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Chap modal");
                chapterDialog.show(bookId, chapterCount, bookName);
                return true;
            case R.id.favorites:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Favorites");
                intent = new Intent(this, BrotherSyrians.class);
                startActivity(intent);
                return true;
            case R.id.highlighted:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Highlighted");
                intent = new Intent(this, StavesRemainder.class);
                startActivity(intent);
                return true;
            case R.id.notes:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Notes");
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                return true;
            // Reads whatever cursor the adapter holds at that moment, the same way the sound icon
            // does.
            case R.id.listen:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Listen");
                Cursor verses = verseAdapter.getCursor();
                speakChapter(verses);
                return true;
            case R.id.comen:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;
            case R.id.note:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;
            case R.id.numbers:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show numbers");
                toggleNumbers();
                return true;
            case R.id.text_size:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Text size");
                // Same font dialog call as the toolbar text icon.
                fontDialog.show(startVerse, bookId, chapterNumber,
                        chapterCount, bookName, dailyFlag);
                return true;
            case R.id.init:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Home");
                intent = new Intent(this, HoneycombBrothers.class);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Settings");
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_ads:
                if (analytics != null) analytics.trackEvent(appContext, "Chapter", "Top Menu", "Remove ads");
                intent = new Intent(this, RemoveAdsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onPause() {
        // TTS is released on every pause and rebuilt in onResume.
        releaseTts();
        // The web banner is paused only when a network is available, which matches the check in
        // onResume.
        if (appHelper.isNetworkAvailable(this) && webBannerView != null)
            webBannerView.onPause();
        if (admobBannerView != null) admobBannerView.pause();
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Ads resume first, then the TTS settings are read again so changes made in settings apply
        // on return.
        if (admobBannerView != null) admobBannerView.resume();
        if (appHelper.isNetworkAvailable(this) && webBannerView != null)
            webBannerView.onResume();
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(this);
        // The language falls back to the tts_lang resource when none is stored.
        ttsLanguage = settings.getString(
                "pref_audio_lang", getString(R.string.tts_lang));
        ttsVoices   = settings.getString("pref_audio_voices", null);
        // Speed and pitch are stored as ints in tenths, and 0 selects the defaults 1.1 and 0.8.
        // For example, a stored speed of 15 gives a rate of 1.5.
        ttsSpeed    = settings.getInt("pref_audio_speed", 0);
        ttsPitch    = settings.getInt("pref_audio_voice", 0);
        ttsSpeed = ttsSpeed == 0 ? 1.1 : (float) ttsSpeed / 10.0F;
        ttsPitch = ttsPitch == 0 ? 0.8 : (float) ttsPitch / 10.0F;
        // The engine is asked for the "com.google.android.tts" package with the application
        // context; onInit runs later, so the speak methods do nothing until ttsReady turns true.
        tts = new TextToSpeech(appContext.getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            // The ready flag is set before configuration, so speech may start even
                            // if a setting below throws.
                            ttsReady = true;
                            try {
                                tts.setLanguage(new Locale(ttsLanguage));
                                tts.setPitch((float) ttsPitch);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // A stored voice is a ";"-separated string: name; locale as
                                    // lang_COUNTRY; quality; latency; requires-network; and
                                    // features in brackets. For example,
                                    // "v;en_US;400;200;false;[a,b]" gives Locale("en","US"),
                                    // quality 400, latency 200, no network needed, and features
                                    // {a,b}.
                                    if (ttsVoices != null && ttsVoices.contains(";")) {
                                        String[] parts = ttsVoices.split(";");
                                        String[] localeParts = parts[1].split("_");
                                        String[] featureArray = parts[5]
                                                .substring(1, parts[5].length() - 1)
                                                .split(",");
                                        Set<String> features = new HashSet<>(
                                                Arrays.asList(featureArray));
                                        if (parts[0].contains("male"))
                                            features.add("male");
                                        else if (parts[0].contains("female"))
                                            features.add("female");
                                        // The Voice is rebuilt from the parsed fields in
                                        // constructor order: name, locale, quality, latency,
                                        // network requirement, features.
                                        Voice voice = new Voice(parts[0],
                                                new Locale(localeParts[0], localeParts[1]),
                                                Integer.parseInt(parts[2]),
                                                Integer.parseInt(parts[3]),
                                                Boolean.parseBoolean(parts[4]),
                                                features);
                                        tts.setVoice(voice);
                                    }
                                }
                                // The speech rate is set after the voice; a voice change can reset
                                // engine parameters.
                                tts.setSpeechRate((float) ttsSpeed);
                            } catch (NullPointerException ignored) {}
                        }
                    }
                }, "com.google.android.tts");
        // The progress listener is attached right after construction, before onInit, so it is in
        // place for the first utterance.
        ttsListener = new TtsProgressListener();
        tts.setOnUtteranceProgressListener(ttsListener);
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        // Stopping also releases TTS, covering cases where the activity stops without the pause
        // path having already cleared it.
        releaseTts();
        super.onStop();
    }

    // --- Search ---

    @Override public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the default behaviour; results change only when a query
        // is submitted.
        return false;
    }

    @Override public boolean onQueryTextSubmit(String query) {
        // Submitting sets searching, which blocks speech until the action view collapses, and runs
        // the adapter filter with the query.
        searching = true;
        verseAdapter.getFilter().filter(query);
        return true;
    }

    // --- Bottom sheet callback ---

    /** Click handler for the buttons of the verse bottom sheet (colors, share, copy, notes, favorites). */
    public void onColorPicked(View view) {
        // The verse is whatever showMarkDialog last stored. Defaults apply when nothing was
        // stored: id "1", verse "1", empty text, position 0 and a white prior colour.
        String id = prefs.getString("ver_id_color", "1");
        String num = prefs.getString("ver_number", "1");
        String texto = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", colorWhite);
        // The row view is found by list position, header included, matching the position stored by
        // showMarkDialog.
        View v = appHelper.getViewByPosition(position, verseListView);
        String msgNormal = appHelper.buildShareText(appContext, "Other", bookName,
                String.valueOf(chapterNumber), num, texto);
        // The ten palette colours are resolved from resources; the chosen one is stored as the
        // verse's mark value.
        int grayColor   = getResources().getColor(R.color.wtheseCannot);
        int blueColor   = getResources().getColor(R.color.rmilitaryBenjamin);
        int greenColor  = getResources().getColor(R.color.cpeaceTabernacle);
        int skyBlueColor = getResources().getColor(R.color.msuddenlyAdmirable);
        int marineBlueColor = getResources().getColor(R.color.gfightersPeople);
        int pinkColor   = getResources().getColor(R.color.dcherubimCountenance);
        int yellowColor = getResources().getColor(R.color.ocrucifiedShapely);
        int orangeColor = getResources().getColor(R.color.sadheringComparison);
        int violetColor = getResources().getColor(R.color.vzedekiahStrengthened);
        int brownColor  = getResources().getColor(R.color.cpeopleArrival);
        // Dispatch is by the id of the clicked sheet button.
        int viewId = view.getId();
        Intent intent;
        switch (viewId) {
            case R.id.btn_share:
                if (analytics != null)
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, msgNormal);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.share)));
                break;
            case R.id.btn_img:
                if (analytics != null)
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
                intent = new Intent(appContext, GoshenWithin.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", texto);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(num));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
            case R.id.btn_note:
                if (analytics != null)
                    analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
                noteDialog.openNote(Integer.parseInt(id));
                break;
            case R.id.btn_copy:
                if (analytics != null)
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // This copy takes only the raw verse text, unlike the context menu's copy,
                    // which copies the formatted share message.
                    clipboard.setText(texto);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)),
                            "SHORT");
                }
                break;
            case R.id.btn_favorites:
                if (analytics != null)
                    analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                if (verseDatabase.toggleFavorite(id))
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)),
                            "SHORT");
                else
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)),
                            "SHORT");
                break;
            case R.id.yellow:
                // When setMark reports success, the row animates from its prior colour to the new
                // one and a snackbar confirms. Otherwise the animation runs the other way, back to
                // the prior colour.
                if (verseDatabase.setMark(id, yellowColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, yellowColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, yellowColor, priorColor, 300, dailyFlag);
                break;
            case R.id.blue:
                if (verseDatabase.setMark(id, blueColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, blueColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, blueColor, priorColor, 300, dailyFlag);
                break;
            case R.id.green:
                if (verseDatabase.setMark(id, greenColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, greenColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, greenColor, priorColor, 300, dailyFlag);
                break;
            case R.id.skyblue:
                if (verseDatabase.setMark(id, skyBlueColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, skyBlueColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, skyBlueColor, priorColor, 300, dailyFlag);
                break;
            case R.id.marineblue:
                if (verseDatabase.setMark(id, marineBlueColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, marineBlueColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, marineBlueColor, priorColor, 300, dailyFlag);
                break;
            case R.id.pink:
                if (verseDatabase.setMark(id, pinkColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, pinkColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, pinkColor, priorColor, 300, dailyFlag);
                break;
            case R.id.gray:
                if (verseDatabase.setMark(id, grayColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, grayColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, grayColor, priorColor, 300, dailyFlag);
                break;
            case R.id.orange:
                if (verseDatabase.setMark(id, orangeColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, orangeColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, orangeColor, priorColor, 300, dailyFlag);
                break;
            case R.id.violet:
                if (verseDatabase.setMark(id, violetColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, violetColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, violetColor, priorColor, 300, dailyFlag);
                break;
            case R.id.brown:
                if (verseDatabase.setMark(id, brownColor)) {
                    appHelper.animateBackgroundColor(appContext, v, priorColor, brownColor, 300, dailyFlag);
                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else appHelper.animateBackgroundColor(appContext, v, brownColor, priorColor, 300, dailyFlag);
                break;
        }
        // Every branch ends by marking the button selected, restarting loader 112 so rows redraw
        // from the database, and dismissing the sheet.
        view.setSelected(true);
        LoaderManager.getInstance(loaderContext).restartLoader(112, null, this);
        if (bottomSheetDialog != null) bottomSheetDialog.dismiss();
    }

    // --- TTS progress listener inner class ---

    /** Listens for TTS utterance completion. */
    public class TtsProgressListener extends UtteranceProgressListener {
        @Override public void onStart(String utteranceId) {}

        /**
         * onDone runs off the main thread, so the icon update is posted to the UI thread. Only
         * utterances queued with an id reach it, which means each finished verse resets the icon
         * to the primary colour.
         */
        @Override public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }

        /**
         * Utterance errors are ignored, so the icon keeps whatever colour it had.
         */
        @Override public void onError(String utteranceId) {}
    }
}
