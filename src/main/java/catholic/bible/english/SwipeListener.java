/*
 * Feeds every touch to a GestureDetector and maps only qualifying flings to four hook methods,
 * which subclasses override. The dominant axis decides the direction. A horizontal fling becomes
 * previous or next; a vertical one shows or hides the menu. onTouch always returns false, so the
 * view's own scrolling, clicks and long presses keep working.
 */
package catholic.bible.english;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into page turns: a swipe to the right is "previous", to the left
 * "next"; a swipe down shows the menu and a swipe up hides it. The view still gets every touch.
 */
public class SwipeListener implements View.OnTouchListener {

    /**
     * Both thresholds are in pixels as reported by MotionEvent and GestureDetector: distance
     * between down and up, and velocity in pixels per second.
     */
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;
    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down tells the detector the gesture is of interest; the result
                // never reaches the view because onTouch ignores it.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) return false;
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // Ties go to the vertical branch. Example: dx = 150, dy = -40, velocityX = 300 is
                // horizontal, passes both thresholds, and since dx > 0 it calls onSwipePrevious.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) return false;
                    // A finger moving right, with positive dx, means previous and moving left
                    // means next; likewise moving down, with positive dy, shows the menu.
                    if (dx > 0) onSwipePrevious();
                    else onSwipeNext();
                } else {
                    if (Math.abs(dy) < MIN_DISTANCE || Math.abs(velocityY) < MIN_VELOCITY) return false;
                    if (dy > 0) onShowMenu();
                    else onHideMenu();
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning false lets the view handle the same event normally, so a swipe over a list
        // still scrolls it.
        return false;
    }

    /**
     * The four hooks do nothing by default, so an instance that is not subclassed only consumes
     * gestures without effect.
     */
    public void onSwipePrevious() {}

    public void onSwipeNext() {}

    public void onShowMenu() {}

    public void onHideMenu() {}
}
