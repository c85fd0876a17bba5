package app.touch.gesture;

import android.view.ScaleGestureDetector;

/**
 * Hands each step of a pinch on to the handler's gesture listener.
 */
class GestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final ScaleTouchHandler handler;

    GestureListener(ScaleTouchHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        handler.listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        // Returning true resets the detector's base span, so each factor is relative to the
        // previous step.
        return true;
    }
}
