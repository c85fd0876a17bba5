package elnoro.com.liderlar.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.touch.PhotoView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import elnoro.com.liderlar.DisplaySettings;
import elnoro.com.liderlar.R;
import elnoro.com.liderlar.Screens;

/** The text screen: markup to HTML, text size, missing files, full-screen video, settings. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * LOGO is given "Введение" because the tests expect it as the screen title.
     */
    static TextActivity text(String file) {
        return Screens.open(TextActivity.class, new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("FILE_NAME", file).putExtra("LOGO", "Введение")).get();
    }

    static ShadowWebView.LoadDataWithBaseURL page(TextActivity activity) {
        List<WebView> views = Screens.findAll(activity.getWindow().getDecorView(), WebView.class);
        return shadowOf(views.get(views.size() - 1)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void markupBecomesHtmlWithSavedTextSize() {
        // The settings are saved through a throwaway screen opened with an empty intent, before
        // the text screen that should read them is created.
        DisplaySettings saved = new DisplaySettings();
        saved.setTextSize(WebSettings.TextSize.LARGER);
        TextActivity activity = Screens.open(TextActivity.class, new Intent()).get();
        saved.save(activity);

        activity = text("txt/intro.txt");
        assertEquals("Введение", activity.getTitle().toString());
        ShadowWebView.LoadDataWithBaseURL page = page(activity);
        assertEquals("file:///android_asset/", page.baseUrl);
        // The whole HTML is passed as the assertion message so that a failure shows it.
        assertTrue(page.data, page.data.contains("color: #000000;}"));
        assertTrue(page.data.contains("<p align=\"center\"><b>Добро пожаловать</b></p>"));
        assertTrue(page.data.contains("<font color=\"#1E6FB8\">цвет</font>"));
        // Each image gets an onclick that calls NDGE.imageClick, the name the bridge is looked up
        // under in the last test.
        assertTrue(page.data.contains("<img src=\"img/picture.png\" onclick=\"NDGE.imageClick(this.src);\">"));
        assertTrue(page.data.contains("<b>Ссылки:</b><br><a href=\"https://example.org/\">Главная страница</a>"));
        assertEquals(WebSettings.TextSize.LARGER, Screens.find(activity, WebView.class).getSettings().getTextSize());
    }

    @Test
    public void markupRules() {
        TextActivity activity = text("txt/intro.txt");
        // Escaped brackets must become &#91;/&#93;, raw angle brackets must be escaped, and a
        // newline must become <br>. Link targets java<TAB>script: and Data: must become "#" while
        // http stays. The list tags and the absolute image URL must come out as shown below.
        activity.onComplete(new ByteArrayInputStream(("[b]x[/b] \\[b\\] <script>\n[url=java\tscript:alert(1)]a[/url] [url=Data:x]b[/url] [url=http://h/]c[/url]\n"
                + "[ul]\n[li]y[/li]\n[/ul]\n[img]http://h/p.png[/img]").getBytes(StandardCharsets.UTF_8)));
        String html = page(activity).data;
        assertTrue(html, html.contains("<b>x</b> &#91;b&#93; &lt;script&gt;<br>"));
        assertTrue(html.contains("<a href=\"#\">a</a> <a href=\"#\">b</a> <a href=\"http://h/\">c</a>"));
        assertTrue(html.contains("<ul><li>y</li></ul>"));
        assertTrue(html.contains("<img src=\"http://h/p.png\""));

        // With images disabled, the local p.png is still expected to be emitted with an img/
        // prefix.
        DisplaySettings noImages = new DisplaySettings();
        noImages.setImagesEnabled(false);
        noImages.save(activity);
        activity = text("txt/intro.txt");
        activity.onComplete(new ByteArrayInputStream("[img]http://h/p.png[/img][img]p.png[/img]".getBytes(StandardCharsets.UTF_8)));
        assertTrue(page(activity).data.contains("<br><img src=\"img/p.png\""));
    }

    @Test
    public void missingTextShowsFileNotFound() {
        TextActivity activity = text("txt/none.txt");
        assertEquals(activity.getString(R.string.file_not_found), Screens.texts(activity.findViewById(android.R.id.content)));
        // A missing file shows only the not-found text and creates no WebView.
        assertNull(Screens.find(activity, WebView.class));
    }

    @Test
    public void fullScreenVideoHidesActionBarUntilBack() {
        TextActivity activity = text("txt/intro.txt");
        WebView webView = Screens.find(activity, WebView.class);
        AtomicBoolean hidden = new AtomicBoolean();
        View video = new View(activity);
        // The chrome client's onShowCustomView is called with a callback that records when the
        // custom view is hidden. The action bar must hide, the video must show and the web view
        // must become GONE.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden.set(true));
        assertFalse(activity.getActionBar().isShowing());
        assertTrue(video.isShown());
        assertEquals(View.GONE, webView.getVisibility());

        // The first back leaves full screen: it runs the callback, detaches the video and restores
        // both bars. Only the second back finishes the screen.
        activity.onBackPressed();
        Screens.idle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(hidden.get());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsPreviewIsUndoneByCancelAndKeptByOk() {
        TextActivity activity = text("txt/intro.txt");
        WebSettings settings = Screens.find(activity, WebView.class).getSettings();
        // The loop presses cancel and then OK. Menu item 1 opens the settings dialog, and checking
        // radio id 1 must switch the WebView to SMALLEST at once.
        for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
            shadowOf(activity).clickMenuItem(1);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((RadioButton) dialog.findViewById(1)).setChecked(true);
            assertEquals(WebSettings.TextSize.SMALLEST, settings.getTextSize());
            dialog.getButton(button).performClick();
            Screens.idle();
        }
        // After OK, SMALLEST stays and the stored TEXT_SIZE is 1.
        assertEquals(WebSettings.TextSize.SMALLEST, settings.getTextSize());
        assertEquals(1, activity.getSharedPreferences("NDGE", 0).getInt("TEXT_SIZE", 0));
    }

    @Test
    public void tappedPictureOpensImageScreen() throws Exception {
        // Without @JavascriptInterface, WebView on API 17 and later would not let page script call
        // imageClick.
        assertTrue(ImageClickBridge.class.getMethod("imageClick", String.class).isAnnotationPresent(JavascriptInterface.class));
        TextActivity activity = text("txt/intro.txt");
        ImageClickBridge bridge = (ImageClickBridge) shadowOf(Screens.find(activity, WebView.class)).getJavascriptInterface("NDGE");
        // Calling the bridge directly with an asset URL must open ImageActivity, titled image_view
        // and showing the 160-pixel-wide picture.
        bridge.imageClick("file:///android_asset/img/picture.png");
        ImageActivity image = Screens.follow(activity, ImageActivity.class).get();
        assertEquals(image.getString(R.string.image_view), image.getTitle().toString());
        PhotoView view = Screens.find(image, PhotoView.class);
        assertEquals(160, view.getDrawable().getIntrinsicWidth());
    }
}
