package elnoro.com.liderlar.text;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.touch.PhotoAttacher;
import app.touch.PhotoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import elnoro.com.liderlar.AppSettings;
import elnoro.com.liderlar.DisplaySettings;
import elnoro.com.liderlar.DownloadHolder;
import elnoro.com.liderlar.DownloadListener;
import elnoro.com.liderlar.R;

public class ImageActivity extends Activity implements DownloadListener {
	private LinearLayout loadingLayout;
	private TextView statusText;
	private LinearLayout contentLayout;
	private PhotoView photoView;
	private PhotoAttacher photoAttacher;
	private String filePath;
	private AppSettings appSettings;
	private DisplaySettings viewSettings;
	private DownloadHolder downloader;
    /**
     * Horizontal download bar; it stays null for asset paths, where no downloader exists to drive
     * it.
     */
    ProgressBar progressBar;

	/**
	 * Clearing statusText here is what routes later messages to toasts instead of to a detached
	 * view.
	 */
	private void removeLoadingView() {
		if (loadingLayout != null) {
			loadingLayout.removeAllViews();
			contentLayout.removeView(loadingLayout);
			loadingLayout = null;
			statusText = null;
		}
	}

	/**
	 * Decodes the whole stream into one Bitmap inside a new PhotoView, which the caller must add
	 * to contentLayout. On OutOfMemoryError photoView is reset to null, so callers that check for
	 * null skip adding it, and the message is shown. The finally block closes the stream on both
	 * paths, including that early return.
	 */
	private void showImage(InputStream stream) {
		photoView = new PhotoView(this);
		photoView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		try {
			try {
				Bitmap bmp = BitmapFactory.decodeStream(stream);
				photoView.setImageBitmap(bmp);
			} catch (OutOfMemoryError e) {
				photoView = null;
				if (statusText != null) {
					statusText.setText(getString(R.string.image_out_of_memory));
				} else {
					Toast.makeText(this,
							getString(R.string.image_out_of_memory),
							Toast.LENGTH_LONG).show();
				}
				return;
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}

		// Zoom handling is attached only after a successful decode; the attacher is released in
		// onDestroy.
		photoAttacher = new PhotoAttacher(photoView);
		photoAttacher.setZoomable(true);
		photoAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	private void showLoadingView() {
		loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		loadingLayout.setGravity(Gravity.CENTER);
		statusText = new TextView(this);
		statusText.setText(R.string.loading);
		statusText.setGravity(Gravity.CENTER);

		loadingLayout.addView(statusText);
		contentLayout.addView(loadingLayout);
	}

    private void showProgressBar() {
        // The bar is placed directly on the decor view rather than in contentLayout, so it
        // overlays the window. Its height of 24 is in pixels, and its max of 100 matches the
        // percentages onProgress receives.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                24));
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(getResources()
                .getDrawable(R.drawable.progress_horizontal_holo_no_background_light));
        FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
        rootView.addView(progressBar);
        // Registers a global layout listener on the bar's own view tree, giving it this activity
        // and the decor view.
        ViewTreeObserver vto = progressBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ImageLayoutListener(this, rootView));
    }

	private void setupActionBar() {
		// contentLayout is created here, so this must run before showLoadingView and
		// setContentView.
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// A stored color of -1 means unset, so the platform defaults stay. Slot 2 colors the
		// title, found through the platform id action_bar_title; slot 3 fills the bar background.
		if (appSettings.getColor(2) != -1) {
			((TextView) findViewById(
					getResources().getIdentifier("action_bar_title", "id",
							"android"))).setTextColor(appSettings.getColor(2));
		}
		if (appSettings.getColor(3) != -1)
			actionBar.setBackgroundDrawable(new ColorDrawable(appSettings
					.getColor(3)));
		setTitle(R.string.image_view);
	}

	@Override
	public void onDownloadCancelled() {
	}

	@Override
	public void onProgress(int progress) {
        // -1 signals an unknown total and switches the bar to indeterminate; other values are
        // taken as 0 to 100.
        if(progress == -1) {
            progressBar.setIndeterminate(true);
        }
        else {
            progressBar.setProgress(progress);
        }
	}

	@Override
	public void onComplete(InputStream stream) {
		// A null stream means the download failed.
		if (stream == null) {
			if (statusText != null) {
				statusText.setText(getString(R.string.download_error));
			} else {
				Toast.makeText(this, getString(R.string.download_error),
						Toast.LENGTH_LONG).show();
			}
		} else {
            // The bar is hidden before decoding so it does not stay over the image.
            if(progressBar != null) {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
            }
			showImage(stream);
			// photoView is null after an out-of-memory failure, so the placeholder with its
			// message stays in place.
			if (photoView != null) {
				removeLoadingView();
				contentLayout.addView(photoView);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An unfinished download is stopped before the activity is left.
		if (downloader != null) {
			if (!downloader.isCancelled()) {
				downloader.cancel();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appSettings = new AppSettings();
		appSettings.load(this);
		viewSettings = new DisplaySettings();
		viewSettings.load(this);

		setTheme(appSettings.getTheme());

		// Saved state is preferred, since onSaveInstanceState stores FILE_PATH there; the
		// launching intent is the fallback, and no extras at all closes the activity.
		Bundle extras = savedInstanceState;
		if (extras == null) {
			extras = getIntent().getExtras();
		}
		if (extras == null) {
			finish();
			return;
		}
		filePath = extras.getString("FILE_PATH");
		setupActionBar();
		showLoadingView();
		setContentView(contentLayout);

        String lowerFilePath = filePath.toLowerCase();

        if(!lowerFilePath.startsWith("http://") && !lowerFilePath.startsWith("https://")) {
            progressBar = null;
            downloader = null;

            InputStream assetStream = null;
            try {
                assetStream = getResources().getAssets().open(
                        filePath.substring(
                                "file:///android_asset/".length()));
                showImage(assetStream);
            } catch (FileNotFoundException e) {
                if (statusText != null) {
                    statusText.setText(R.string.file_not_found);
                } else {
                    Toast.makeText(this, R.string.file_not_found,
                            Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                if (statusText != null) {
                    statusText.setText(getString(R.string.image_read_error));
                } else {
                    Toast.makeText(this, getString(R.string.image_read_error),
                            Toast.LENGTH_LONG).show();
                }
            } finally {
                if (assetStream != null) {
                    try {
                        assetStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            if(photoView != null) {
                removeLoadingView();
                contentLayout.addView(photoView);
            }
            return;
        }

		// Remote images follow the same connection rule as the text pages; when images are not
		// allowed, the activity closes without downloading.
		if(!viewSettings.allowsImages(DownloadHolder.isWifiConnected(this))) {
			finish();
			return;
		}

		showProgressBar();

		// Results arrive through this activity's onProgress and onComplete; an IOException from
		// start is shown as its message.
		downloader = new DownloadHolder(this, filePath);
		downloader.setListener(this);
		try {
			downloader.start();
		} catch (IOException e) {
			if (statusText != null) {
				statusText.setText(e.getMessage());
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running download is cancelled and the zoom attacher released when the activity goes
		// away.
		if (downloader != null && !downloader.isCancelled()) {
			downloader.cancel();
		}
		if (photoAttacher != null) {
			photoAttacher.cleanup();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are reloaded on each resume so changes made elsewhere are picked up.
		appSettings.load(this);
		viewSettings.load(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the same path after the activity is recreated.
		outState.putString("FILE_PATH", filePath);
	}
}
