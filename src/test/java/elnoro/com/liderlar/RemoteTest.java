/*
 * Runs the app's menu, text and picture screens against a local HTTP server that is started fresh
 * for each test. The server answers with a two-entry menu, a short marked-up text, a picture
 * copied from the app's assets, and 404 for any other path. Paths starting with /slow wait on a
 * latch so a test can hold a download open. Tests wait through Screens.waitFor because downloads
 * finish off the main thread.
 */
package elnoro.com.liderlar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.touch.PhotoView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import elnoro.com.liderlar.menu.MenuActivity;
import elnoro.com.liderlar.text.ImageActivity;
import elnoro.com.liderlar.text.TextActivity;

/** Menus, texts and pictures from URLs, served on 127.0.0.1 by the test. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private HttpServer server;
    private String base;
    private final CountDownLatch slow = new CountDownLatch(1);
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        byte[] picture = app.getAssets().open("img/picture.png").readAllBytes();
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The menu body alternates title and URL lines, and its second entry points back at
            // menu.mnu itself.
            byte[] body = path.equals("/menu.mnu") ? ("Текст\n" + base + "a.txt\nПодменю\n" + base + "menu.mnu\n").getBytes(StandardCharsets.UTF_8)
                    : path.matches("/(a|slow)\\.txt") ? "[b]Сеть[/b]".getBytes(StandardCharsets.UTF_8)
                    : path.equals("/p.png") ? picture : null;
            try {
                // Holds the /slow response until the test or stop counts the latch down.
                if (path.startsWith("/slow")) slow.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Releases any handler still waiting on the latch before the server stops.
        slow.countDown();
        server.stop(0);
    }

    private static <T extends android.app.Activity> T open(Class<T> type, String key, String url) {
        return Screens.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, url)).get();
    }

    /**
     * Makes the shadowed ConnectivityManager report a connected active network of this type, which
     * is what isWifiConnected reads.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void remoteMenuOpensRemoteMenusTextsAndPictures() throws Exception {
        MenuActivity menu = open(MenuActivity.class, "FILE_NAME", base + "menu.mnu");
        Screens.waitFor("menu", () -> Screens.find(menu, ListView.class) != null);
        ListView list = Screens.find(menu, ListView.class);
        assertEquals("Текст | Подменю", Screens.texts(list));
        // Row 1 is the submenu, so its URL must arrive as FILE_NAME in the next started activity.
        shadowOf(list).performItemClick(1);
        assertEquals(base + "menu.mnu", shadowOf(menu).getNextStartedActivity().getStringExtra("FILE_NAME"));
        shadowOf(list).performItemClick(0);
        TextActivity text = Screens.follow(menu, TextActivity.class).get();
        Screens.waitFor("text", () -> Screens.find(text, WebView.class) != null);
        // The [b] markup the server sent must reach the WebView as HTML bold.
        assertTrue(shadowOf(Screens.find(text, WebView.class)).getLastLoadDataWithBaseURL().data.contains("<b>Сеть</b>"));

        ImageActivity image = open(ImageActivity.class, "FILE_PATH", base + "p.png");
        ProgressBar bar = Screens.find(image, ProgressBar.class);
        assertEquals(100, bar.getMax());
        // The progress bar, with a maximum of 100, sits directly in the decor view and is gone
        // once the picture shows.
        assertSame(image.getWindow().getDecorView(), bar.getParent());
        Screens.waitFor("picture", () -> Screens.find(image, PhotoView.class) != null);
        assertEquals(160, Screens.find(image, PhotoView.class).getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void imageModeDecidesWhetherRemotePicturesLoad() throws Exception {
        DisplaySettings settings = new DisplaySettings();
        settings.setWifiOnly(true);
        // Saved through an opened activity, so screens opened later read the Wi-Fi-only setting.
        settings.save(open(TextActivity.class, "LOGO", ""));
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network the picture screen finishes at once; on Wi-Fi it stays and loads.
        assertTrue(open(ImageActivity.class, "FILE_PATH", base + "p.png").isFinishing());
        network(ConnectivityManager.TYPE_WIFI);
        ImageActivity image = open(ImageActivity.class, "FILE_PATH", base + "p.png");
        assertFalse(image.isFinishing());
        Screens.waitFor("picture", () -> Screens.find(image, PhotoView.class) != null);

        // With images turned off, the picture screen finishes even on Wi-Fi.
        settings.setImagesEnabled(false);
        settings.save(image);
        assertTrue(open(ImageActivity.class, "FILE_PATH", base + "p.png").isFinishing());
    }

    @Test
    public void serverErrorOrUnreachableUrlShowsDownloadError() throws Exception {
        String error = app.getString(R.string.download_error);
        TextActivity text = open(TextActivity.class, "FILE_NAME", base + "missing.txt");
        Screens.waitFor("error", () -> Screens.texts(text.findViewById(android.R.id.content)).equals(error));
        int closed;
        // The socket is closed before use, so nothing in this test listens on that port when the
        // menu download tries it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MenuActivity menu = open(MenuActivity.class, "FILE_NAME", "http://127.0.0.1:" + closed + "/menu.mnu");
        Screens.waitFor("error", () -> Screens.texts(menu.findViewById(android.R.id.content)).equals(error));
    }

    @Test
    public void backWhileLoadingCancelsTheDownload() throws Exception {
        TextActivity text = open(TextActivity.class, "FILE_NAME", base + "slow.txt");
        text.onBackPressed();
        assertTrue(text.isFinishing());
        slow.countDown();
        // Gives the held download time to finish on its background thread, and idle then runs
        // whatever it posted. Finding no WebView means the cancelled download showed nothing.
        Thread.sleep(500);
        Screens.idle();
        assertNull(Screens.find(text, WebView.class));
    }
}
