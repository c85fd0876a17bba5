/*
 * Displays a text document as HTML in a WebView; the source comes from assets, or from a
 * DownloadHolder when the path is http or https, and either way ends in onComplete. There
 * readContent joins the lines with <br> and expands [img] and [url] blocks, and buildHtml escapes
 * the text and turns bracket tags into HTML. The page is loaded with the asset folder as its base
 * URL, and image clicks reach ImageClickBridge under the name NDGE. A loading layout holds a
 * spinner and status text until content arrives, and a hidden FrameLayout beside the WebView is
 * handed to FullscreenChromeClient.
 */
package elnoro.com.liderlar.text;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elnoro.com.liderlar.AppSettings;
import elnoro.com.liderlar.DisplaySettings;
import elnoro.com.liderlar.DownloadHolder;
import elnoro.com.liderlar.DownloadListener;
import elnoro.com.liderlar.LineReader;
import elnoro.com.liderlar.R;
import elnoro.com.liderlar.SettingsDialog;

public class TextActivity extends Activity implements DownloadListener {
	private LinearLayout loadingLayout;
	private TextView statusText;
	private ProgressBar progressBar;
	private LinearLayout contentLayout;
	private WebView webView;
	private FullscreenChromeClient chromeClient;
	private AppSettings appSettings;
	private DisplaySettings viewSettings;
	private DownloadHolder downloader;
	private String filePath;
	
	/**
	 * Escapes HTML markup in special symbols.
	 * 
	 * @param text
	 *            source text
	 * @return escaped text
	 */
	private String escapeHtml(String text) {
		// Escaping & first keeps the entities added by later replacements from being escaped
		// again; for example, < becomes &lt; and not &amp;lt;.
		String result = text;
		result = result.replace("&", "&amp;"); // must be performed first
		result = result.replace("\"", "&quot;");
		result = result.replace("'", "&#039;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");

		// readContent ends every line with <br>, which the steps above turned into &lt;br&gt;, so
		// this restores it while other tags stay escaped. For example, a<br><b> yields
		// a<br>&lt;b&gt;.
		result = result.replace("&lt;br&gt;", "<br>");
		return result;
	}

	/**
	 * Returns the link target used in the href attribute, replacing
	 * script and data schemes with a page anchor.
	 * 
	 * @param href
	 *            link target from the markup
	 * @return link target for the html
	 */
	private String linkTarget(String href) {
		// Control characters and spaces (0x00 to 0x20) are removed and the text lowercased with a
		// fixed locale before the scheme check, so " JavaScript:x" is caught as javascript:x. When
		// no listed scheme matches, the href is returned unchanged.
		String scheme = href.replaceAll("[\\x00-\\x20]", "").toLowerCase(
				Locale.US);
		if (scheme.startsWith("javascript:") || scheme.startsWith("vbscript:")
				|| scheme.startsWith("data:")) {
			return "#";
		}
		return href;
	}

	/**
	 * Replaces markup in the text with the html tags.
	 * 
	 * @param source
	 *            plain text with the markup
	 * @param mainTextColor
	 *            text color used in the page style
	 * @return text in the html format
	 */
	private String buildHtml(String source, String mainTextColor) {
		String result;
		result = escapeHtml(source);
		// Remote images, YouTube frames and videos are emitted only when the settings allow images
		// on the current connection; otherwise each becomes a <br>.
		boolean allowImages = viewSettings.allowsImages(DownloadHolder
				.isWifiConnected(this));

		// Backslash-escaped brackets become numeric entities first, so the tag patterns below no
		// longer see them as brackets.
		result = result.replace("\\[", "&#91;");
		result = result.replace("\\]", "&#93;");
		// Each tag pair is matched lazily and case-insensitively, so [B]x[/b] works and two pairs
		// in the text convert separately; an unclosed tag stays as literal text.
		result = result.replaceAll("(?i)\\[b\\](.*?)\\[/b\\]", "<b>$1</b>");
		result = result.replaceAll("(?i)\\[i\\](.*?)\\[/i\\]", "<i>$1</i>");
		result = result.replaceAll("(?i)\\[u\\](.*?)\\[/u\\]", "<u>$1</u>");
		result = result.replaceAll("(?i)\\[s\\](.*?)\\[/s\\]", "<s>$1</s>");
		// The http(s) form must run before the generic [img] rule, which would otherwise prefix
		// img/ to a remote address. For example, [img]pics/a.png[/img] becomes
		// src="img/pics/a.png" and is resolved under the asset base URL. The onclick handler calls
		// the bridge registered as NDGE.
		result = result
				.replaceAll(
						"(?i)\\[img\\]http(s?)://(.*?)\\[/img\\]",
						allowImages ? "<img src=\"http$1://$2\" onclick=\"NDGE.imageClick(this.src);\">"
								: "<br>");
		result = result.replaceAll("(?i)\\[img\\](.*?)\\[/img\\]",
				"<img src=\"img/$1\" onclick=\"NDGE.imageClick(this.src);\">");
		result = result.replaceAll("(?i)\\[hr\\]", "<hr>");
		result = result.replaceAll("(?i)\\[blockquote\\](.*?)\\[/blockquote\\]", "<blockquote>$1</blockquote>");
		result = result.replaceAll("(?i)\\[sub\\](.*?)\\[/sub\\]", "<sub>$1</sub>");
		result = result.replaceAll("(?i)\\[sup\\](.*?)\\[/sup\\]", "<sup>$1</sup>");
		result = result.replaceAll("(?i)\\[ul\\](.*?)\\[/ul\\]", "<ul>$1</ul>");
		result = result.replaceAll("(?i)\\[ol\\](.*?)\\[/ol\\]", "<ol>$1</ol>");
		result = result.replaceAll("(?i)\\[li\\](.*?)\\[/li\\]", "<li>$1</li>");
		
		// Because every source line ends in <br>, list tags written one per line would leave
		// breaks between items. These rules drop a <br> right before or after li, ul and ol tags,
		// so <ul><br><li>a</li><br></ul><br> becomes <ul><li>a</li></ul>.
		result = result.replaceAll("<br><li>", "<li>");
		result = result.replaceAll("</li><br>", "</li>");
		result = result.replaceAll("<br><ul>", "<ul>");
		result = result.replaceAll("</ul><br>", "</ul>");
		result = result.replaceAll("<br><ol>", "<ol>");
		result = result.replaceAll("</ol><br>", "</ol>");
		
		result = result.replaceAll("(?i)\\[right\\](.*?)\\[/right\\]",
				"<p align=\"right\">$1</p>");
		result = result.replaceAll("(?i)\\[center\\](.*?)\\[/center\\]",
				"<p align=\"center\">$1</p>");
		result = result.replaceAll("(?i)\\[left\\](.*?)\\[/left\\]",
				"<p align=\"left\">$1</p>");
		// The color value is placed after # as given, so [color=ff0000]x[/color] becomes <font
		// color="#ff0000">x</font>.
		result = result.replaceAll("(?i)\\[color\\=(.*?)\\](.*?)\\[/color\\]",
				"<font color=\"#$1\">$2</font>");
		result = result.replaceAll("(?i)\\[size\\=(.*?)\\](.*?)\\[/size\\]",
				"<font size=\"$1\">$2</font>");
		// Links are replaced one match at a time so that each href passes through linkTarget.
		// quoteReplacement keeps any $ or backslash in the built tag literal rather than letting
		// it be read as a group reference.
		Matcher urlMatcher = Pattern.compile(
				"(?i)\\[url\\=(.*?)\\](.*?)\\[/url\\]").matcher(result);
		StringBuffer links = new StringBuffer();
		while (urlMatcher.find()) {
			urlMatcher.appendReplacement(links, Matcher
					.quoteReplacement("<a href=\""
							+ linkTarget(urlMatcher.group(1)) + "\">"
							+ urlMatcher.group(2) + "</a>"));
		}
		urlMatcher.appendTail(links);
		result = links.toString();
		// [label] becomes a named anchor, the target of links such as [url=#name].
		result = result.replaceAll("(?i)\\[label\\](.*?)\\[/label\\]",
				"<a name=\"$1\"></a>");
		result = result
				.replaceAll(
						"(?i)\\[youtube\\]http(s?)://(.*?)\\[/youtube\\]",
						allowImages ? "<iframe width=\"98%\" height=\"40%\" src=\"http$1://$2\" frameborder=\"0\" allowfullscreen></iframe>"
								: "<br>");
		// The form with an http(s) poster must come before the next rule, whose catch-all poster
		// group would otherwise take the remote address and prefix img/ to it.
		result = result
				.replaceAll(
						"(?i)\\[video\\=http(s?)://([^\\]]*)\\]http(s?)://(.*?)\\[/video\\]",
						allowImages ? "<video width=\"98%\" height=\"40%\" src=\"http$1://$2\" poster=\"http$3://$4\" controls></video>"
								: "<br>");
		result = result
				.replaceAll(
						"(?i)\\[video\\=http(s?)://([^\\]]*)\\](.*?)\\[/video\\]",
						allowImages ? "<video width=\"98%\" height=\"40%\" src=\"http$1://$2\" poster=\"img/$3\" controls></video>"
								: "<br>");

		// Wraps the body in a page whose style sets the main text color, limits images to 98%
		// width and gives blockquotes a grey left border.
		return "<html><head><style>"
				.concat("body")
				.concat("{word-wrap: break-word; overflow-wrap: break-word; color: ".concat(mainTextColor).concat(";}"))
				.concat("img")
				.concat("{max-width: 98%; width:auto; height: auto;}")
                .concat("blockquote ")
                .concat("{background: #f9f9f9; color: #000000; border-left: 10px solid #ccc; margin: 1.5em 10px; padding: 0.5em 10px;}")
                .concat("blockquote:before ")
                .concat("{ color: #ccc; line-height: 0.1em; margin-right: 0.25em; vertical-align: -0.4em; }")
				.concat("</style></head><body ".concat(mainTextColor).concat(">"))
				.concat(result).concat("</body></html>");
	}

	private String readContent(InputStream stream) throws IOException {
		StringBuilder builder;
		LineReader reader = null;
        
		String line;
		try {
			reader = new LineReader(stream);
			builder = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
                String lowerLine = line.toLowerCase().trim();
                if(lowerLine.equals("[img]")) {
                    String pic = reader.readLine();
                    // An [img] line at the end of the stream stops reading without producing
                    // output for it.
                    if(pic == null) break;
                    builder.append("[center]");
                    builder.append(line);
                    builder.append(pic);
                    builder.append("[/img][/center]");
                    continue;
                }
                if(lowerLine.equals("[url]")) {
                    builder.append("<br>[b]Ссылки:[/b]");
                    builder.append("<br>");
                    while ((line = reader.readLine()) != null) {
                        String url = reader.readLine();
                        if(url == null) break;
                        builder.append("[url=");
                        builder.append(url);
                        builder.append("]");
                        builder.append(line);
                        builder.append("[/url]<br>");
                    }
                    continue;
                }
				builder.append(line);
				builder.append("<br>");
			}
		} catch (IOException e) {
			throw new IOException(getString(R.string.file_read_error));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Removes only the spinner, keeping loadingLayout and statusText in place so an error message
	 * can be shown there.
	 */
	private void removeLoadingView() {
		if (loadingLayout != null) {
			if (progressBar != null) {
				loadingLayout.removeView(progressBar);
			}
		}
	}

	/**
	 * A spinner and an empty status text are centered in a layout added to contentLayout, so
	 * setupActionBar must have run first.
	 */
	private void showLoadingView() {
		progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);

		loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.addView(progressBar);
		statusText = new TextView(this);
		statusText.setGravity(Gravity.CENTER);
		loadingLayout.addView(statusText);
		contentLayout.addView(loadingLayout);
	}

	/**
	 * Creates contentLayout as well, and a color of -1 leaves the platform default in place.
	 */
	private void setupActionBar() {
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (appSettings.getColor(2) != -1) {
			((TextView) findViewById(
					getResources().getIdentifier("action_bar_title", "id",
							"android"))).setTextColor(appSettings.getColor(2));
		}
		if (appSettings.getColor(3) != -1)
			actionBar.setBackgroundDrawable(new ColorDrawable(appSettings
					.getColor(3)));
		// The app background shows through the nearly transparent WebView background set in
		// onComplete.
		if (appSettings.hasBackground()) {
			contentLayout.setBackgroundResource(R.drawable.app_background);
		}
	}

	@Override
	public void onDownloadCancelled() {
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onComplete(InputStream stream) {
		String content;
		// A null stream means the download failed; the spinner is dropped and the message shown in
		// the status text.
		if (stream == null) {
			if (statusText != null) {
				removeLoadingView();
				statusText.setText(R.string.download_error);
			} else {
				Toast.makeText(this, R.string.download_error,
						Toast.LENGTH_LONG).show();
			}
			return;
		}

		try {
			content = readContent(stream);
		} catch (IOException e) {
			if (statusText != null) {
				removeLoadingView();
				statusText.setText(e.getMessage());
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Only on success is the whole loading layout taken down and its fields cleared, which
		// sends later messages to toasts.
		if (loadingLayout != null) {
			if (progressBar != null) {
				loadingLayout.removeAllViews();
				contentLayout.removeView(loadingLayout);
				loadingLayout = null;
				progressBar = null;
				statusText = null;
			}
		}

		FrameLayout videoLayout = new FrameLayout(this);
		videoLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// The frame stays hidden here and is handed, together with the WebView, to
		// FullscreenChromeClient.
		videoLayout.setVisibility(View.GONE);

		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		final int textColor;
		// Color slot 1, when set, overrides the theme's primary text color; if the theme gives
		// none, black is used for Holo Light and white otherwise.
		if (appSettings.getColor(1) != -1) {
			textColor = appSettings.getColor(1);
		} else {
			TypedArray typedArray = getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.textColorPrimary });
			textColor = typedArray.getColor(0,
					appSettings.getTheme() ==
						android.R.style.Theme_Holo_Light ?
							Color.BLACK :
								Color.WHITE);
			typedArray.recycle();
		}
		// Alpha is dropped and the RGB parts are packed into six hex digits; for example,
		// 0xFF336699 gives red 0x33, green 0x66 and blue 0x99, so the string is #336699.
		String mainTextColor = "#"
				.concat(String.format("%06x",
						Color.red(textColor) << 16
								| Color.green(textColor) << 8
								| Color.blue(textColor)));

		// An alpha of 1 out of 255 makes the WebView nearly transparent, so the layout background
		// stays visible.
		webView.setBackgroundColor(Color.argb(1, 255, 255, 255));

		if (viewSettings.getTextSize() != null) {
			webView.getSettings().setTextSize(viewSettings.getTextSize());
		}
		// JavaScript is needed for the onclick handlers buildHtml writes, which call this bridge
		// under the name NDGE.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new ImageClickBridge(this),
				"NDGE");
		chromeClient = new FullscreenChromeClient(this, videoLayout, webView);
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        String source = buildHtml(content, mainTextColor);
		webView.loadDataWithBaseURL("file:///android_asset/", source,
				"text/html", "utf-8", null);
		contentLayout.addView(webView);
		contentLayout.addView(videoLayout);
	}

	@Override
	public void onBackPressed() {
		// A full-screen view takes the back press: the view is closed and the activity stays open.
		if (chromeClient != null && chromeClient.hasCustomView()) {
			chromeClient.onHideCustomView();
			return;
		}

		// Otherwise an unfinished download is cancelled and the page stopped and blanked before
		// leaving.
		if (downloader != null) {
			if (!downloader.isCancelled()) {
				downloader.cancel();
			}
		}

		if (webView != null) {
			if (chromeClient != null && chromeClient.hasCustomView()) {
				chromeClient.onHideCustomView();
			}
			webView.stopLoading();
			webView.loadUrl("about:blank");
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appSettings = new AppSettings();
		appSettings.load(this);
		viewSettings = new DisplaySettings();
		viewSettings.load(this);

		setTheme(appSettings.getTheme());

		// Without a FILE_NAME extra nothing is set up, and the activity shows no content.
		Bundle extras = getIntent().getExtras();
		if (extras == null || !extras.containsKey("FILE_NAME")) {
			return;
		}
		setupActionBar();
		showLoadingView();
		setContentView(contentLayout);
		filePath = extras.getString("FILE_NAME");

		// A non-empty LOGO extra replaces the default title.
		if (extras.containsKey("LOGO")) {
			String title = extras.getString("LOGO");
			if (title != null && title.length() > 0)
				setTitle(title);
		}

        String lowerFilePath = filePath.toLowerCase();
        
        // Non-http paths are opened relative to the asset folder and passed straight to
        // onComplete, so the page is built before onCreate returns.
        if(!lowerFilePath.startsWith("http://") &&
           !lowerFilePath.startsWith("https://")) {
            downloader = null;
            
            InputStream assetStream = null;
            try {
                assetStream = getResources().getAssets().open(filePath);
                onComplete(assetStream);
            } catch (FileNotFoundException e) {
                if (statusText != null) {
                    removeLoadingView();
                    statusText.setText(R.string.file_not_found);
                } else {
                    Toast.makeText(this, R.string.file_not_found,
                            Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                if (statusText != null) {
                    removeLoadingView();
                    statusText.setText(R.string.file_read_error);
                } else {
                    Toast.makeText(this, R.string.file_read_error,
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
            return;
        }

		// Remote text arrives later through onComplete, because this activity is the listener.
		downloader = new DownloadHolder(this, filePath);
		downloader.setListener(this);
		try {
			downloader.start();
		} catch (IOException e) {
			if (statusText != null) {
				removeLoadingView();
				statusText.setText(e.getMessage());
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings icon follows the theme: the holo_light variant for Theme_Holo_Light, and
		// the other variant otherwise.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.menu_options)
				.setIcon(appSettings.getTheme() == android.R.style.Theme_Holo_Light
						? R.drawable.ic_action_settings_holo_light
						: R.drawable.ic_action_settings_holo)
							.setShowAsAction(
									MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Menu.FIRST is the settings item added in onCreateOptionsMenu; the dialog receives the
		// WebView and the display settings.
		case Menu.FIRST:
			SettingsDialog settingsDialog = new SettingsDialog(this, webView,
					viewSettings);
			settingsDialog.show();
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity.
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are reloaded on each resume so changes made in the settings dialog or elsewhere
		// are picked up.
		appSettings.load(this);
		viewSettings.load(this);
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Full-screen mode is left once the activity is no longer visible.
		if (chromeClient != null && chromeClient.hasCustomView()) {
			chromeClient.onHideCustomView();
		}
	}
}
