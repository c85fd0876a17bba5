/*
 * Downloads one URL on a background AsyncTask thread and buffers the whole body in memory,
 * reporting to the listener held by the owner. doInBackground calls download, which calls
 * readStream. Its publishProgress calls arrive on the UI thread through onProgressUpdate and
 * reportProgress to listener.onProgress. The finished stream goes through onPostExecute and
 * deliverResult to onComplete. A cancelled task calls onDownloadCancelled through onCancelled.
 * owner.listener is read again at each callback, so it may be replaced or cleared while the task
 * runs.
 */
package elnoro.com.liderlar;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadTask extends AsyncTask {

    final DownloadHolder owner;

    DownloadTask(DownloadHolder owner) {
        this.owner = owner;
    }

    // Percentages are only published when the content length is known (not -1).
    private byte[] readStream(InputStream is, int estimatedLength) throws IOException {
        // Reads the whole body into memory; a null return means the task was cancelled mid-read or
        // the body did not fit in memory.
        byte[] bytes = new byte[2048];
        int totalRead = 0;
        boolean progressEnabled = true;
        // A content length of -1 means the server sent none, and publishing -1 once tells the
        // listener that progress is indeterminate.
        if (estimatedLength == -1) {
            progressEnabled = false;
            publishProgress(new Integer[]{estimatedLength});
        } else {
            publishProgress(new Integer[]{0});
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = is.read(bytes)) > 0) {
                bos.write(bytes, 0, read);
                if (progressEnabled) {
                    totalRead += read;
                    // Float division keeps small ratios from truncating to 0; for example, 1024 of
                    // 4096 bytes read gives 25.
                    publishProgress(new Integer[]{(int) ((float) totalRead / estimatedLength * 100.0F)});
                }
                // Cancellation is checked after each chunk of up to 2048 bytes. Progress is reset
                // to 0 before the partial data is dropped.
                if (isCancelled()) {
                    publishProgress(new Integer[]{0});
                    return null;
                }
            }
        } catch (OutOfMemoryError oome) {
            return null;
        }
        return bos.toByteArray();
    }

    protected InputStream download(String... params) {
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Allows 20 seconds to connect and 15 seconds between reads. A timeout surfaces as an
            // IOException, and download then returns null.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // Sends the request and reads the status before the body is opened. For an error
            // status, getInputStream throws an IOException, and download then returns null.
            connection.getResponseCode();
            is = connection.getInputStream();
            byte[] data = readStream(is, connection.getContentLength());
            // Cancellation can also arrive after the last chunk, so it is checked again before a
            // result is returned.
            if (!isCancelled()) {
                if (data != null) {
                    // The body is copied into a byte array, so the returned stream stays readable
                    // after the finally block closes the connection.
                    return new ByteArrayInputStream(data);
                }
            }
            return null;
        } catch (MalformedURLException mue) {
            return null;
        } catch (IOException ioe) {
            return null;
        } finally {
            // Runs on every exit path, including the early returns. A failure while closing is
            // ignored so it cannot replace the result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Runs on the UI thread; the listener receives null for cancel, bad URL, I/O failure or a
     * body too large for memory.
     */
    protected void deliverResult(InputStream result) {
        super.onPostExecute(result);
        if (owner.listener != null) {
            owner.listener.onComplete(result);
        }
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
        if (owner.listener != null) {
            owner.listener.onProgress(values[0].intValue());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires execute to have been given a String array; only its first element, the
        // URL, is used.
        return download((String[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (owner.listener != null) {
            owner.listener.onDownloadCancelled();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((InputStream) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[]) values);
    }
}
