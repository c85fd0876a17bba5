/*
 * Keeps three display preferences in memory and saves them to or restores them from the private
 * SharedPreferences file "NDGE": the web text size, whether images are shown, and whether images
 * load only on Wi-Fi. Text size is stored as an integer from 1 to 5, converted by textSizeToIndex
 * on save and by indexToTextSize on load. Until load is called, the fields hold the same defaults
 * that load uses for missing keys: NORMAL, images on, not Wi-Fi only.
 */
package elnoro.com.liderlar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

public class DisplaySettings {

    private WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
    private boolean imagesEnabled = true;
    private boolean wifiOnly = false;

    /**
     * Maps SMALLEST through LARGEST to 1 through 5 and any other value to -1. A null argument
     * would throw at the first equals call, so callers substitute NORMAL before calling.
     */
    private int textSizeToIndex(WebSettings.TextSize size) {
        int result = -1;
        if (size.equals(WebSettings.TextSize.SMALLEST)) {
            result = 1;
        } else if (size.equals(WebSettings.TextSize.SMALLER)) {
            result = 2;
        } else if (size.equals(WebSettings.TextSize.NORMAL)) {
            result = 3;
        } else if (size.equals(WebSettings.TextSize.LARGER)) {
            result = 4;
        } else if (size.equals(WebSettings.TextSize.LARGEST)) {
            result = 5;
        }
        return result;
    }

    /**
     * Inverse of textSizeToIndex. Any index outside 1 to 5, such as -1 or a corrupted stored
     * value, falls back to NORMAL; for example, 4 gives LARGER and 9 gives NORMAL.
     */
    private WebSettings.TextSize indexToTextSize(int index) {
        WebSettings.TextSize result = WebSettings.TextSize.NORMAL;
        switch (index) {
            case 1:
                result = WebSettings.TextSize.SMALLEST;
                break;
            case 2:
                result = WebSettings.TextSize.SMALLER;
                break;
            case 3:
                result = WebSettings.TextSize.NORMAL;
                break;
            case 4:
                result = WebSettings.TextSize.LARGER;
                break;
            case 5:
                result = WebSettings.TextSize.LARGEST;
                break;
        }
        return result;
    }

    public WebSettings.TextSize getTextSize() {
        return textSize;
    }

    public void save(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("NDGE",
                Context.MODE_PRIVATE).edit();
        editor.putInt("VERSION", 1);
        // A null text size is stored as NORMAL's index 3, so load never reads a missing size back
        // as null.
        editor.putInt("TEXT_SIZE", textSizeToIndex(textSize == null ? WebSettings.TextSize.NORMAL : textSize));
        editor.putBoolean("IMAGES_ENABLED", imagesEnabled);
        editor.putBoolean("IMAGES_WIFI_ONLY", wifiOnly);
        // commit writes synchronously, so the values are on disk when save returns.
        editor.commit();
    }

    public void setTextSize(WebSettings.TextSize textSize) {
        this.textSize = textSize;
    }

    public boolean allowsImages(boolean wifi) {
        // With images disabled this is always false. With images enabled and wifiOnly off it is
        // true whatever wifi says. With both on it follows wifi, e.g. (wifi=false) gives false.
        return (imagesEnabled && (!wifiOnly || (wifiOnly && wifi)));
    }

    public void load(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("NDGE",
                Context.MODE_PRIVATE);
        // A missing key defaults to index 3, which converts back to NORMAL.
        this.textSize = indexToTextSize(prefs.getInt("TEXT_SIZE", textSizeToIndex(WebSettings.TextSize.NORMAL)));
        this.imagesEnabled = prefs.getBoolean("IMAGES_ENABLED", true);
        this.wifiOnly = prefs.getBoolean("IMAGES_WIFI_ONLY", false);
    }

    public void setImagesEnabled(boolean imagesEnabled) {
        this.imagesEnabled = imagesEnabled;
    }

    public boolean isImagesEnabled() {
        return imagesEnabled;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }
}
