package elnoro.com.liderlar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * Runs one DownloadTask for a URL and hands its callbacks to the listener. The context is not
 * kept.
 */
public class DownloadHolder {
	private final String url;
	private DownloadTask task;
	DownloadListener listener;

	public DownloadHolder(Context context, String url) {
		this.url = url;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void start() throws IOException {
		// Each call makes a new task; cancel and isCancelled then refer to the latest one.
		task = new DownloadTask(this);
		task.execute(new String[] { url });
	}

	/**
	 * After a cancel only onDownloadCancelled reaches the listener.
	 */
	public void cancel() {
		// Before start there is no task and this does nothing.
		if (task != null) {
			task.cancel(true);
		}
	}

	public boolean isCancelled() {
		// False before start.
		return task != null && task.isCancelled();
	}

	/**
	 * True when the active network is a connected Wi-Fi.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// There is no active network info when nothing is connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
