/*
 * Adds pinch-scale detection to the active-pointer tracking. Each touch event goes first to a
 * platform ScaleGestureDetector and then to the parent tracker, and isScaling reports whether the
 * detector has a gesture in progress.
 */
package app.touch.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Extends the pointer-tracking touch event handler to allow for
 * scaling
 */
public class ScaleTouchHandler extends ActivePointerTracker {

    /**
     * The scale gesture detector
     */
    protected final ScaleGestureDetector scaleDetector;

    public ScaleTouchHandler(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(
                context, new GestureListener(this));
    }

    @Override
    public boolean isScaling () {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean handleTouch (MotionEvent event) {
        // The detector must see every event, but its return value is ignored; the result comes
        // from the parent.
        scaleDetector.onTouchEvent(event);
        return super.handleTouch(event);
    }
}
