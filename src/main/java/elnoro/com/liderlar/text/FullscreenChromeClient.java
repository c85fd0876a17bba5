/*
 * Swaps the WebView for a view supplied by the web page (such as fullscreen video), then swaps
 * back when the page or system asks. Showing hides the action bar, sets the window fullscreen
 * flag, hides the WebView and puts the supplied view into the container. Hiding undoes each of
 * those steps. The customView and callback fields carry that state from a show call to the later
 * hide call, and hasCustomView lets callers ask whether a show is currently active.
 */
package elnoro.com.liderlar.text;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FullscreenChromeClient extends WebChromeClient {
    
    private final Activity activity;
    private final ViewGroup container;
    private final WebView view;
    /**
     * Non-null only while a supplied view is on screen; both show and hide branch on it.
     */
    private View customView;
    private CustomViewCallback callback;
    
    public FullscreenChromeClient(Activity activity, ViewGroup container, WebView view){
        super();
        this.activity = activity;
        this.container = container;
        this.view = view;
        customView = null;
        callback = null;
    }
    
    public boolean hasCustomView(){
        return customView != null;
    }
    
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (customView != null){
            WindowManager.LayoutParams params =  activity.getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
            activity.getActionBar().show();
            view.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            container.removeView(customView);
            if (callback != null)
                callback.onCustomViewHidden();
            // Cleared last, so a repeated hide call finds null and does nothing.
            customView = null;
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
        // The requested orientation is ignored; both show overloads take the same path.
        onShowCustomView(view, customViewCallback);
    }
    
    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // A second show while one is active is refused at once through its own callback, leaving
        // the current view in place.
        if (customView != null){
            customViewCallback.onCustomViewHidden();
        }else {
        	
        activity.getActionBar().hide();
            WindowManager.LayoutParams params =  activity.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
            customView = view;
            // The parameter named view shadows the field, so this.view is the WebView being
            // hidden.
            this.view.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            container.addView(customView);
            callback = customViewCallback;
        }
    }
}
