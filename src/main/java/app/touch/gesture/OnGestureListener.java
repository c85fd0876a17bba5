package app.touch.gesture;

/**
 * Receives the drags, flings and scale steps that a TouchHandler finds in touch events.
 */
public interface OnGestureListener {

    /**
     * The active pointer moved by dx, dy pixels.
     */
    void onDrag(float dx, float dy);

    /**
     * The pointer was released while moving at the given speed, in pixels per second.
     */
    void onFling(float velocityX, float velocityY);

    /**
     * The pinch changed its span by scaleFactor about the focus point.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
