/*
 * Pager adapter that builds one page per entry of a tabs menu. Each page loads its own file with a
 * child MenuLoader forced into list mode and shows it in a MenuListView. Five lists run in
 * parallel by index for every live page: loader, page layout, loading block, spinner and text.
 * instantiateItem appends to all five, destroyItem removes the same index from all five, and the
 * load callbacks find a page through indexOf on its loader. positions keeps each tab's first
 * visible row across page recycling and, through getPositions, across activity recreation.
 */
package elnoro.com.liderlar.menu;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elnoro.com.liderlar.R;

class TabPagerAdapter extends PagerAdapter implements MenuLoadListener {
	private final MenuActivity activity;
	private final MenuLoader menuLoader;
	/**
	 * The lists are synchronized, so each single add, remove or lookup is atomic.
	 */
	private List menuLoaders;
	private List layouts;
	private List loadingLayouts;
	private List progressBars;
	private List textViews;
	/**
	 * Indexed by tab position; destroyItem writes to it, and new child loaders read from it.
	 */
	private final int[] positions;
	/**
	 * setupTabs passes the same MenuActivity for both activity arguments.
	 */
	final MenuActivity menuActivity;

	public TabPagerAdapter(MenuActivity menuActivity, MenuActivity activity, MenuLoader menuLoader) {
		// One zero per top-level item, so no tab restores a scroll row; the parent loader must
		// already be parsed.
		this(menuActivity, activity, menuLoader, new int[menuLoader.getItemCount()]);
	}

	public TabPagerAdapter(MenuActivity menuActivity, MenuActivity activity, MenuLoader menuLoader, int[] positions) {
		super();
		this.menuActivity = menuActivity;
		this.activity = activity;
		this.menuLoader = menuLoader;
		menuLoaders = Collections.synchronizedList(new ArrayList());
		layouts = Collections.synchronizedList(new ArrayList());
		loadingLayouts = Collections.synchronizedList(new ArrayList());
		progressBars = Collections.synchronizedList(new ArrayList());
		textViews = Collections.synchronizedList(new ArrayList());
		this.positions = positions;
	}

	@Override
	public int getCount() {
		return menuLoader.getItemCount();
	}

	@Override
	public CharSequence getPageTitle(int index) {
		return menuLoader.getItemTitle(index);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout loadingLayout = new LinearLayout(activity);
		ProgressBar progressBar = new ProgressBar(activity);
		TextView loadingText = new TextView(activity);
		menuActivity.showLoading(contentLayout, loadingLayout, progressBar, loadingText);
		MenuListView listView = new MenuListView(activity, activity.settings);
		listView.setListener(activity);
		String fileName = menuLoader.getItemFile(position);
		String dirName;
		String lower = fileName.toLowerCase();
		// Relative names are read from the mnu/ folder, for example "food.mnu" becomes
		// "mnu/food.mnu"; URLs are used unchanged.
		if (lower.startsWith("http://") || lower.startsWith("https://")) dirName = ""; else dirName = "mnu/";
		// State 1 forces list mode. The tab's saved scroll row passes as savedPosition.
		MenuLoader menuLoader = new MenuLoader(activity, dirName + fileName, 1, positions[position], listView, this);
		// The page is registered before load(), because a local file calls onMenuLoaded
		// synchronously and that callback finds the page through indexOf.
		menuLoaders.add(menuLoader);
		layouts.add(contentLayout);
		loadingLayouts.add(loadingLayout);
		progressBars.add(progressBar);
		textViews.add(loadingText);
		container.addView(contentLayout);
		try {
			menuLoader.load();
		} catch (FileNotFoundException ex) {
			if (loadingText != null) {
				menuActivity.removeLoadingView(loadingLayout, progressBar);
				loadingText.setText(R.string.file_not_found);
			} else Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_LONG).show();
		} catch (IOException ex) {
			if (loadingText != null) {
				menuActivity.removeLoadingView(loadingLayout, progressBar);
				loadingText.setText(ex.getMessage());
			}else Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		// The returned layout is the page's key; isViewFromObject matches it by identity.
		return contentLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof LinearLayout) {
			LinearLayout contentLayout = (LinearLayout) object;
			int index = layouts.indexOf(contentLayout);
			if (index != -1) {
				MenuListView listView = (MenuListView) ((MenuLoader) menuLoaders.get(index)).getView();
				// The tab's scroll row is saved so that the next instantiateItem for this tab can
				// restore it.
				positions[position] = listView.getFirstVisiblePosition();
				// Detaching the listener stops a discarded list from opening items.
				listView.setListener(null);
				menuLoaders.remove(index);
				layouts.remove(index);
				loadingLayouts.remove(index);
				progressBars.remove(index);
				textViews.remove(index);
			}
		}
		// The view is removed from the container even when it was not tracked in the lists.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object == view;
	}

	@Override
	public void onMenuLoaded(MenuLoader menu) {
		// A loader whose page has already been destroyed is not found, so its late result is
		// dropped.
		int index = menuLoaders.indexOf(menu);
		if (index != -1) {
			menuActivity.hideLoading((LinearLayout) layouts.get(index), (LinearLayout) loadingLayouts.get(index), (ProgressBar) progressBars.get(index),
			                         (TextView) textViews.get(index));
			MenuListView listView = (MenuListView) menu.getView();
			if (listView != null) {
				listView.refresh();
				int position = menu.getSavedPosition();
				// Same rule as the list screen: only a nonzero row that is still within the item
				// count is restored.
				if (position != 0 && position < menu.getItemCount()) listView.setSelectionFromTop(position, 0);
			}
			((LinearLayout) layouts.get(index)).addView(listView);
		}
	}

	@Override
	public void onMenuError(MenuLoader menu, String message) {
		int index = menuLoaders.indexOf(menu);
		if (index != -1) {
			LinearLayout loadingLayout = (LinearLayout) loadingLayouts.get(index);
			ProgressBar progressBar = (ProgressBar) progressBars.get(index);
			TextView loadingText = (TextView) textViews.get(index);
			if (loadingText != null) {
				menuActivity.removeLoadingView(loadingLayout, progressBar);
				loadingText.setText(message);
			} else Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		} else Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public int[] getPositions() {
		return positions;
	}

	/**
	 * Returns the live list; MenuActivity.onBackPressed walks it to cancel each tab's download.
	 */
	public List getMenuLoaders() {
		return menuLoaders;
	}
}
