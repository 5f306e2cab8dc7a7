/*
 * Runs the app the way the launcher would and records what each screen shows. It finds the
 * launcher activity through the package manager, starts it, taps Next until the intro finishes,
 * then follows the activities started from the current screen one after another. Each shown screen
 * has its visible texts printed and, if it has been laid out, a PNG written to target/screens
 * under its class name. Intents without a component are printed, not started.
 */
package catholic.bible.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not one of the tests): the host's part of starting the app. It starts the launcher
 * as Android would, starts each activity that a screen asks for, prints the texts each screen
 * shows and writes it as a PNG to target/screens. On a first run it taps through the intro.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Robolectric builds activities from a component, so the launcher class is looked up. The
        // first match is used, and the call throws if none exists.
        launch.setClassName(launch.getPackage(), RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        Activity screen = show(launch);
        Button next = screen.findViewById(R.id.introNext);
        // Without an intro button, as on a later run, the loop is skipped. It also stops once the
        // screen finishes.
        while (next != null && !screen.isFinishing()) {
            System.out.println("[tap] " + next.getText());
            next.performClick();
            idle();
        }
        // Intents are read from whichever screen was shown last, so the walk follows one chain of
        // screens.
        for (Intent started = shadowOf(screen).getNextStartedActivity(); started != null;
             started = shadowOf(screen).getNextStartedActivity()) {
            if (started.getComponent() == null) {
                System.out.println("[outside the app] " + started);
                continue;
            }
            screen = show(started);
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return show(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Runs the main looper while the screens' loaders finish on their own threads. */
    private static void idle() throws InterruptedException {
        // Twenty rounds of 50 ms give the loaders about a second to finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Activity show(Activity activity) throws Exception {
        idle();
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + name);
        View decor = activity.getWindow().getDecorView();
        print(decor);
        File dir = new File("target/screens");
        dir.mkdirs();
        // A zero-size decor view is not drawn, since a bitmap needs positive dimensions.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // A screen shown twice overwrites its earlier PNG, because the file is named by class
            // name.
            File png = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture " + png.getAbsolutePath());
        }
        return activity;
    }

    private static void print(View view) {
        // A view that is not visible is skipped, together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
