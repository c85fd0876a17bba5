package com.garvitia.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Inner page change listener
 */
class PageChangeRelay implements ViewPager.OnPageChangeListener {

    final SlidingTabsView owner;
    /**
     * Starts idle, so selections before any state change still move the strip.
     */
    private int scrollState;

    PageChangeRelay(SlidingTabsView owner) {
        this.owner = owner;
    }

    // Called when a page becomes selected
    @Override
    public void onPageSelected(int position) {
        // Only move the strip here while the pager is idle
        if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // While the pager is not idle, the scroll callback below keeps the strip in step, so
            // the strip is moved here only for idle selections.
            owner.tabStrip.setSelectionOffset(position, 0f);
            owner.scrollToTab(position, 0);
        }
        if (owner.pageChangeListener != null) {
            owner.pageChangeListener.onPageSelected(position);
        }
    }

    // Called while the pages are scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int tabCount = owner.tabStrip.getChildCount();
        // Keeps getChildAt and setSelectionOffset within the strip, including when the strip is
        // empty.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }

        owner.tabStrip.setSelectionOffset(position, positionOffset);

        View selectedTitle = owner.tabStrip.getChildAt(position);
        // Offset follows the drag across the current tab. For example, offset 0.5 on a 200 px tab
        // gives 100 px.
        int extraOffset = (selectedTitle != null)
                ? (int) (positionOffset * selectedTitle.getWidth())
                : 0;
        owner.scrollToTab(position, extraOffset);

        // Forwarding happens only after the strip has been updated.
        if (owner.pageChangeListener != null) {
            owner.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    // Called when the scroll state changes
    @Override
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;

        if (owner.pageChangeListener != null) {
            owner.pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
