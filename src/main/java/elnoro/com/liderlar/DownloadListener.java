package elnoro.com.liderlar;

import java.io.InputStream;

/**
 * Declares three callbacks; the stream is delivered through onComplete, and onDownloadCancelled
 * is the only one called after a cancel.
 */
public interface DownloadListener {

	public void onDownloadCancelled();

	public void onProgress(int length);

	public void onComplete(InputStream stream);

}
