/*
 * Screen that shows one menu file, named by the FILE_NAME extra, either as a plain scrolling list
 * or as swipeable tabs. onCreate builds a vertical content layout, shows a spinner and starts a
 * MenuLoader. The loader then calls onMenuLoaded or onMenuError, which replace the spinner with a
 * MenuListView (state 1) or with a tab strip and a ViewPager fed by TabPagerAdapter (state 2).
 * Tapped items go to NDGE.openMenuItem. Title, file name, scroll or tab positions and the
 * home-button flag are written to saved state and read back on recreation under the same keys as
 * intent extras.
 */
package elnoro.com.liderlar.menu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.widget.SlidingTabsView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import elnoro.com.liderlar.AppSettings;
import elnoro.com.liderlar.DisplaySettings;
import elnoro.com.liderlar.NDGE;
import elnoro.com.liderlar.R;
import elnoro.com.liderlar.SettingsDialog;

public class MenuActivity extends Activity implements MenuLoadListener, MenuItemListener {
	/**
	 * Package-visible so TabPagerAdapter can pass the same settings to each tab's list.
	 */
	AppSettings settings;
	/**
	 * Package-visible so ExitClickListener can cancel its download before the process is killed.
	 */
	MenuLoader menuLoader;
	private DisplaySettings viewSettings;
	private LinearLayout contentLayout;
	private ViewPager viewPager;
	private SlidingTabsView tabsView;
	private TabPagerAdapter pagerAdapter;
	private boolean showHomeButton;
	/**
	 * Rows to restore after loading: the current tab in tabs mode, or the first visible list row
	 * in list mode; 0 means nothing to restore.
	 */
	private int tabPosition, menuPosition;
	/**
	 * First visible row of each tab, restored from saved state and handed to TabPagerAdapter.
	 */
	private int[] tabsPositions;
	/**
	 * The three loading views exist only until onMenuLoaded runs; after that they are null, and
	 * errors fall back to a Toast.
	 */
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private TextView loadingText;

	/**
	 * Creates a fresh content layout and drops any old tab views, then styles the action bar from
	 * settings; a colour of -1 leaves the theme default in place.
	 */
	@SuppressWarnings("deprecation")
	private void applyActionBarStyle() {
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager = null;
		pagerAdapter = null;
		tabsView = null;
		ActionBar actionBar = getActionBar();
		if (settings.getColor(2) != -1) {
			// The title TextView is located through the platform's own resource id so that its
			// colour can be set directly.
			int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
			TextView actionBarTextView = (TextView) findViewById(actionBarTitleId);
			actionBarTextView.setTextColor(settings.getColor(2));
		}
		if (settings.getColor(3) != -1) {
			actionBar.setBackgroundDrawable(new ColorDrawable(settings.getColor(3)));
		}
		// showHomeButton is true for every opened file unless a HOME_BUTTON extra says otherwise.
		if (showHomeButton) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (settings.hasBackground()) {
			contentLayout.setBackgroundResource(R.drawable.app_background);
		}
	}

	/**
	 * Detaches the loading block from the content layout, but only when the layout, the block and
	 * the spinner are all non-null. TabPagerAdapter also calls this for each tab page.
	 */
	final void hideLoading(LinearLayout contentLayout, LinearLayout loadingLayout, ProgressBar progressBar, TextView loadingText) {
		if (contentLayout != null && loadingLayout != null && progressBar != null) {
			loadingLayout.removeAllViews();
			contentLayout.removeView(loadingLayout);
		}
	}

	/**
	 * Removes only the spinner, so the loading text stays on screen and can show an error message
	 * instead.
	 */
	void removeLoadingView(LinearLayout loadingLayout, ProgressBar progressBar) {
		if (loadingLayout != null && progressBar != null) loadingLayout.removeView(progressBar);
	}

	/**
	 * Puts the tab strip above a ViewPager that takes all remaining height (height 0, weight 1).
	 * Must run after the menu is parsed, because the adapter sizes itself from the loader's item
	 * count.
	 */
	private void setupTabs(int[] tabsPositions) {
		viewPager = new ViewPager(this);
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		tabsView = new SlidingTabsView(this);
		tabsView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (settings.getColor(4) != -1) tabsView.setTextColor(settings.getColor(4));
		if (settings.getColor(5) != -1) tabsView.setBackgroundColor(settings.getColor(5));
		// A colorizer is installed when either the indicator colour or the divider colour is set;
		// TabColorizer supplies a default for whichever one is -1.
		if (settings.getColor(7) != -1 || settings.getColor(6) != -1) {
			tabsView.setCustomTabColorizer(new TabColorizer(this, settings.getColor(7), settings.getColor(6)));
		}
		contentLayout.addView(tabsView);
		contentLayout.addView(viewPager);
		pagerAdapter = null;
		// Saved positions, when present, let each tab reopen at its old scroll row; otherwise the
		// adapter starts every tab at row 0.
		if (tabsPositions != null) {
			pagerAdapter = new TabPagerAdapter(this, this, menuLoader, tabsPositions);
		} else {
			pagerAdapter = new TabPagerAdapter(this, this, menuLoader);
		}
		viewPager.setAdapter(pagerAdapter);
		tabsView.setViewPager(viewPager);
	}

	/**
	 * Yes kills the process through ExitClickListener, and No only closes the dialog. Because the
	 * dialog is not cancelable, the back key cannot dismiss it.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_question).setCancelable(false).setPositiveButton(R.string.action_yes, new ExitClickListener(this))
				.setNegativeButton(R.string.action_no, new CancelClickListener(this));
		builder.create().show();
	}

	/**
	 * Builds a centred vertical block with an indeterminate spinner above an empty text, and
	 * appends it to contentLayout. Any later error message goes into that text. All four views
	 * must be non-null.
	 */
	final void showLoading(LinearLayout contentLayout, LinearLayout loadingLayout, ProgressBar progressBar, TextView loadingText) {
		progressBar.setIndeterminate(true);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.addView(progressBar);
		loadingText.setGravity(Gravity.CENTER);
		loadingLayout.addView(loadingText);
		contentLayout.addView(loadingLayout);
	}

	/**
	 * Called by MenuLoader after parsing. For a local file this happens inside menuLoader.load()
	 * during onCreate; for a URL it happens once the download completes.
	 */
	@Override
	public void onMenuLoaded(MenuLoader menu) {
		hideLoading(contentLayout, loadingLayout, progressBar, loadingText);
		// Clearing these fields makes onMenuError use a Toast from now on, because the loading
		// text has already been detached.
		loadingLayout = null;
		progressBar = null;
		loadingText = null;
		switch (menu.getState()) {
		case 1:
			MenuListView listView = new MenuListView(this, settings, menu);
			listView.setListener(this);
			menu.setView(listView);
			// A saved row is restored only when it is nonzero and still inside the list. For
			// example, row 12 is ignored if the file now has 10 items.
			if (menuPosition != 0 && menuPosition < menu.getItemCount()) listView.setSelectionFromTop(menuPosition, 0);
			contentLayout.addView(listView);
			break;
		case 2:
			setupTabs(tabsPositions);
			menu.setView(viewPager);
			// In tabs mode, the item count equals the tab count, because TabPagerAdapter.getCount
			// returns it.
			if (tabPosition != 0 && tabPosition < menu.getItemCount()) viewPager.setCurrentItem(tabPosition);
			break;
		}
	}

	@Override
	public void onMenuError(MenuLoader menu, String message) {
		// While loading is still shown, the spinner is removed and the message replaces it in
		// place.
		if (loadingText != null) {
			removeLoadingView(loadingLayout, progressBar);
			loadingText.setText(message);
		} else Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemSelected(MenuListView menu, int pos) {
		NDGE.openMenuItem(this, menu, pos);
	}

	/**
	 * At the root of the task, back asks whether to exit instead of closing the screen. Otherwise
	 * it cancels this screen's download and, in tabs mode, every tab's download before going back.
	 */
	@Override
	public void onBackPressed() {
		if (isTaskRoot()) confirmExit();
		else {
			if (menuLoader != null) menuLoader.cancelLoad();
			if (menuLoader != null && menuLoader.getState() == 2 && viewPager != null && pagerAdapter != null) {
				List<MenuLoader> menuLoaders = pagerAdapter.getMenuLoaders();
				if (menuLoaders != null) for (MenuLoader menuLoader : menuLoaders) if (menuLoader != null) menuLoader.cancelLoad();
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppSettings();
		settings.load(this);
		viewSettings = new DisplaySettings();
		viewSettings.load(this);
		// The theme is applied before any view is created, so every widget built below uses it.
		setTheme(settings.getTheme());
		// Saved state takes precedence over the launching intent; both use the keys written by
		// onSaveInstanceState.
		Bundle extras = savedInstanceState;
		if (extras == null) extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("FILE_NAME")) {
			// Without FILE_NAME, nothing past settings and theme is set up, and the screen stays
			// empty.
			showHomeButton = true;
			if (extras.containsKey("LOGO")) {
				String title = extras.getString("LOGO");
				if (title != null && title.length() > 0) setTitle(title);
			}
			if (extras.containsKey("TAB_POSITION")) tabPosition = extras.getInt("TAB_POSITION");
			if (extras.containsKey("MENU_POSITION")) menuPosition = extras.getInt("MENU_POSITION");
			if (extras.containsKey("TABS_POSITION_ARRAY")) tabsPositions = extras.getIntArray("TABS_POSITION_ARRAY");
			if (extras.containsKey("HOME_BUTTON")) showHomeButton = extras.getBoolean("HOME_BUTTON");
			// Must run before showLoading, because it creates the contentLayout that the loading
			// block is added to.
			applyActionBarStyle();
			loadingLayout = new LinearLayout(this);
			progressBar = new ProgressBar(this);
			loadingText = new TextView(this);
			showLoading(contentLayout, loadingLayout, progressBar, loadingText);
			setContentView(contentLayout);
			String fileName = extras.getString("FILE_NAME");
			menuLoader = new MenuLoader(this, fileName, this);
			try {
				// Parsing a local file here can call onMenuLoaded before load() returns; a URL
				// starts a background download instead.
				menuLoader.load();
			} catch (FileNotFoundException ex) {
				if (loadingText != null) {
					removeLoadingView(loadingLayout, progressBar);
					loadingText.setText(R.string.file_not_found);
				} else Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_LONG).show();
			} catch (IOException ex) {
				if (loadingText != null) {
					removeLoadingView(loadingLayout, progressBar);
					loadingText.setText(ex.getMessage());
				} else Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Settings item gets id FIRST+1 and About gets FIRST; onOptionsItemSelected matches
		// these ids. Light-Holo themes use the light icon variants.
		MenuItem miOptions = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.menu_options).setIcon(
				settings.getTheme() == android.R.style.Theme_Holo_Light ? R.drawable.ic_action_settings_holo_light : R.drawable.ic_action_settings_holo);
		miOptions.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItem miAbout = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.menu_about).setIcon(
				settings.getTheme() == android.R.style.Theme_Holo_Light ? R.drawable.ic_action_about_holo_light : R.drawable.ic_action_about_holo);
		miAbout.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow behaves like back only when another screen lies below this one.
			if (!isTaskRoot()) {
				super.onBackPressed();
				result = true;
				break;
			}
			// as task root, falls through to the about dialog
		case Menu.FIRST: {
			AlertDialog dlg = new AlertDialog.Builder(MenuActivity.this).setTitle(R.string.menu_about).setPositiveButton(android.R.string.ok, null).create();
			TextView textView = new TextView(this);
			textView.setPadding(10, 10, 10, 10);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(getString(R.string.about_text)));
			textView.setTextColor(textView.getTextColors().getDefaultColor());
			// The About dialog can be closed only with its OK button.
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
			dlg.setView(textView);
			dlg.show();
			result = true;
			break;
		}
		case Menu.FIRST + 1: {
			new SettingsDialog(this, viewSettings).show();
			result = true;
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		settings.load(this);
		viewSettings.load(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the same ones onCreate reads, so a recreated screen reloads the same file
		// and position.
		outState.putString("LOGO", getTitle().toString());
		outState.putString("FILE_NAME", menuLoader.getFileName());
		if (menuLoader.getState() == 2) {
			outState.putInt("TAB_POSITION", viewPager.getCurrentItem());
			// This is the adapter's live positions array, which destroyItem updates whenever a tab
			// page is discarded.
			int[] tabsPositions = ((TabPagerAdapter) viewPager.getAdapter()).getPositions();
			outState.putIntArray("TABS_POSITION_ARRAY", tabsPositions);
		} else {
			View view = menuLoader.getView();
			if (view != null && view instanceof MenuListView) {
				outState.putInt("MENU_POSITION", ((MenuListView) view).getFirstVisiblePosition());
			}
		}
		outState.putBoolean("HOME_BUTTON", showHomeButton);
	}
}
