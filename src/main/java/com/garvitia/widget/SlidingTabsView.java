package com.garvitia.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * Horizontally scrolling row of tab titles for a ViewPager, with an indicator under the selected
 * tab.
 */
public class SlidingTabsView extends HorizontalScrollView {
    final SlidingTabStrip tabStrip;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Null leaves the TextView's default color.
     */
    private Integer textColor;

    public SlidingTabsView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the whole width when the tabs are narrower than the view.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colors the titles that setViewPager makes after this call.
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Replaces the strip's default indicator and divider colors.
     */
    public void setCustomTabColorizer(IndexedValueSource colorizer) {
        tabStrip.setColorSource(colorizer);
    }

    /**
     * Makes one title per page of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        // Calling again replaces the titles instead of adding more.
        tabStrip.removeAllViews();
        viewPager = pager;
        // Replaces any listener already set on the pager.
        pager.setOnPageChangeListener(new PageChangeRelay(this));
        PagerAdapter adapter = pager.getAdapter();
        // 16 dp in pixels, truncated: 32 at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        TabClickListener clickListener = new TabClickListener(this);
        // The pager needs its adapter before this call; titles are made once, so later adapter
        // changes are not shown.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setPadding(padding, padding, padding, padding);
            title.setText(adapter.getPageTitle(i));
            if (textColor != null) {
                title.setTextColor(textColor);
            }
            title.setOnClickListener(clickListener);
            tabStrip.addView(title);
        }
        // The strip starts at the pager's current page with no drag offset.
        tabStrip.setSelectionOffset(pager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls so that the tab, moved on by offset pixels, stands in the middle of the view where
     * the row allows.
     */
    void scrollToTab(int tab, int offset) {
        View title = tabStrip.getChildAt(tab);
        // An out-of-range tab has no child, so nothing scrolls.
        if (title != null) {
            // Example: a 400 view and a 100 wide tab at left 500 scroll to 350;
            // HorizontalScrollView clamps this to its range.
            scrollTo(title.getLeft() + offset - (getWidth() - title.getWidth()) / 2, 0);
        }
    }
}
