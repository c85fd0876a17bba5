package app.touch;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.touch.gesture.OnGestureListener;
import app.touch.gesture.ScaleTouchHandler;
import app.touch.scroll.FlingScroller;

/**
 * Makes an ImageView zoomable: pinch zooms about the fingers' focus, one finger drags the zoomed
 * picture and a fling keeps it moving. The gestures are kept in a matrix applied on top of the fit
 * of the picture to the view, and the picture never leaves the view's edges.
 */
public class PhotoAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, OnGestureListener, Runnable {
    /**
     * Limits on the zoom matrix's own scale, so 1 is the fit and zooming out below it is not
     * possible.
     */
    static final float MIN_SCALE = 1f;
    static final float MAX_SCALE = 3f;

    private ImageView view;
    private final ScaleTouchHandler gestures;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable;
    private int viewWidth, viewHeight;
    private FlingScroller fling;

    public PhotoAttacher(ImageView imageView) {
        view = imageView;
        view.setOnTouchListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // MATRIX lets setImageMatrix take effect; the chosen fit is built in baseMatrix instead.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        gestures = new ScaleTouchHandler(view.getContext());
        gestures.setOnGestureListener(this);
        // Before layout the size is 0, so the fit stays identity until onGlobalLayout sees a real
        // size.
        update();
    }

    /**
     * Turns zooming on or off; either way the picture goes back to its fit.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    /**
     * Sets how the picture is fitted to the view before any zoom.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Lets go of the view; nothing is done after this.
     */
    public void cleanup() {
        if (view != null) {
            stopFling();
            view.setOnTouchListener(null);
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Re-fit only on a size change, because update drops the zoom.
        if (view != null && (view.getWidth() != viewWidth || view.getHeight() != viewHeight)) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable || view.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling so the finger takes over at once.
            stopFling();
        }
        return gestures.handleTouch(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        keepInView();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        zoomMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // The new scale is clamped and factor is the step that reaches it: scale 2.5 with
        // scaleFactor 1.5 aims at 3.75, is held to 3, so factor is 1.2.
        float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor)) / scale;
        // Scaling about the focus keeps the point under the fingers in place.
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /**
     * The scroller runs over the picture's offset, the negated left and top of its rectangle.
     */
    @Override
    public void onFling(float velocityX, float velocityY) {
        RectF shown = shownRect();
        // The range is how far the picture overhangs the view, 0 when it fits.
        int maxX = Math.max(0, Math.round(shown.width()) - viewWidth);
        int maxY = Math.max(0, Math.round(shown.height()) - viewHeight);
        fling = new FlingScroller(view.getContext());
        // Offsets are negated positions: left -200 starts at 200. Velocity is negated too, since a
        // larger offset moves the picture the other way.
        fling.fling(Math.min(maxX, Math.max(0, Math.round(-shown.left))), Math.min(maxY, Math.max(0, Math.round(-shown.top))),
                Math.round(-velocityX), Math.round(-velocityY), 0, maxX, 0, maxY, 0, 0);
        // Runs run() on the next frame.
        view.postOnAnimation(this);
    }

    /**
     * One step of the fling animation.
     */
    @Override
    public void run() {
        if (view != null && fling != null && fling.computeScroll()) {
            RectF shown = shownRect();
            // Shifts by the gap between the current left and -currX: left -200 and currX 250 give
            // -50, so left becomes -250.
            zoomMatrix.postTranslate(-fling.getCurrX() - shown.left, -fling.getCurrY() - shown.top);
            keepInView();
            view.postOnAnimation(this);
        }
    }

    private void stopFling() {
        if (fling != null) {
            fling.forceFinish(true);
            fling = null;
        }
    }

    /**
     * Fits the picture to the view's current size and drops the zoom.
     */
    private void update() {
        stopFling();
        // The size is stored so onGlobalLayout can spot a change.
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = view.getDrawable();
        // With no drawable or no size, both matrices stay identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            float scale;
            switch (scaleType) {
                case CENTER:
                    scale = 1f;
                    break;
                case CENTER_CROP:
                    // Covers the view: a 200x100 picture in a 100x100 view takes max(0.5, 1) = 1.
                    scale = Math.max(viewWidth / width, viewHeight / height);
                    break;
                case CENTER_INSIDE:
                    // Shrinks to fit but never enlarges.
                    scale = Math.min(1f, Math.min(viewWidth / width, viewHeight / height));
                    break;
                default:
                    baseMatrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight),
                            scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                                    : scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                                    : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
                    // 0 marks that setRectToRect has already set the base matrix.
                    scale = 0f;
                    break;
            }
            if (scale > 0f) {
                baseMatrix.setScale(scale, scale);
                // Centers the scaled picture: 200 wide at 0.5 in a 300 view moves right by (300 -
                // 100) / 2 = 100.
                baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
            }
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // The zoom comes after the fit, in view pixels, so drag deltas and pinch focus points
        // apply unchanged.
        drawMatrix.postConcat(zoomMatrix);
        view.setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shared rect, which the next call overwrites, and reads drawMatrix, so apply must
     * have run first.
     */
    private RectF shownRect() {
        Drawable drawable = view.getDrawable();
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Moves the picture back so that it covers the view along each side it is larger than, and
     * stands where the fit puts it along each side it is smaller than.
     */
    private void keepInView() {
        // Refreshes drawMatrix so shownRect sees the latest zoom.
        apply();
        RectF shown = shownRect();
        // Places a small picture where its fit would: start for FIT_START, end for FIT_END, center
        // otherwise.
        float align = scaleType == ImageView.ScaleType.FIT_START ? 0f : scaleType == ImageView.ScaleType.FIT_END ? 1f : 0.5f;
        zoomMatrix.postTranslate(inView(shown.left, shown.right, viewWidth, align), inView(shown.top, shown.bottom, viewHeight, align));
        apply();
    }

    /**
     * Returns the shift along one axis. Example: size 100, picture 10..70, align 0.5 gives (100 -
     * 60) * 0.5 - 10 = 10, so it spans 20..80.
     */
    private static float inView(float start, float end, int size, float align) {
        if (end - start <= size) {
            return (size - (end - start)) * align - start;
        }
        // A larger picture only closes a gap at either edge; if it already covers the view, it
        // stays put.
        return start > 0 ? -start : end < size ? size - end : 0f;
    }
}
