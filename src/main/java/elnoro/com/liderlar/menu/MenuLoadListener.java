/*
 * Receives a MenuLoader's outcome: the parsed menu, or an error message.
 */
package elnoro.com.liderlar.menu;

public interface MenuLoadListener {
	void onMenuLoaded(MenuLoader menu);
	void onMenuError(MenuLoader menu, String message);
}
