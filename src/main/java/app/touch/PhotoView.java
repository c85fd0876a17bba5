package app.touch;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of the zoomable picture; a PhotoAttacher attached to it does the zooming.
 */
public class PhotoView extends ImageView {

    /**
     * This is the only constructor, so the view is made in code rather than inflated.
     */
    public PhotoView(Context context) {
        super(context);
    }
}
