/*
 * Turns a touch sequence into drag and fling callbacks. ACTION_DOWN starts a velocity tracker,
 * each ACTION_MOVE past the touch slop reports the step since the last handled event, and
 * ACTION_UP reports a fling when the release is fast enough. lastX and lastY carry the previous
 * position from call to call, and the tracker lives only from down to up or cancel.
 */
package app.touch.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns a single-pointer touch sequence into drag and fling events for an OnGestureListener.
 */
public class TouchHandler {

    /**
     * Position of the pointer at the last event that was handled.
     */
    float lastX, lastY;

    OnGestureListener listener;

    private final float touchSlop;
    private final float minimumVelocity;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    public TouchHandler(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the event's first pointer; like getPointerY it is package-private and can be
     * overridden.
     */
    float getPointerX(MotionEvent event) {
        return event.getX();
    }

    float getPointerY(MotionEvent event) {
        return event.getY();
    }

    /**
     * True while a pinch is in progress; drags are not reported then.
     */
    public boolean isScaling() {
        // Returns false here, so every move past the slop is reported as a drag unless an override
        // says otherwise.
        return false;
    }

    public boolean handleTouch(MotionEvent event) {
        float x = getPointerX(event);
        float y = getPointerY(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement below the slop is kept in lastX and lastY until the drag starts.
                if (!dragging && Math.hypot(x - lastX, y - lastY) < touchSlop) {
                    return true;
                }
                // Example with a slop of 8: a move of (3, 4) from the down point is 5 px and is
                // swallowed. The next move, at (6, 8), is 10 px, so dragging starts and onDrag
                // gets (6, 8), the whole way from the down point.
                dragging = true;
                if (!isScaling()) {
                    listener.onDrag(x - lastX, y - lastY);
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // 1000 gives pixels per second, and only the larger magnitude is compared: a
                    // release at (-1200, 300) flings whenever the minimum fling velocity is at
                    // most 1200.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= minimumVelocity) {
                        listener.onFling(velocityX, velocityY);
                    }
                }
                // falls through: the sequence is over
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Updated for every action that reaches this point, pointer actions included, so the next
        // move is measured from this event.
        lastX = x;
        lastY = y;
        return true;
    }
}
