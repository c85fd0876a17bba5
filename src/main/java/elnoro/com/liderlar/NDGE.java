/*
 * Acts as the launcher splash screen. onCreate loads settings, applies a fullscreen Holo theme,
 * and then either opens the main menu at once or shows the logo under a three-second timer. The
 * static helpers start the menu and text screens, passing a title as LOGO and an asset path or URL
 * as FILE_NAME. The back, click and save-state handlers share splashTimer and act only while it is
 * non-null.
 */
package elnoro.com.liderlar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import elnoro.com.liderlar.menu.MenuActivity;
import elnoro.com.liderlar.menu.MenuListView;
import elnoro.com.liderlar.menu.MenuLoader;
import elnoro.com.liderlar.text.TextActivity;

public class NDGE extends Activity implements View.OnClickListener {
	private String getAppLabel() {
		PackageManager packageManager = getPackageManager();
		ApplicationInfo applicationInformation = null;
		try {
			String packageName = getApplicationInfo().packageName;
			applicationInformation = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// nothing to do
		}
		// If the package lookup fails, the label falls back to the main_name string resource.
		return (String) (applicationInformation != null ? packageManager.getApplicationLabel(applicationInformation) : getString(R.string.main_name));
	}
	
	public static void openText(Context context, String logo, String text) {
		Intent intent = new Intent();
		intent.setClass(context, TextActivity.class);
		intent.putExtra("LOGO", logo);
		intent.putExtra("FILE_NAME", text);
		context.startActivity(intent);
	}
	
	public static void openMenu(Context context, String logo, String menu, boolean homeButton) {
		Intent intent = new Intent();
		intent.setClass(context, MenuActivity.class);
		intent.putExtra("LOGO", logo);
		intent.putExtra("FILE_NAME", menu);
		intent.putExtra("HOME_BUTTON", homeButton);
		context.startActivity(intent);
	}
	
	/**
	 * The screen is chosen by the lowercased file name: .mnu opens a menu, .txt opens text, and
	 * anything else does nothing. Local names get a mnu/ or txt/ prefix, while http and https URLs
	 * are kept as they are. The prefix is joined to the name in its stored case, so Intro.TXT
	 * becomes txt/Intro.TXT.
	 */
	public static void openMenuItem(MenuActivity context, MenuListView list, int position) {
		MenuLoader loader = list.getMenu();
		String item = loader.getItemFile(position).toLowerCase();
		if (item.endsWith(".mnu")) {
			String prefix = item.startsWith("http://") || item.startsWith("https://") ? "" : "mnu/";
			openMenu(context, loader.getItemTitle(position), prefix.concat(loader.getItemFile(position)), true);
		} else if (item.endsWith(".txt")) {
			String prefix = item.startsWith("http://") || item.startsWith("https://") ? "" : "txt/";
			openText(context, loader.getItemTitle(position), prefix.concat(loader.getItemFile(position)));
		}
	}
	
	final void openMainMenu() {
		// Passes false as HOME_BUTTON; menus opened from items pass true.
		openMenu(this, getAppLabel(), "sys/main.mnu", false);
	}
	
	CountDownTimer splashTimer;
	
	@Override
	public void onBackPressed() {
		// With no timer, the press is ignored, because super is not called.
		if (splashTimer != null) {
			splashTimer.cancel();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the logo skips the wait: the timer is cancelled and its finish callback runs
		// right away.
		if (splashTimer != null) {
			splashTimer.cancel();
			splashTimer.onFinish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplaySettings displaySettings = new DisplaySettings();
		displaySettings.load(this);
		AppSettings appSettings = new AppSettings();
		appSettings.load(this);
		// Only the two themes AppSettings can return are mapped. Each is replaced by its
		// fullscreen, no-action-bar variant before any content view is set.
		switch (appSettings.getTheme()) {
		case android.R.style.Theme_Holo:
			setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
			break;
		case android.R.style.Theme_Holo_Light:
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
			break;
		}
		// Without a logo, the main menu opens and this activity finishes at once.
		if (!appSettings.isLogoEnabled()) {
			splashTimer = null;
			openMainMenu();
			finish();
		} else {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			ImageView logo = new ImageView(this);
			logo.setImageResource(R.drawable.app_logo);
			logo.setScaleType(appSettings.getLogoScale());
			logo.setOnClickListener(this);
			layout.addView(logo);
			setContentView(layout);
			// Runs for 3000 ms with a tick every 1000 ms.
			splashTimer = new FinishTimer(this, 3000L, 1000L);
			splashTimer.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Cancels the running timer whenever the activity state is saved.
		if (splashTimer != null) {
			splashTimer.cancel();
		}
	}
}
