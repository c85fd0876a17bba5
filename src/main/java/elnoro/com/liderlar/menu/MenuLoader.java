/*
 * Reads a menu file of alternating title and file lines and keeps them in two parallel lists.
 * load() reads a plain path through LineReader right away, or fetches an http(s) URL through
 * DownloadHolder, whose result arrives in onComplete. After parsing, state is settled, tabs files
 * are filtered, and the listener's onMenuLoaded is called. Read and download failures go to
 * onMenuError, or to a Toast when there is no listener. view holds whichever widget displays the
 * result; callers set it.
 */
package elnoro.com.liderlar.menu;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import elnoro.com.liderlar.DownloadHolder;
import elnoro.com.liderlar.DownloadListener;
import elnoro.com.liderlar.LineReader;
import elnoro.com.liderlar.R;

public class MenuLoader implements DownloadListener {
	private final Context context;
	/**
	 * Index i in titles and index i in files describe the same item; every removal is made from
	 * both lists together.
	 */
	private final ArrayList titles, files;
	private MenuLoadListener listener;
	private View view;
	// 0: not yet known, 1: plain menu file, 2: tabs file
	private int state;
	private final String fileName;
	private DownloadHolder downloader;
	private int savedPosition;

	/**
	 * savedPosition is the saved first visible row to restore after loading.
	 */
	public MenuLoader(Context context, String fileName, int state, int savedPosition, MenuListView view, MenuLoadListener listener) {
		super();
		this.context = context;
		this.view = view;
		this.state = state;
		this.fileName = fileName;
		this.savedPosition = savedPosition;
		this.listener = listener;
		titles = new ArrayList();
		files = new ArrayList();
		if (view != null) {
			view.setMenu(this);
		}
	}

	public MenuLoader(Context context, String fileName, MenuLoadListener listener) {
		// State 0 lets the file itself decide between list and tabs.
		this(context, fileName, 0, 0, null, listener);
	}

	private void loadFromFile(Context context, String fileName) throws IOException {
		LineReader reader = new LineReader(context, fileName);
		parseMenu(reader);
	}

	private void parseMenu(LineReader reader) throws IOException {
		try {
			String line;
			boolean titleNext = true;
			// Lines alternate: even lines go to titles (shown) and odd lines go to files. A
			// "[tabs]" line is skipped and does not break the pairing.
			for (;;) {
				line = reader.readLine();
				if (line == null) break;
				line = line.trim();
				// The marker is matched after trimming and ignoring case, so " [TABS] " also
				// counts.
				if (line.toLowerCase().equals("[tabs]")) {
					if (state == 0) state = 2;
					continue;
				}
				if (!titleNext) files.add(line);
				else titles.add(line);
				titleNext = !titleNext;
			}
		} catch (IOException ex) {
			// Partial results are discarded before rethrowing, so a failed read leaves an empty
			// menu rather than half of one.
			titles.clear();
			files.clear();
			throw ex;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {}
			}
		}
		// A last title without its file line (an odd line count or a trailing blank line) is dropped.
		if (titles.size() > files.size()) titles.remove(titles.size() - 1);
		// A file without a "[tabs]" line becomes a plain list.
		if (state == 0) {
			state = 1;
		} else if (state == 2) {
			// In tabs mode, only entries whose file ends in .mnu remain as tabs; for example,
			// files a.mnu, b.txt and c.MNU keep a and c.
			removeNonMenuItems();
		}
		if (listener != null) {
			listener.onMenuLoaded(this);
		}
	}

	private void parseStream(InputStream stream) throws IOException {
		LineReader reader = new LineReader(stream);
		parseMenu(reader);
	}

	private void removeNonMenuItems() {
		int i = 0;
		// i advances only past kept entries, because a removal shifts the next item down into
		// index i.
		while (i < getItemCount()) {
			if (!((String) files.get(i)).toLowerCase().endsWith(".mnu")) {
				titles.remove(i);
				files.remove(i);
			} else i++;
		}
	}

	@Override
	public void onDownloadCancelled() {
		// do nothing
	}

	@Override
	public void onProgress(int part) {
		// do nothing
	}

	public void setView(View view) {
		this.view = view;
	}

	@Override
	public void onComplete(InputStream stream) {
		// A null stream means the download failed.
		if (stream == null) {
			if (listener != null) {
				listener.onMenuError(this, context.getString(R.string.download_error));
			} else Toast.makeText(context, context.getString(R.string.download_error), Toast.LENGTH_LONG).show();
		} else {
			try {
				parseStream(stream);
			} catch (IOException ex) {
				if (listener != null) {
					listener.onMenuError(this, context.getString(R.string.file_read_error));
				} else Toast.makeText(context, context.getString(R.string.file_read_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	public String getItemTitle(int position) {
		return (String) titles.get(position);
	}

	public void load() throws IOException {
		String lower = fileName.toLowerCase();
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			downloader = null;
			loadFromFile(context, fileName);
		} else {
			downloader = new DownloadHolder(context, fileName);
			downloader.setListener(this);
			downloader.start();
		}
	}

	public String getItemFile(int position) {
		return (String) files.get(position);
	}

	public void cancelLoad() {
		// Has an effect only while a download exists and has not already been cancelled.
		if (downloader != null && !downloader.isCancelled()) downloader.cancel();
	}

	public View getView() {
		return view;
	}

	public int getState() {
		return state;
	}

	public String getFileName() {
		return fileName;
	}

	public int getSavedPosition() {
		return savedPosition;
	}

	public ArrayList getItems() {
		return titles;
	}

	public int getItemCount() {
		return titles.size();
	}
}
