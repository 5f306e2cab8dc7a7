/*
 * Keeps an ongoing toolbar notification alive as a foreground service and also receives that
 * notification's button taps. Every start rebuilds and re-posts the same notification, id 3011. A
 * start with an action first stores the action under "ExtraData" and brings HoneycombBrothers to
 * the front, which reads the action back. The four action buttons send their intents back to this
 * service; the fifth opens EquipmentOutside directly.
 */
package catholic.bible.english;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * The persistent toolbar notification, held by this foreground service. Its buttons come back
 * here with an action, which is written as "ExtraData" for the home screen to open once; its
 * settings button opens EquipmentOutside.
 */
public class ToolbarService extends Service {

    static final int NOTIFICATION_ID = 3011;
    private static final String CHANNEL = "toolbar";
    /**
     * ACTIONS and TITLES are parallel arrays: index i supplies both the button label and the
     * intent action, so they must keep the same length and order.
     */
    private static final String[] ACTIONS = {"Favorites", "Notes", "Daily", "Random"};
    private static final int[] TITLES = {R.string.favorites, R.string.notes, R.string.daily_title, R.string.random};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts deliver a null intent, and the start that first shows the toolbar
        // carries no action, so both only rebuild the notification.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            AppHelper.INSTANCE.getPreferences(this).edit().putString("ExtraData", action).apply();
            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP reuses
            // an existing home screen instead of stacking another.
            startActivity(new Intent(this, HoneycombBrothers.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating the same channel again on each start
        // leaves the existing one as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.toolbar_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder toolbar = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_list)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true);
        for (int i = 0; i < ACTIONS.length; i++) {
            Intent button = new Intent(this, ToolbarService.class).setAction(ACTIONS[i]);
            // Request code i keeps each button's PendingIntent distinct. UPDATE_CURRENT refreshes
            // a matching one that already exists instead of creating another.
            toolbar.addAction(0, getString(TITLES[i]), PendingIntent.getService(this, i, button,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Request code ACTIONS.length, which is 4, keeps the settings PendingIntent from matching
        // any of the four button codes 0 to 3.
        toolbar.addAction(0, getString(R.string.settings), PendingIntent.getActivity(this, ACTIONS.length,
                new Intent(this, EquipmentOutside.class), PendingIntent.FLAG_IMMUTABLE));
        startForeground(NOTIFICATION_ID, toolbar.build());
        // The system recreates a killed service, so the toolbar returns without the app being
        // opened.
        return START_STICKY;
    }

    /**
     * The notification is cancelled explicitly when the service stops, so no stale toolbar
     * remains.
     */
    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
