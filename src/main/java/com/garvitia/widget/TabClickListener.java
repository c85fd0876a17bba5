/*
 * Turns a tab click into a page change. It finds the clicked view's position among the strip's
 * children and selects the pager item at that same index.
 */
package com.garvitia.widget;

import android.view.View;

/**
 * OnClickListener for detecting tab item click via onClick event
 */
class TabClickListener implements View.OnClickListener {
    final SlidingTabsView owner;

    TabClickListener(SlidingTabsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < owner.tabStrip.getChildCount(); i++) {
            if (v == owner.tabStrip.getChildAt(i)) {
                owner.viewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
