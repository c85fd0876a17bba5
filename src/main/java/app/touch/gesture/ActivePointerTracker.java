package app.touch.gesture;

import android.content.Context;
import android.view.MotionEvent;

import app.touch.MotionEventUtils;

/**
 * Tracks the last active pointer (finger).
 */
public class ActivePointerTracker extends TouchHandler {

    /**
     * Id of the active pointer. This is used to retain consistency during
     * drags/flings if multiple pointers are used.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Index of current active pointer
     */
    private int activePointerIndex = 0;

    public ActivePointerTracker(Context context) {
        super(context);
    }

    /**
     * Reads X for the active pointer; if reading at the stored index throws, falls back to the
     * primary pointer's X.
     */
    @Override
    float getPointerX (MotionEvent event) {
        try
        {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    /**
     * Same fallback as getPointerX, for the Y coordinate.
     */
    @Override
    float getPointerY (MotionEvent event) {
        try
        {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    @Override
    public boolean handleTouch (MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {

                // Remember the first pointer
                activePointerId = event.getPointerId(0);
                // Only the id is stored here; the index is looked up after the switch for every
                // event.
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:

                // Extract the index of the pointer that left the touch sensor
                final int pointerIndex = MotionEventUtils.getActionIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                // Lifting a non-active finger leaves the tracked pointer unchanged.
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Takes the other remaining pointer (index 1 if index 0 lifted, else 0). lastX
                    // and lastY are reset so the next move does not jump.
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // With no active id, the lookup below falls back to pointer id 0.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            default:
                break;
        }

        // Its possible to have multiple finger scrolling if multiple pointers
        // are used. But only one of them is active. This gets the index of that
        // active finger
        activePointerIndex = event.findPointerIndex(
                activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);

        // Indices shift as fingers join or leave, so activePointerIndex is recomputed from the id
        // before the base handler reads coordinates.
        return super.handleTouch(event);
    }
}
