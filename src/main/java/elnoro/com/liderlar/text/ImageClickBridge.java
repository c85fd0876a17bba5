package elnoro.com.liderlar.text;

import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * Helper used to implement call back from JavaScript.
 *
 */
class ImageClickBridge {
	/**
	 * Text activity, which data we used to display stylish text.
	 */
	final TextActivity activity;

	/**
	 * Default constructor.
	 * @param activity Text activity, which data we used to display stylish text. 
	 */
	ImageClickBridge(TextActivity activity) {
		this.activity = activity;
	}

	/**
	 * Handles image click from webView.
	 * @param image path of selected image.
	 */
	@JavascriptInterface
	public void imageClick(String image) {
	    // Called from page script as NDGE.imageClick(this.src), so image is the resolved source
	    // URL: either http(s) or an asset URL.
	    Intent intent = new Intent();
	    intent.setClass(activity, ImageActivity.class);
	    intent.putExtra("FILE_PATH", image);
	    activity.startActivity(intent);
	}
}
