/*
 * Handles the daily alarm broadcast: it reads one random verse, stores it for the home screen, and
 * posts a notification that opens the chapter screen on that verse. The database is opened and
 * closed within this one call. When the random pick misses, nothing is posted or saved. The
 * notification uses id 3010, the same id the chapter screen cancels when it is opened with "Daily"
 * set.
 */
package catholic.bible.english;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The daily verse, woken by the alarm that settings and the first run set: it picks a verse,
 * saves the extras that the home screen reads back and posts notification 3010, which opens it.
 */
public class UntilPharaoh extends BroadcastReceiver {

    static final String CHANNEL = "daily";
    static final int NOTIFICATION_ID = 3010;

    @Override
    public void onReceive(Context context, Intent alarm) {
        VerseDatabase database = new VerseDatabase(context);
        database.open();
        ArrayList<String> verse = database.getVerse();
        // getVerse returns an empty list when the random id has no row; returning then skips that
        // day rather than parsing missing fields.
        if (verse.isEmpty()) {
            database.close();
            return;
        }
        // Positions 0 to 4 follow getVerse's column order: number, book id, chapter, book name,
        // text. Position 5 is the verse _id, used in the saved extras below.
        int verseNumber = Integer.parseInt(verse.get(0));
        int bookId = Integer.parseInt(verse.get(1));
        int chapter = Integer.parseInt(verse.get(2));
        String bookName = verse.get(3);
        String text = verse.get(4);
        // The chapter count must be read before close, because bookColumn needs the open
        // connection; the screen uses it as its "ChapQuant" bound.
        int chapQuant = database.getChapterCount(bookId);
        database.close();
        AppHelper helper = AppHelper.INSTANCE;
        // chapter count, text, book id, book name, verse number, chapter, verse id, background
        helper.saveDailyExtras(context, Arrays.asList(String.valueOf(chapQuant), text,
                String.valueOf(bookId), bookName, String.valueOf(verseNumber), String.valueOf(chapter),
                verse.get(5), String.valueOf(helper.getBackgroundId(context))));

        // "Daily" = 1 with "Ver" tells the chapter screen to highlight that verse and clear this
        // notification.
        Intent open = new Intent(context, WickedInfant.class)
                .putExtra("Book", bookId).putExtra("Chap", chapter).putExtra("Ver", verseNumber)
                .putExtra("ChapQuant", chapQuant).putExtra("BookName", bookName).putExtra("Daily", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Reusing the notification id as the request code, together with UPDATE_CURRENT, makes
        // each day's tap intent replace the previous day's extras instead of opening an old verse.
        PendingIntent tap = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Example: book "Genesis", chapter 1, verse 3 gives "Genesis 1:3", which is appended to
        // the daily title.
        String reference = bookName + " " + chapter + ":" + verseNumber;
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_list)
                .setContentTitle(context.getString(R.string.daily_title) + ": " + reference)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
