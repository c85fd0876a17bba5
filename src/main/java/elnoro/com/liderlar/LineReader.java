package elnoro.com.liderlar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads UTF-8 text line by line from a stream or from an asset; readLine returns null at the end.
 */
public class LineReader extends BufferedReader {

	public LineReader(InputStream stream) {
		// Decodes as UTF-8 whatever the platform default; closing the reader closes the stream.
		super(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	/**
	 * A missing asset throws FileNotFoundException.
	 */
	public LineReader(Context context, String assetPath) throws IOException {
		// The asset stream belongs to this reader and is closed with it.
		this(context.getAssets().open(assetPath));
	}
}
