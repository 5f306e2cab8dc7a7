/*
 * Gathers stateless helpers reached through the single INSTANCE constant. Screens call them to
 * read and write two preference stores, schedule repeating alarms for receivers named by class,
 * build and share verse text and images, open other apps and pages, and load interstitial ads.
 * Persistent state lives only in preferences: the private "BiblePreferences" file holds the font
 * size, the daily verse, counters and the exit flag, while the default preferences hold the
 * toolbar switch and alarm times. The exit interstitial works with the home screen through the
 * "exitApp" flag, which is set before the ad loads and cleared when it fails.
 */
package catholic.bible.english;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;

/** The screens' shared helpers: preferences, alarms, sharing, ads, animations and dimensions. */
public enum AppHelper {
    INSTANCE;

    /**
     * Written under "ShorcutInstalled" once a pin request is accepted, and returned by
     * getShortcutVersion.
     */
    private static final int SHORTCUT_VERSION = 1;
    /**
     * Request code under which the overlay settings screen reports back to the fragment passed to
     * requestOverlayPermission.
     */
    private static final int OVERLAY_REQUEST = 45;
    /**
     * Any one of these package names counts as installed for isFacebookInstalled.
     */
    private static final String[] FACEBOOK_PACKAGES =
            {"com.facebook.katana", "com.facebook.orca", "com.facebook.android", "com.facebook.lite"};

    /** The vendors' auto-start settings screens; the first one that resolves is opened. */
    public final List<Intent> autostartIntents = Arrays.asList(
            vendorScreen("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            vendorScreen("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            vendorScreen("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            vendorScreen("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            vendorScreen("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            vendorScreen("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            vendorScreen("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            vendorScreen("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

    private static Intent vendorScreen(String pkg, String cls) {
        // Each intent names an explicit component, so it reaches only that activity; starting it
        // throws ActivityNotFoundException when the package or class is missing on the device.
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // --- preferences and settings ---

    public SharedPreferences getPreferences(Context context) {
        // A private file separate from the default preferences used by isToolbarEnabled and
        // setAlarm; a key written in one store is not seen in the other.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public int getFontSize(Context context) {
        // 0 means no size was ever picked, and styleBookName leaves text unsized for 0;
        // FontSizeDialog writes the chosen value here.
        return getPreferences(context).getInt("fontSize", 0);
    }

    public String getDefaultVerseTime() {
        // Given in the "H:M" form that setAlarm splits on the colon.
        return "8:00";
    }

    public boolean isToolbarEnabled(Context context) {
        // Reads the default preferences, not the "BiblePreferences" file, and counts as on until
        // the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", true);
    }

    public void startToolbar(Context context) {
        context.startService(new Intent(context, ToolbarService.class));
    }

    /** Starts the toolbar notification when the app offers it and the user keeps it on. */
    public void startToolbarOnLaunch(Context context, Analytics analytics, String source) {
        // A stored "toolbar" value wins over the resource default, which must parse as an integer.
        // Only 1 means offered, and the notification starts only when the user switch is also on.
        int offered = getPreferences(context).getInt("toolbar",
                Integer.parseInt(context.getString(R.string.toolbar_notification)));
        if (offered == 1 && isToolbarEnabled(context)) {
            startToolbar(context);
            analytics.trackEvent(context, "Toolbar", "Start", source);
        }
    }

    /**
     * Stores the time ("H:M") under prefKey and sets a daily or weekly alarm for the receiver
     * class receiverName of this package, or cancels it for "never".
     */
    public void setAlarm(int requestCode, String time, Context context, String period,
                         String receiverName, int id, String prefKey) {
        // The time must contain a colon with numbers on both sides, or parsing throws before
        // anything is stored or scheduled.
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        // Stored after parsing, so leading zeros drop: "08:05" is kept as "8:5". The time is
        // stored even when the period is "never".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(prefKey, hour + ":" + minute).apply();
        // receiverName is appended to the package name after a dot, so it names a class directly
        // inside this package.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + receiverName);
        intent.putExtra("id", id);
        // PendingIntents match on request code and intent but not on extras, so the same
        // requestCode finds the alarm set earlier. FLAG_UPDATE_CURRENT then replaces its "id"
        // extra, and cancel removes that alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ("never".equals(period)) {
            alarms.cancel(alarmIntent);
            return;
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, minute);
        start.set(Calendar.SECOND, 0);
        // A time already passed today moves to tomorrow: at 9:00, "8:00" first fires tomorrow at
        // 8:00 while "10:00" fires today. Seconds are zeroed, but milliseconds keep the current
        // value.
        if (start.getTimeInMillis() <= System.currentTimeMillis()) start.add(Calendar.DAY_OF_MONTH, 1);
        // Any period other than "week" and "never" repeats daily.
        long interval = "week".equals(period) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // RTC_WAKEUP wakes the device at wall-clock time; on newer platform versions repeating
        // alarms set this way may be delivered inexactly.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), interval, alarmIntent);
    }

    /** The eight extras of the last daily verse, in the order the home screen reads them. */
    public ArrayList<String> getDailyExtras(Context context) {
        ArrayList<String> extras = new ArrayList<>();
        try {
            // A missing preference reads as "[]" and gives an empty list.
            JSONArray saved = new JSONArray(getPreferences(context).getString("dailyVerse", "[]"));
            for (int i = 0; i < saved.length(); i++) extras.add(saved.getString(i));
        } catch (JSONException e) {
            // Malformed JSON also gives an empty list rather than the entries read before the
            // error.
            extras.clear();
        }
        return extras;
    }

    public void saveDailyExtras(Context context, List<String> extras) {
        // Stored as a JSON array string, the form getDailyExtras parses back.
        getPreferences(context).edit().putString("dailyVerse", new JSONArray(extras).toString()).apply();
    }

    public String formatLabel(String text) {
        StringBuilder label = new StringBuilder();
        // Splitting the trimmed text on runs of whitespace collapses spacing, so "  holy   bible "
        // becomes "Holy Bible". Only each word's first letter is upper-cased; the rest keep their
        // case.
        for (String word : text.trim().split("\\s+")) {
            // An empty or blank input splits into one empty word, which is skipped here, so the
            // result is "".
            if (word.isEmpty()) continue;
            if (label.length() > 0) label.append(' ');
            label.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return label.toString();
    }

    // --- permissions ---

    public PermissionRequest buildPermissionRequest(Context context, Fragment host, int requestCode,
                                                    String permission) {
        // The rationale dialog reuses the app's yes and no strings as its buttons, and the result
        // reaches host under requestCode.
        return new PermissionRequest.Builder(host, requestCode, permission)
                .setRationale(context.getString(R.string.permission_rationale))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /** @return true when the app may already draw over other apps; else the system screen opens */
    public boolean requestOverlayPermission(Context context, Fragment host) {
        // Before Android M the permission is granted at install, so true comes back without a
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
        // The outcome arrives in the fragment's onActivityResult under OVERLAY_REQUEST, not
        // through this return value.
        host.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), OVERLAY_REQUEST);
        return false;
    }

    // --- window, dimensions, animations ---

    public void setupWindow(Context context, Window window) {
        // The status bar colour can only be set from Lollipop on; on older versions nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    public void setupStatusBar(Activity activity) {
        setupWindow(activity, activity.getWindow());
    }

    public int dpToPx(Context context, int dp) {
        // Scales by the display density and rounds: 16 dp at density 2.0 gives 32 px. pxToDp
        // reverses this, so 25 px at 1.5 gives 17 dp.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public void animateBackgroundColor(Context context, View view, int from, int to, int millis, int daily) {
        // A null view returns before any animator is built.
        if (view == null) return;
        // ArgbEvaluator blends each channel separately, so from and to must be ARGB colour ints,
        // not resource ids.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void animateTabChange(GridView grid, int millis) {
        // Fades the grid in from fully transparent to opaque.
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(millis);
        grid.startAnimation(fade);
    }

    /** The row at a list position (headers counted), built by the adapter when it is off screen. */
    public View getViewByPosition(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        // Child indexes count from the first visible row. With rows 10 to 14 on screen, position
        // 12 is child 2, while position 20 gets a fresh view from the adapter that is not attached
        // to the list.
        if (position < first || position >= first + list.getChildCount())
            return list.getAdapter().getView(position, null, list);
        return list.getChildAt(position - first);
    }

    public void showSnackbar(Context context, View view, String message, String length) {
        // Only the exact string "LONG" gives a long snackbar; anything else, null included, gives
        // a short one.
        Snackbar.make(view, message, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    // --- text ---

    public Spannable styleBookName(String name, int fontSize) {
        SpannableString styled = new SpannableString(name);
        // Sizes are in dp because the span's second argument is true. A size of 0 (the getFontSize
        // default) or a negative size leaves the text unstyled.
        if (fontSize > 0)
            styled.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /** Colours every occurrence of swatch in text. */
    public CharSequence highlightText(String text, String swatch, int color) {
        SpannableString styled = new SpannableString(text);
        // The search resumes after the end of each match, so matches never overlap: swatch "aa" in
        // "aaa" is coloured once, at 0.
        for (int i = text.indexOf(swatch); i >= 0; i = text.indexOf(swatch, i + swatch.length()))
            styled.setSpan(new ForegroundColorSpan(color), i, i + swatch.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /** The code of the text's translation; English is the one the app ships. */
    public String getTranslation(Context context) {
        return context.getString(R.string.translation);
    }

    public String getTestament(Context context) {
        // Returns the same value as getTranslation.
        return getTranslation(context);
    }

    /** The stored text is English, the one translation shipped, so it stays as it is. */
    public String translate(String text, String translation) {
        return text;
    }

    public String getBookKey(String bookKey, String translation) {
        // Passes through translate, so the key comes back unchanged.
        return translate(bookKey, translation);
    }

    public String extractNumber(String text) {
        // Drops every non-digit: "Chapter 12a" gives "12", and text with no digits gives "".
        return text.replaceAll("\\D", "");
    }

    /** Shorter verses get larger text on the verse image. */
    public int computeTextSize(int baseSize, String text) {
        int length = text.length();
        // The bounds are inclusive. With base 14, a 100-character verse gets 23, 150 characters
        // get 19, 250 characters get 16, and 301 or more stay at 14.
        if (length <= 100) return baseSize + 9;
        if (length <= 200) return baseSize + 5;
        if (length <= 300) return baseSize + 2;
        return baseSize;
    }

    /** "FB" quotes the verse, "WA" puts the reference in bold, "Other" adds the store link. */
    public String buildShareText(Context context, String form, String book, String chapter,
                                 String verse, String text) {
        // The reference joins the parts as in "John 3:16". form must not be null, since a switch
        // on a null String throws NullPointerException.
        String reference = book + " " + chapter + ":" + verse;
        switch (form) {
            case "FB":
                return "\"" + text + "\"\n" + reference;
            case "WA":
                return "*" + reference + "* " + text;
            default:
                // Any form other than "FB" and "WA" takes this longest text, which opens with a
                // cross sign and ends with the app title and its store page.
                return "\u271D " + reference + "\n\n\"" + text + "\"\n\n" + context.getString(R.string.title)
                        + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        }
    }

    /** The reading hint about the volume is shown the first three times. */
    public boolean isSpeechHintEnabled(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The counter rises on every call, so calls one to three return true and the fourth onward
        // return false. Each call uses up one showing, whether or not the hint is then displayed.
        int shown = prefs.getInt("speechHint", 0);
        prefs.edit().putInt("speechHint", shown + 1).apply();
        return shown < 3;
    }

    // --- navigation and outside apps ---

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse,
                            int chapQuant, int daily) {
        // The extra keys are the ones the chapter screen reads. verse and daily are passed as
        // given, and ChapterDialog passes 0 for both.
        Intent intent = new Intent(context, WickedInfant.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("BookName", bookName.trim());
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        try {
            // When no app handles the URL, the exception is swallowed and nothing opens.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void rateApp(Context context) {
        try {
            // Tries the store app's market scheme first and falls back to the web store page when
            // no app handles it.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /** The store ("str") and video ("vid") pages are served from server_url when online. */
    public boolean isLinkOffered(Context context, String key) {
        // True whenever a network is connected.
        return isNetworkAvailable(context);
    }

    public void openOfferedLink(Context context, String key) {
        // server_url is joined directly to key, so it must end with a separator. With key "vid"
        // the page is server_url + "vid/" + the package name + ".html".
        openUrl(context, context.getString(R.string.server_url) + key + "/" + context.getPackageName() + ".html");
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isPackageInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that is
            // turned into false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookInstalled(Context context) {
        // Stops at the first listed package found.
        for (String pkg : FACEBOOK_PACKAGES) if (isPackageInstalled(context, pkg)) return true;
        return false;
    }

    // --- home screen shortcut ---

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public boolean shouldCreateShortcut(Context context) {
        // True when the launcher can pin shortcuts.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void createShortcut(Context context, Analytics analytics) {
        Intent launch = new Intent(context, IntroActivity.class).setAction(Intent.ACTION_MAIN);
        // The fixed id "bible" means a repeated request refers to the same shortcut, which opens
        // IntroActivity with ACTION_MAIN.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_list))
                .setIntent(launch)
                .build();
        // requestPinShortcut returns true once the launcher takes the request, before the user
        // confirms, so the version is recorded even if the user then declines.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
            analytics.trackEvent(context, "Shortcut", "Create", "Home");
        }
    }

    // --- verse image ---

    public int getBackgroundId(Context context) {
        // The array is read only for its length. It must not be empty, since nextInt(0) throws
        // IllegalArgumentException.
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
        int count = backgrounds.length();
        backgrounds.recycle();
        // Returns an index from 0 to count - 1, which getBackgroundDrawable maps back onto the
        // same array.
        return new Random().nextInt(count);
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
        // Any id wraps onto the array: with 5 entries, 7 selects entry 2 and -3 selects entry 3.
        // An entry that is not a colour yields 0, a transparent drawable.
        int color = backgrounds.getColor(Math.abs(backgroundId) % backgrounds.length(), 0);
        backgrounds.recycle();
        return new ColorDrawable(color);
    }

    public Bitmap getBitmapFromView(View view) {
        // Width and height are raised to at least 1 because createBitmap throws on a zero size, as
        // for a view not yet laid out; such a view gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Draws the view as it currently looks onto the bitmap's canvas.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image as a JPEG under the app's files (images/folder/fileName.jpg) and returns a
     * content Uri that a share target can read, or null when it cannot be written.
     */
    public Uri saveImage(Context context, Bitmap bitmap, boolean checkAppInstalled, String title,
                         String description, String fileName, String folder, boolean overwrite) {
        File dir = new File(new File(context.getFilesDir(), "images"), folder);
        File file = new File(dir, fileName + ".jpg");
        // Without overwrite an existing file is reused as it is, so a repeated name with new
        // content returns the old image.
        if (overwrite || !file.exists()) {
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes JPEG at quality 90. A failed compression or write returns null, which
                // callers must handle.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
            } catch (IOException e) {
                return null;
            }
        }
        // The authority is the package name plus ".fileprovider". It must match a declared
        // FileProvider whose paths cover files/images, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // --- ads ---

    public int getAdStrategy(Context context) {
        // The resource must hold an integer, or this throws NumberFormatException; the same holds
        // for getAdmobNativeMode.
        return Integer.parseInt(context.getString(R.string.ad_strategy));
    }

    public int getAdmobNativeMode(Context context) {
        return Integer.parseInt(context.getString(R.string.admob_native_mode));
    }

    /** Shows an interstitial when one is filled; with no fill nothing more happens. */
    public void showInterstitial(Analytics analytics, Context context, Activity activity) {
        loadInterstitial(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load is only logged, with the error in the label.
                analytics.trackEvent(context, "Admob", "Interstitial", "Error: " + error);
            }
        }, activity);
    }

    /**
     * The exit interstitial: the exit flag tells the home screen to finish once the ad is closed.
     * With no fill the app closes at once, as it does without an interstitial.
     */
    public void showExitInterstitial(int exitCount, Context context) {
        // Set before the load starts, so the flag is already stored when the ad appears and later
        // closes.
        setExitFlag(context, true);
        // exitCount - 1 is stored under "exits" whether or not the ad loads.
        getPreferences(context).edit().putInt("exits", exitCount - 1).apply();
        loadInterstitial(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Cleared first so the flag does not stay on after a failed load. finishAffinity
                // then closes every activity of the task, which happens only when the context is
                // an Activity.
                setExitFlag(context, false);
                if (context instanceof Activity) ((Activity) context).finishAffinity();
            }
        }, context instanceof Activity ? (Activity) context : null);
    }

    private void loadInterstitial(Context context, AdListener onError, Activity activity) {
        // A new ad object is built on every call and shown as soon as it loads; nothing keeps it
        // for later.
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.admob_interstitial));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Skips showing while the activity is finishing, so no ad appears over a closing
                // screen; with a null activity the ad always shows.
                if (activity == null || !activity.isFinishing()) ad.show();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Only failures reach the caller's listener; this wrapper passes on none of its
                // other callbacks.
                onError.onAdFailedToLoad(error);
            }
        });
        // The request carries the process-wide last known location held in BibleApplication.
        ad.loadAd(new AdRequest.Builder().setLocation(BibleApplication.lastLocation).build());
    }

    public void setExitFlag(Context context, boolean exit) {
        // Written to the private preferences so it outlives the activity; isExitRequested reads it
        // with false as the default.
        getPreferences(context).edit().putBoolean("exitApp", exit).apply();
    }

    public boolean isExitRequested(Context context) {
        return getPreferences(context).getBoolean("exitApp", false);
    }

    /** Asks once for a rating; null when it was asked before. */
    public AlertDialog showRatePrompt(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The flag is set before the dialog shows, so a dismissed or ignored prompt still counts
        // as asked.
        if (prefs.getBoolean("ratePrompt", false)) return null;
        prefs.edit().putBoolean("ratePrompt", true).apply();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_body)
                .setPositiveButton(R.string.menu_rateus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.exit_no, null)
                .show();
    }
}
