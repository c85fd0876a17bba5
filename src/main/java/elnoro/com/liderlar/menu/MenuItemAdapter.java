/*
 * Array adapter that writes each menu title into a row inflated from the given layout, reusing
 * recycled rows when offered, and colours the text from settings. The layout must contain a
 * TextView with id menu_text.
 */
package elnoro.com.liderlar.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnoro.com.liderlar.AppSettings;
import elnoro.com.liderlar.R;

public class MenuItemAdapter extends ArrayAdapter {
	private final Context context;
	private final List items;
	private final int layoutResId;
	private final AppSettings settings;

	public MenuItemAdapter(Context context, AppSettings settings, int layoutResId, List items) {
		super(context, layoutResId, items);
		this.context = context;
		this.settings = settings;
		this.layoutResId = layoutResId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row root's own layout parameters are not
			// applied.
			itemView = inflater.inflate(layoutResId, null);
		}
		TextView text = (TextView) itemView.findViewById(R.id.menu_text);
		// A null title leaves whatever text a recycled row already had.
		if (items.get(position) != null) text.setText((CharSequence) items.get(position));
		// ORing with 0xFF000000 forces full opacity; for example, 0x336699 becomes 0xFF336699.
		if (settings.getColor(0) != -1) text.setTextColor((0xFF << 24) | settings.getColor(0));
		return itemView;
	}
}
