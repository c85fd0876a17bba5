/*
 * Tests ImageActivity's PhotoView by building touch events by hand and reading back where the
 * image matrix maps the picture's 160 by 100 bounds. At the start the picture is centred and not
 * scaled. The pinch and drag helpers split each gesture into timed steps on one shared clock, so
 * scaling and fling detection see real durations and velocities. A second test checks the
 * not-found text and back handling.
 */
package elnoro.com.liderlar.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.touch.PhotoView;

import java.time.Duration;

import elnoro.com.liderlar.R;
import elnoro.com.liderlar.Screens;

/** The image screen: fit, pinch, drag and fling within the picture's edges. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    private PhotoView view;
    /**
     * Only ever grows, because touch adds each delay to it. drag's 1000 ms lead-in keeps each new
     * gesture apart from the one before.
     */
    private long time = SystemClock.uptimeMillis();

    static ImageActivity image(String path) {
        return Screens.open(ImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("FILE_PATH", path)).get();
    }

    /** Sends one touch event with a pointer at each x, y pair, after the given number of ms. */
    private void touch(int action, long after, float... xy) {
        // xy holds x,y pairs, so four floats give two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += after;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void pinch(float fromHalfSpan, float toHalfSpan) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 0, x - fromHalfSpan, y);
        // The action bits carry pointer index 1, which marks the second finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, x - fromHalfSpan, y, x + fromHalfSpan, y);
        for (int step = 1; step <= 10; step++) {
            // The half span moves linearly over 10 steps; pinch(100, 400) goes 130, 160 and so on
            // up to 400, a fourfold spread.
            float half = fromHalfSpan + (toHalfSpan - fromHalfSpan) * step / 10;
            touch(MotionEvent.ACTION_MOVE, 20, x - half, y, x + half, y);
        }
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 20, x - toHalfSpan, y, x + toHalfSpan, y);
        touch(MotionEvent.ACTION_UP, 20, x - toHalfSpan, y);
    }

    private void drag(float dx, long ms, long pause) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 1000, x, y);
        for (int step = 1; step <= 4; step++) touch(MotionEvent.ACTION_MOVE, ms / 4, x + dx * step / 4, y);
        touch(MotionEvent.ACTION_UP, pause, x + dx, y);
    }

    /**
     * Maps the picture's 160 by 100 bounds through the current matrix to get its on-screen
     * rectangle.
     */
    private RectF shown() {
        RectF rect = new RectF(0, 0, 160, 100);
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void pictureZoomsDragsAndFlingsWithinBounds() {
        ImageActivity activity = image("file:///android_asset/img/picture.png");
        view = Screens.find(activity, PhotoView.class);
        int width = view.getWidth(), height = view.getHeight();
        assertTrue(width > 160 && height > 100);
        // The fitted picture is centred and not scaled; with a 480 by 300 view it spans 160..320
        // across and 100..200 down.
        assertEquals(new RectF((width - 160) / 2f, (height - 100) / 2f, (width + 160) / 2f, (height + 100) / 2f), shown());

        pinch(100, 400);
        // After the fourfold pinch the test expects a width of 480 with the vertical centre kept.
        // Pinching back in returns to 160 wide, centred horizontally.
        assertEquals(480, shown().width(), 0.5f);
        assertEquals(height / 2f, shown().centerY(), 0.5f);
        pinch(300, 90);
        assertEquals(160, shown().width(), 0.5f);
        assertEquals(width / 2f, shown().centerX(), 0.5f);

        pinch(100, 300);
        // Once zoomed, a full-width drag to the right is expected to stop with the left edge at 0.
        drag(width, 400, 1000);
        assertEquals(0, shown().left, 0.5f);
        assertEquals(height / 2f, shown().centerY(), 0.5f);

        // A quick 40 px drag released after 5 ms moves the left edge to -40. Two seconds of looper
        // time then let the fling carry it further, while the right edge must stay at or past the
        // view's width.
        drag(-40, 40, 5);
        float released = shown().left;
        assertEquals(-40, released, 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown().left < released - 10);
        assertTrue(shown().right >= width - 0.5f);
    }

    @Test
    public void missingPictureShowsFileNotFoundAndBackCloses() {
        ImageActivity activity = image("file:///android_asset/img/none.png");
        assertEquals(activity.getString(R.string.file_not_found), Screens.texts(activity.findViewById(android.R.id.content)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
