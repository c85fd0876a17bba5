package elnoro.com.liderlar;

import java.io.InputStream;

/**
 * Declares three callbacks; the stream is delivered through onStreamReady.
 */
public interface DownloadListener {

	public void onClear();

	public void onIndex(int length);

	public void onStreamReady(InputStream stream);

}
