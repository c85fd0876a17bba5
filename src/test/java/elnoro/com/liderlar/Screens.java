/*
 * Helpers the tests share. open builds and resumes an activity and drains the main looper, follow
 * opens whatever an activity started, find and texts search the view tree, and waitFor polls a
 * condition while giving background work time and running what it posts to the main thread.
 */
package elnoro.com.liderlar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: starting screens, reading what they show, waiting for downloads. */
public final class Screens {
    public static void idle() {
        // Runs the tasks queued on the main looper, which otherwise stay waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Opens the screen that the activity started last, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's list, so each started screen is
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return open(type, intent);
    }

    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Searches depth-first with the root before its children, so find returns the first match
        // in that order, or null when nothing matches.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(findAll(group.getChildAt(i), type));
        }
        return found;
    }

    public static <T extends View> T find(Activity activity, Class<T> type) {
        List<T> found = findAll(activity.getWindow().getDecorView(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The texts of the shown TextViews, joined by " | ". */
    public static String texts(View root) {
        StringBuilder builder = new StringBuilder();
        for (TextView view : findAll(root, TextView.class)) {
            // Hidden and empty views are skipped; two shown titles give "Текст | Подменю".
            if (view.isShown() && view.getText().length() > 0) builder.append(builder.length() > 0 ? " | " : "").append(view.getText());
        }
        return builder.toString();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds of sleeping in all. The sleep lets other
        // threads work, and idle delivers what they posted. The final check makes a timeout fail
        // with the given name.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
