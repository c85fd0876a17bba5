package app.touch;

import android.view.MotionEvent;

/**
 * Helpers for reading MotionEvent actions.
 */
public class MotionEventUtils {

    /**
     * The index of the pointer that an ACTION_POINTER_DOWN or ACTION_POINTER_UP action names.
     */
    public static int getActionIndex(int action) {
        // Example: 0x0105, a second pointer going down, gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
