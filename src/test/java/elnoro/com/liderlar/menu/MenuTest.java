/*
 * Robolectric tests that open MenuActivity through menu() and then check its list, its dialogs and
 * the activities it starts. menu() sets HOME_BUTTON to the inverse of the task-root flag, so a
 * nested screen gets an up button that finishes it, while up on the root screen shows the about
 * dialog. Most tests load the sys/main.mnu asset. Settings are written to the "NDGE" preferences
 * file and read back from it later in the same test.
 */
package elnoro.com.liderlar.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import elnoro.com.liderlar.R;
import elnoro.com.liderlar.Screens;
import elnoro.com.liderlar.text.TextActivity;

/** Menu list, opening items, settings, about and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * FILE_NAME and LOGO both get the path, which is why the recreation test expects the title to
     * equal the file name. The task-root flag is set on the shadow right after Screens.open,
     * before any back or up press in a test reads it.
     */
    static ActivityController<MenuActivity> menu(String file, boolean root) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("FILE_NAME", file).putExtra("LOGO", file).putExtra("HOME_BUTTON", !root);
        ActivityController<MenuActivity> controller = Screens.open(MenuActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(root);
        return controller;
    }

    static ListView list(MenuActivity activity) {
        return Screens.find(activity, ListView.class);
    }

    @Test
    public void missingMenuFileShowsFileNotFound() {
        // A missing menu asset leaves only the file_not_found string in the content view and shows
        // no progress bar.
        MenuActivity activity = menu("mnu/none.mnu", true).get();
        assertEquals(activity.getString(R.string.file_not_found), Screens.texts(activity.findViewById(android.R.id.content)));
        assertNull(Screens.find(activity, ProgressBar.class));
    }

    @Test
    @Config(qualifiers = "w320dp-h100dp")
    public void firstVisibleRowSurvivesRecreation() {
        // The 100dp-high qualifier makes the list shorter than its rows, so setSelection(2) really
        // scrolls it and the first visible position is worth checking.
        ActivityController<MenuActivity> controller = menu("sys/main.mnu", true);
        list(controller.get()).setSelection(2);
        Screens.idle();
        assertEquals(2, list(controller.get()).getFirstVisiblePosition());
        // After recreate, both the scroll position and the title must come back from the saved
        // state.
        controller.recreate();
        Screens.idle();
        assertEquals(2, list(controller.get()).getFirstVisiblePosition());
        assertEquals("sys/main.mnu", controller.get().getTitle().toString());
    }

    @Test
    public void rowsOpenNestedMenusAndTexts() {
        MenuActivity root = menu("sys/main.mnu", true).get();
        // Row 1 of the main menu names another menu file. Robolectric does not launch the started
        // intent, so the test opens it by hand.
        shadowOf(list(root)).performItemClick(1);
        ActivityController<MenuActivity> nested = Screens.open(MenuActivity.class, shadowOf(root).getNextStartedActivity());
        // The nested screen is marked non-root, so up is expected to finish it and not show the
        // about dialog.
        shadowOf(nested.get()).setIsTaskRoot(false);
        assertEquals("Главы", nested.get().getTitle().toString());
        assertEquals("Глава первая | Глава вторая", Screens.texts(list(nested.get())));
        assertTrue((nested.get().getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(nested.get()).clickMenuItem(android.R.id.home);
        assertTrue(nested.get().isFinishing());

        // Row 0 names a text file, so the next started activity must be a TextActivity titled with
        // the row's label.
        shadowOf(list(root)).performItemClick(0);
        TextActivity text = Screens.follow(root, TextActivity.class).get();
        assertEquals("Введение", text.getTitle().toString());
    }

    @Test
    public void rowOfAnotherFileTypeOpensNothing() {
        MenuActivity root = menu("sys/main.mnu", true).get();
        // The loader is fed lines that alternate label and file name. Row 0 names a .png and
        // starts nothing. Row 1 names an upper-case .MNU and starts a menu whose FILE_NAME is
        // prefixed with "mnu/".
        MenuLoader loader = new MenuLoader(root, "x.mnu", null);
        loader.onComplete(new ByteArrayInputStream("Картинка\npicture.png\nМеню\nINTRO.MNU\n".getBytes(StandardCharsets.UTF_8)));
        MenuListView view = new MenuListView(root, root.settings, loader);
        root.onItemSelected(view, 0);
        assertNull(shadowOf(root).getNextStartedActivity());
        root.onItemSelected(view, 1);
        assertEquals("mnu/INTRO.MNU", shadowOf(root).getNextStartedActivity().getStringExtra("FILE_NAME"));
    }

    @Test
    public void settingsOkSavesAndCancelKeeps() {
        MenuActivity root = menu("sys/main.mnu", true).get();
        // Menu.FIRST + 1 opens the settings dialog. Radio id 5 is expected to store TEXT_SIZE 5,
        // and spinner position 1 is expected to set both image flags true.
        shadowOf(root).clickMenuItem(Menu.FIRST + 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(5)).setChecked(true);
        Screens.findAll(dialog.getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        SharedPreferences prefs = root.getSharedPreferences("NDGE", 0);
        assertEquals(5, prefs.getInt("TEXT_SIZE", 0));
        assertTrue(prefs.getBoolean("IMAGES_ENABLED", false));
        assertTrue(prefs.getBoolean("IMAGES_WIFI_ONLY", false));

        // On reopening, the dialog shows the saved values. Choosing size 1 and then pressing
        // cancel must leave the stored 5 unchanged.
        shadowOf(root).clickMenuItem(Menu.FIRST + 1);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(5)).isChecked());
        assertEquals(1, Screens.findAll(dialog.getWindow().getDecorView(), Spinner.class).get(0).getSelectedItemPosition());
        ((RadioButton) dialog.findViewById(1)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(5, prefs.getInt("TEXT_SIZE", 0));
    }

    @Test
    public void aboutFromOptionsAndFromUpAtRoot() {
        MenuActivity root = menu("sys/main.mnu", true).get();
        // Both the first options item and home on the root screen open the about dialog, and
        // closing it with OK must not finish the activity.
        for (int item : new int[] { Menu.FIRST, android.R.id.home }) {
            shadowOf(root).clickMenuItem(item);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("Читалка, версия 1.0"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
            assertFalse(root.isFinishing());
        }
    }

    @Test
    public void backAtRootAsksBeforeExit() {
        MenuActivity root = menu("sys/main.mnu", true).get();
        // Back on the root screen asks before exiting. Screens.texts joins the dialog texts with "
        // | ", so the first segment is the question. The negative button keeps the activity open
        // and the positive button finishes it.
        root.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.getString(R.string.exit_question), Screens.texts(dialog.getWindow().getDecorView()).split(" \\| ")[0]);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertFalse(root.isFinishing());
        root.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(root.isFinishing());
    }
}
