/*
 * Tests a tabbed menu loaded from mnu/sections.mnu on a non-root screen. It is a SlidingTabsView
 * strip above a ViewPager whose TabPagerAdapter holds one MenuLoader per tab. Colours are read by
 * drawing views into ARGB bitmaps, which needs the native graphics mode. The fields tabs and
 * titles hold the current strip and its title views; stripAt and underTab read them, so they must
 * be looked up again after recreate. The second test feeds MenuLoader raw text to check which
 * entries a [tabs] file keeps.
 */
package elnoro.com.liderlar.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvitia.widget.SlidingTabsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import elnoro.com.liderlar.Screens;
import elnoro.com.liderlar.text.TextActivity;

/** Tabbed menus: the strip, its colours, taps, swipes and recreation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {
    private SlidingTabsView tabs;
    private List<TextView> titles;

    /** The colour drawn on the bottom row of the strip at x. */
    private int stripAt(int x) {
        // Draws child 0 of the strip and samples its last pixel row, where the test expects the
        // selected colour to appear under the current tab.
        View strip = tabs.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, strip.getHeight() - 1);
    }

    /** Lets the pager's scroll animation run, one frame draw at a time. */
    private static void settle(ViewPager pager) {
        // Advances the clock by 100 frames of 16 ms, 1.6 s in all. computeScroll is called after
        // each step because nothing draws the pager during the test to move its scroller.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private int underTab(int tab) {
        // Samples the midpoint of a title's span; for example, left 0 and right 120 give x 60.
        return stripAt((titles.get(tab).getLeft() + titles.get(tab).getRight()) / 2);
    }

    private static String rows(ViewPager pager, String file) {
        // Finds the loader whose file name matches and returns its list rows joined by
        // Screens.texts. It returns null if no tab uses that file.
        for (Object loader : ((TabPagerAdapter) pager.getAdapter()).getMenuLoaders()) {
            if (((MenuLoader) loader).getFileName().equals(file)) return Screens.texts(((MenuLoader) loader).getView());
        }
        return null;
    }

    @Test
    public void tabsFollowTapsAndSwipes() {
        ActivityController<MenuActivity> controller = MenuTest.menu("mnu/sections.mnu", false);
        MenuActivity activity = controller.get();
        tabs = Screens.find(activity, SlidingTabsView.class);
        titles = Screens.findAll(tabs, TextView.class);
        ViewPager pager = Screens.find(activity, ViewPager.class);
        assertEquals("Главы | Справка", Screens.texts(tabs));
        assertEquals(0xFFFAFAFA, titles.get(0).getCurrentTextColor());
        assertEquals(0xFF1E3A5F, ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals("Глава первая | Глава вторая", rows(pager, "mnu/chapters.mnu"));
        assertEquals(0xFFFFB300, underTab(0));
        assertNotEquals(0xFFFFB300, underTab(1));
        // The whole strip is drawn so that the pixel at the first title's right edge, half-way
        // down, can be checked against a fixed colour.
        Bitmap bitmap = Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(bitmap));
        assertEquals(0xFF5C7A99, bitmap.getPixel(titles.get(0).getRight(), tabs.getHeight() / 2));

        titles.get(1).performClick();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFFFFB300, underTab(1));
        assertEquals("Как читать", rows(pager, "mnu/help.mnu"));
        // After recreate the pager must still show page 1. The views are looked up again because
        // the old ones belong to the destroyed activity.
        controller.recreate();
        Screens.idle();
        pager = Screens.find(controller.get(), ViewPager.class);
        assertEquals(1, pager.getCurrentItem());

        tabs = Screens.find(controller.get(), SlidingTabsView.class);
        titles = Screens.findAll(tabs, TextView.class);
        // The drag starts at 20% of the width and moves 5% per 30 ms step, 50% in all. With a
        // width of 1000, x goes from 200 to 700.
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.2f;
        long time = 0;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, time += 30, MotionEvent.ACTION_MOVE, x + step * pager.getWidth() * 0.05f, y, 0));
        }
        // Mid-swipe, the selected colour must lie at the average of both title centres and not at
        // the outer edges of the two titles.
        assertEquals(0xFFFFB300, stripAt((titles.get(0).getLeft() + titles.get(0).getRight() + titles.get(1).getLeft() + titles.get(1).getRight()) / 4));
        assertNotEquals(0xFFFFB300, stripAt(titles.get(0).getLeft() + 1));
        assertNotEquals(0xFFFFB300, stripAt(titles.get(1).getRight() - 2));
        // Release at x + 0.6w, which is 80% of the width, so the right swipe settles on page 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, time + 30, MotionEvent.ACTION_UP, x + pager.getWidth() * 0.6f, y, 0));
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0xFFFFB300, underTab(0));

        // Tapping row 1 on the first page's list is expected to start a TextActivity.
        shadowOf(Screens.findAll(pager, MenuListView.class).get(0)).performItemClick(1);
        Screens.follow(controller.get(), TextActivity.class);
    }

    @Test
    public void tabsKeepOnlyMenuEntriesAndTabPagesStayLists() {
        // Under a lower-case [tabs] header, the entries naming .mnu files are kept, in any case
        // and including a full URL, while b.txt is dropped; getState returns 2.
        MenuLoader loader = new MenuLoader(null, "x.mnu", null);
        loader.onComplete(new ByteArrayInputStream("[tabs]\nA\na.mnu\nB\nb.txt\nC\nhttp://h/c.MNU\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, loader.getState());
        assertEquals(Arrays.asList("A", "C"), loader.getItems());
        assertEquals("http://h/c.MNU", loader.getItemFile(1));

        // A loader made with the six-argument constructor sees an upper-case [TABS] header,
        // reports state 1 and keeps the .txt entry.
        loader = new MenuLoader(null, "x.mnu", 1, 0, null, null);
        loader.onComplete(new ByteArrayInputStream("[TABS]\nB\nb.txt\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, loader.getState());
        assertEquals("b.txt", loader.getItemFile(0));

        loader = new MenuLoader(null, "x.mnu", null);
        // A trailing blank line adds no item, and neither does a final label that has no file line
        // after it.
        loader.onComplete(new ByteArrayInputStream("[tabs]\nA\na.mnu\n\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("A"), loader.getItems());
        loader = new MenuLoader(null, "x.mnu", null);
        loader.onComplete(new ByteArrayInputStream("A\na.txt\nB\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("A"), loader.getItems());
    }
}
