package elnoro.com.liderlar.menu;

import android.content.DialogInterface;

/**
 * Dismisses the exit question and keeps the app running.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final MenuActivity activity;

	CancelClickListener(MenuActivity menu) {
		super();
		this.activity = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
