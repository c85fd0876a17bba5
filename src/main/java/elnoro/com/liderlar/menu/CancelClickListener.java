/*
 * Dialog button handler that only closes its dialog, leaving the activity and any loading
 * untouched.
 */
package elnoro.com.liderlar.menu;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final MenuActivity activity;

	CancelClickListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
