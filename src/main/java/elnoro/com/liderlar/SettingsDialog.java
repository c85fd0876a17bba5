/*
 * Shows a modal dialog for editing a DisplaySettings object, with a spinner for three image modes
 * and five radio buttons for text size. The constructor fills both controls from the current
 * settings. If a WebView was supplied, each radio change previews that size on it at once. OK
 * copies the choices into the settings and saves them. Both OK and Cancel then set the WebView's
 * text size from the settings, which keeps the chosen size on OK and undoes the preview on Cancel.
 */
package elnoro.com.liderlar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsDialog extends AlertDialog implements
        DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final Activity activity;
    private final DisplaySettings settings;

    private WebView webView;
    private Spinner imageSpinner;
    private RadioGroup fontGroup;

    /**
     * Images on without Wi-Fi only gives 0, images on with Wi-Fi only gives 1, and images off
     * gives 2 whatever wifiOnly holds. onClick decodes spinner positions with the same numbering.
     */
    private int imagesModeToIndex(boolean imagesEnabled, boolean wifiOnly) {
        return (imagesEnabled && wifiOnly) ? 1 : ((imagesEnabled && !wifiOnly) ? 0 : 2);
    }

    /**
     * Radio button ids double as size indexes 1 to 5. Any other id, including -1 when no button is
     * checked, gives NORMAL.
     */
    private WebSettings.TextSize indexToTextSize(int id) {
        WebSettings.TextSize result = WebSettings.TextSize.NORMAL;
        switch (id) {
            case 1:
                result = WebSettings.TextSize.SMALLEST;
                break;
            case 2:
                result = WebSettings.TextSize.SMALLER;
                break;
            case 3:
                result = WebSettings.TextSize.NORMAL;
                break;
            case 4:
                result = WebSettings.TextSize.LARGER;
                break;
            case 5:
                result = WebSettings.TextSize.LARGEST;
                break;
        }
        return result;
    }

    public SettingsDialog(Activity activity, DisplaySettings settings) {
        // Without a WebView, radio changes preview nothing, no image-change notice is shown, and
        // the buttons only update and save the settings.
        this(activity, null, settings);
    }

    public SettingsDialog(Activity activity, WebView webView, DisplaySettings settings) {
        super(activity);
        this.activity = activity;
        this.settings = settings;
        this.webView = webView;
        this.fontGroup = new RadioGroup(activity);

        setTitle(R.string.menu_options);
        setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), this);
        setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), this);

        ScrollView scroll = new ScrollView(activity);
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(10, 10, 10, 10);

        imageSpinner = new Spinner(activity);
        // The label and spinner share the row's spare width by weight, 3 for the label and 1 for
        // the spinner.
        imageSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.options_images_enabled_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        imageSpinner.setAdapter(adapter);
        // Preselects the saved mode; for example, images on with Wi-Fi only selects position 1.
        imageSpinner.setSelection(imagesModeToIndex(settings.isImagesEnabled(), settings.isWifiOnly()));

        TextView imageTextView = new TextView(activity);
        imageTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        imageTextView.setText(R.string.options_images_enabled);

        LinearLayout imageLayout = new LinearLayout(activity);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageLayout.addView(imageTextView);
        imageLayout.addView(imageSpinner);

        contentLayout.addView(imageLayout);

        TextView fontTextView = new TextView(activity);
        fontTextView.setText(R.string.options_font);
        contentLayout.addView(fontTextView);

        this.fontGroup.setOrientation(LinearLayout.VERTICAL);
        this.fontGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RadioButton smallestButton = new RadioButton(activity);
        smallestButton.setText(R.string.options_font_smallest);
        // Ids 1 to 5 match textSizeToIndex, so check and getCheckedRadioButtonId can move between
        // sizes and buttons without a lookup table.
        smallestButton.setId(1);
        this.fontGroup.addView(smallestButton);

        RadioButton smallerButton = new RadioButton(activity);
        smallerButton.setText(R.string.options_font_smaller);
        smallerButton.setId(2);
        this.fontGroup.addView(smallerButton);

        RadioButton normalButton = new RadioButton(activity);
        normalButton.setText(R.string.options_font_normal);
        normalButton.setId(3);
        this.fontGroup.addView(normalButton);

        RadioButton largerButton = new RadioButton(activity);
        largerButton.setText(R.string.options_font_larger);
        largerButton.setId(4);
        this.fontGroup.addView(largerButton);

        RadioButton largestButton = new RadioButton(activity);
        largestButton.setText(R.string.options_font_largest);
        largestButton.setId(5);
        this.fontGroup.addView(largestButton);

        // Checking the saved size before the listener is attached keeps this initial selection
        // from triggering a preview. If textSizeToIndex returned -1, check would leave no button
        // selected.
        this.fontGroup.check(textSizeToIndex(settings.getTextSize() == null ? WebSettings.TextSize.NORMAL :
                settings.getTextSize()));
        this.fontGroup.setOnCheckedChangeListener(this);
        contentLayout.addView(this.fontGroup);

        scroll.addView(contentLayout);

        setCanceledOnTouchOutside(false);
        // With back and outside touches blocked, the dialog closes only through OK or Cancel, so
        // the WebView's size is always reset from the settings.
        setCancelable(false);

        setView(scroll);
    }

    /**
     * Same mapping as in DisplaySettings: SMALLEST to LARGEST become 1 to 5, and anything else
     * becomes -1. The constructor substitutes NORMAL for null before calling.
     */
    private int textSizeToIndex(WebSettings.TextSize size) {
        int result = -1;
        if (size.equals(WebSettings.TextSize.SMALLEST)) {
            result = 1;
        } else if (size.equals(WebSettings.TextSize.SMALLER)) {
            result = 2;
        } else if (size.equals(WebSettings.TextSize.NORMAL)) {
            result = 3;
        } else if (size.equals(WebSettings.TextSize.LARGER)) {
            result = 4;
        } else if (size.equals(WebSettings.TextSize.LARGEST)) {
            result = 5;
        }
        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (this.webView != null) {
            // Changes only the WebView as a preview; the settings object keeps its old size until
            // OK is pressed.
            this.webView.getSettings().setTextSize(indexToTextSize(checkedId));
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // If no button is checked, the id is -1 and the saved size becomes NORMAL.
                this.settings.setTextSize(indexToTextSize(this.fontGroup.getCheckedRadioButtonId()));
                // Starting from the current values means a spinner position outside 0 to 2 leaves
                // the image settings unchanged.
                boolean imagesEnabled = this.settings.isImagesEnabled();
                boolean imagesWifi = this.settings.isWifiOnly();
                switch (this.imageSpinner.getSelectedItemPosition()) {
                    case 0:
                        imagesEnabled = true;
                        imagesWifi = false;
                        break;
                    case 1:
                        imagesEnabled = true;
                        imagesWifi = true;
                        break;
                    case 2:
                        imagesEnabled = false;
                        imagesWifi = false;
                        break;
                }
                // Compares the new mode with the old values before the setters below overwrite
                // them. The notice appears only when a WebView is attached and the image mode
                // actually changed.
                if (this.webView != null && ((this.settings.isImagesEnabled() != imagesEnabled || this.settings.isWifiOnly() != imagesWifi))) {
                    Toast.makeText(getContext(), getContext().getString(R.string.options_images_alert), Toast.LENGTH_LONG).show();
                }
                this.settings.setImagesEnabled(imagesEnabled);
                this.settings.setWifiOnly(imagesWifi);
                // Persists the text size and both image flags together.
                this.settings.save(this.activity);
                // falls through: re-apply the saved text size to the web view
            case DialogInterface.BUTTON_NEGATIVE:
                if (this.webView != null) {
                    // On OK this applies the size just saved; on Cancel it restores the size that
                    // was in effect before the preview.
                    this.webView.getSettings().setTextSize(this.settings.getTextSize());
                }
                break;
        }
    }
}
