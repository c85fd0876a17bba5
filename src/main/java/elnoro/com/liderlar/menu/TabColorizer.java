/*
 * Gives the tab strip one indicator colour and one divider colour, the same for every tab. A value
 * of -1 falls back to a fixed opaque default for the indicator; for the divider, it falls back to
 * the theme's foreground colour at alpha 32 of 255.
 */
package elnoro.com.liderlar.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.garvitia.widget.IndexedValueSource;

public class TabColorizer implements IndexedValueSource {
	private final int indicatorColor;
	private final int dividerColor;

	public TabColorizer(Context context, int indicatorColor, int dividerColor) {
		super();
		TypedValue valueDst = new TypedValue();
		// Only the red, green and blue parts of this theme colour are used below.
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, valueDst, true);
		int defColor = valueDst.data;
		if (indicatorColor != -1) this.indicatorColor = indicatorColor;
		else this.indicatorColor = 0xFF33B5E5;
		if (dividerColor != -1) this.dividerColor = dividerColor;
		else this.dividerColor = Color.argb(32, Color.red(defColor), Color.green(defColor), Color.blue(defColor));
	}

	@Override
	public int getColor(int position) {
		return indicatorColor;
	}

	@Override
	public int getDivider(int position) {
		return dividerColor;
	}
}
