/*
 * Yes-button handler for the exit question: it stops any menu download, finishes the activity,
 * then kills the process.
 */
package elnoro.com.liderlar.menu;

import android.content.DialogInterface;
import android.os.Process;

class ExitClickListener implements DialogInterface.OnClickListener {
	final MenuActivity activity;

	ExitClickListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (activity.menuLoader != null) activity.menuLoader.cancelLoad();
		activity.finish();
		// Killing the process ends everything in it, not just this screen.
		Process.killProcess(Process.myPid());
	}
}
