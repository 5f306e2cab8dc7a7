/*
 * Keeps the application context in a static field so that code without a context can reach it
 * through getContext. The other static fields are process-wide and return to their initial values
 * when the process restarts.
 */
package catholic.bible.english;

import android.app.Application;
import android.content.Context;
import android.location.Location;

/**
 * The Application class. It holds the process-wide ad switches, the last known location that ad
 * requests carry, the number of chapters opened in this process and the intro's permission title.
 */
public class BibleApplication extends Application {

    public static boolean admobAdsEnabled = true;
    public static boolean facebookAdsEnabled = true;
    /**
     * Null until assigned; AppHelper passes it to every ad request.
     */
    public static Location lastLocation;
    public static int openCount;
    private static Context appContext;
    private int permissionTitle;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs. Content providers are created before Application.onCreate, so they
        // must not rely on getContext.
        appContext = getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /** Chapters opened in this process; the exit interstitial waits for more than one. */
    public int getOpenCount() {
        return openCount;
    }

    public int getPermissionTitle() {
        return permissionTitle;
    }

    public void setPermissionTitle(int permissionTitle) {
        this.permissionTitle = permissionTitle;
    }
}
