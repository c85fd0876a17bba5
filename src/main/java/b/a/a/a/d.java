package b.a.a.a;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of the zoomable picture; an e attached to it does the zooming.
 */
public class d extends ImageView {

    public d(Context context) {
        super(context);
    }
}
