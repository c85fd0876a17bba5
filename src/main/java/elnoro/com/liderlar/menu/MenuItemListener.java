/*
 * Callback for a tapped menu row, carrying its list and position.
 */
package elnoro.com.liderlar.menu;

public interface MenuItemListener {
	void onItemSelected(MenuListView listView, int position);
}
