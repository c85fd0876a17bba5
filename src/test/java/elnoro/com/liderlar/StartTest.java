/*
 * Starts the app as the launcher would and checks the splash screen. It must show the logo, open
 * the main menu by itself after about three seconds, open it at once on a tap, and open nothing
 * after a back press.
 */
package elnoro.com.liderlar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import elnoro.com.liderlar.menu.MenuActivity;

/** Start: the launcher's activity shows the logo, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The manifest's launcher activity, started with the launcher's intent. */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity comes from the package manager's launcher match rather than a fixed class,
        // so the test follows the manifest.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Screens.open(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).get();
    }

    @Test
    public void launcherShowsLogoThenMainMenu() throws Exception {
        Activity splash = launch();
        ImageView logo = Screens.find(splash, ImageView.class);
        assertEquals(R.drawable.app_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Prints the splash class name to the test output; nothing is checked here.
        System.out.println(splash.getClass().getSimpleName() + " shows app_logo");
        // Nothing may start by 2.9 s, yet the splash must be finishing by 3.1 s, so the timer has
        // to fire between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        MenuActivity menu = Screens.follow(splash, MenuActivity.class).get();
        assertEquals("Читалка", menu.getTitle().toString());
        String rows = Screens.texts(Screens.find(menu, ListView.class));
        assertEquals("Введение | Главы | Разделы на вкладках", rows);
        System.out.println(menu.getClass().getSimpleName() + " «" + menu.getTitle() + "»: " + rows);
    }

    @Test
    public void tapSkipsSplashAndBackClosesIt() throws Exception {
        Activity splash = launch();
        Screens.find(splash, ImageView.class).performClick();
        assertTrue(splash.isFinishing());
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals("sys/main.mnu", menu.getStringExtra("FILE_NAME"));
        // With a default of true, this fails unless the extra is present and false.
        assertFalse(menu.getBooleanExtra("HOME_BUTTON", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The first intent was already taken off the list, so any second start by the timer would
        // show up here.
        assertNull("the timer opened the menu again", shadowOf(splash).getNextStartedActivity());

        Activity closed = launch();
        closed.onBackPressed();
        // Four seconds is past the splash timer, yet a splash closed with back must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }
}
