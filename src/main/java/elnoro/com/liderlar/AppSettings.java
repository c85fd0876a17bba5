/*
 * Holds the theme, splash-logo and color settings. The constructor sets built-in defaults, and
 * load overwrites them from the bundled asset sys/config.ini, read through IniParser. If an
 * IOException occurs, load stops and keeps the values already assigned, and the getters return
 * whatever is stored.
 */
package elnoro.com.liderlar;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class AppSettings {
	private int theme;
	private boolean logoEnabled;
	private ImageView.ScaleType logoScale;
	private boolean backgroundEnabled;
	private int[] colors;
	
	/**
	 * An item that is missing comes back as the literal "default", just like an explicit one, so
	 * both give the fallback. Any other text is parsed by Color.parseColor, so "#FF0000" gives
	 * red.
	 */
	private int readColor(IniParser parser, String section, String item, int value) {
		String string = parser.getString(section, item, "default"); 
		return string.equals("default") ? value : Color.parseColor(string);
	}
	
	/**
	 * These are indexes into colors. The eighth entry, index 7, is the tab indicator and is
	 * written directly in load.
	 */
	private final int menuSlot = 0, textSlot = 1, actionBarTextSlot = 2, actionBarBackgroundSlot = 3, tabTextSlot = 4, tabBackgroundSlot = 5, tabDividerSlot = 6;
	
	public AppSettings() {
		theme = android.R.style.Theme_Holo_Light;
		logoEnabled = false;
		logoScale = ImageView.ScaleType.FIT_XY;
		backgroundEnabled = false;
		colors = new int[8];
		for (int i = 0; i < colors.length; ++i) {
			colors[i] = Color.WHITE;
		}
	}
	
	/**
	 * Maps logo_scale values 0 to 5 onto scale types. Any other value, including load's default of
	 * 6, gives FIT_XY.
	 */
	private ImageView.ScaleType toScaleType(int value) {
		switch (value) {
		case 0: return ImageView.ScaleType.CENTER;
		case 1: return ImageView.ScaleType.CENTER_CROP;
		case 2: return ImageView.ScaleType.CENTER_INSIDE;
		case 3: return ImageView.ScaleType.FIT_CENTER;
		case 4: return ImageView.ScaleType.FIT_END;
		case 5: return ImageView.ScaleType.FIT_START;
		default: return ImageView.ScaleType.FIT_XY;
		}
	}
	
	public int getTheme() { return theme; }
	/**
	 * type must be 0 to 7, the size of colors.
	 */
	public int getColor(int type) { return colors[type]; }
	
	public void load(Context context) {
		InputStream stream = null;
		try {
			stream = context.getResources().getAssets().open("sys/config.ini");
			IniParser ini = new IniParser();
			ini.load(stream);
			// Any app_theme value other than holo_light selects the dark Holo theme.
			theme = ini.getString("SYSTEM", "app_theme", "holo_light").equals("holo_light") ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
			logoEnabled = ini.getBoolean("SYSTEM", "logo_enabled", false);
			logoScale = toScaleType(ini.getInt("SYSTEM", "logo_scale", 6));
			backgroundEnabled = ini.getBoolean("SYSTEM", "background_enabled", false);
			colors[menuSlot] = readColor(ini, "SYSTEM_COLOR", "menu", Color.WHITE);
			colors[textSlot] = readColor(ini, "SYSTEM_COLOR", "text", Color.WHITE);
			colors[actionBarTextSlot] = readColor(ini, "ACTIONBAR_COLOR", "text", Color.WHITE);
			colors[actionBarBackgroundSlot] = readColor(ini, "ACTIONBAR_COLOR", "background", Color.WHITE);
			colors[tabTextSlot] = readColor(ini, "TAB_COLOR", "text", Color.WHITE);
			colors[tabBackgroundSlot] = readColor(ini, "TAB_COLOR", "background", Color.WHITE);
			colors[tabDividerSlot] = readColor(ini, "TAB_COLOR", "divider", Color.WHITE);
			colors[7] = readColor(ini, "TAB_COLOR", "indicator", Color.WHITE);
			ini.clear();
		} catch (IOException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public boolean isLogoEnabled() {
		return logoEnabled;
	}

	public ImageView.ScaleType getLogoScale() {
		return logoScale;
	}

	public boolean hasBackground() {
		return backgroundEnabled;
	}
}
