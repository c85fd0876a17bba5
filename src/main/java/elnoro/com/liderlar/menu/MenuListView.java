/*
 * ListView of one MenuLoader's titles that forwards row clicks to a single MenuItemListener. The
 * adapter wraps the loader's titles list itself, so calling refresh() after the loader fills that
 * list shows the new rows.
 */
package elnoro.com.liderlar.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import elnoro.com.liderlar.AppSettings;
import elnoro.com.liderlar.R;

public class MenuListView extends ListView implements AdapterView.OnItemClickListener {
	private ArrayAdapter adapter;
	private MenuItemListener listener;
	private AppSettings settings;
	private MenuLoader menu;

	public MenuListView(Context context, AppSettings settings) {
		super(context);
		this.settings = settings;
		setOnItemClickListener(this);
		listener = null;
	}

	public MenuListView(Context context, AppSettings settings, MenuLoader menu) {
		this(context, settings);
		setMenu(menu);
	}

	/**
	 * Requires setMenu to have run first, since the adapter is created there.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public MenuLoader getMenu() {
		return menu;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// With no listener, clicks are ignored; TabPagerAdapter clears the listener when a tab
		// page is destroyed.
		if (listener != null) listener.onItemSelected(this, position);
	}

	public void setListener(MenuItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Also called by MenuLoader's constructor, which attaches the list before the titles are read.
	 */
	final void setMenu(MenuLoader menu) {
		this.menu = menu;
		adapter = new MenuItemAdapter(getContext(), settings, R.layout.simple_list_item_1, menu.getItems());
		setAdapter(adapter);
	}
}
