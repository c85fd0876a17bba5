/*
 * Waits for a layout pass so the content view's position is known, then offsets the activity's
 * progress bar from it.
 */
package elnoro.com.liderlar.text;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
	final ImageActivity activity;
	final FrameLayout layout;
	ImageLayoutListener(ImageActivity activity, FrameLayout layout){
		this.activity = activity;
		this.layout = layout;
	}
	
	
	
	
	@Override
	public void onGlobalLayout() {
		// Place the progress bar just above the content area, then stop listening
		View v = layout.findViewById(android.R.id.content);    
		    activity.progressBar.setY(v.getY() - 10.0F);
		    // Unregistering here stops the bar being moved again on every later layout pass.
		    activity.progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

}
