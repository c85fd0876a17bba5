/*
 * Draws the tab row's decorations over its children: a bar along the bottom under the selected
 * tab, slid toward the next tab by the selection offset, and a short vertical divider at the right
 * edge of each tab except the last. Colors come from the color source, looked up by tab position,
 * and each setter redraws the strip.
 */
package com.garvitia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab titles inside SlidingTabsView. It draws the selection indicator under the
 * selected tab, moved by the drag offset towards the next one, and a divider after each tab but
 * the last.
 */
class SlidingTabStrip extends LinearLayout {
    private final Paint paint = new Paint();
    private final int indicatorHeight;
    private final int dividerWidth;
    private IndexedValueSource colorSource;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw when it has no background; this keeps onDraw running.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = Math.round(3 * density);
        // At least one pixel wide, so a divider still shows where the density rounds to zero.
        dividerWidth = Math.max(1, Math.round(density));
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, value, true);
        ColorArrayProvider defaultColors = new ColorArrayProvider();
        defaultColors.setColors(0xFF33B5E5);
        // The divider takes the theme's foreground color at an alpha of 32 out of 255.
        defaultColors.setDividers(Color.argb(32, Color.red(value.data), Color.green(value.data), Color.blue(value.data)));
        colorSource = defaultColors;
    }

    void setColorSource(IndexedValueSource source) {
        colorSource = source;
        invalidate();
    }

    void setSelectionOffset(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getChildCount();
        int height = getHeight();
        // No indicator is drawn while there is no child at the selected position.
        if (selectedPosition < count) {
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Example: the selected tab spans 0 to 100 and the next spans 100 to 260. An offset of
            // 0.25 gives an indicator from 25 to 140, still in the selected tab's color.
            if (selectionOffset > 0f && selectedPosition + 1 < count) {
                View next = getChildAt(selectedPosition + 1);
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(colorSource.getColor(selectedPosition));
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        }
        // Dividers cover the middle half of the height: at a height of 48 they run from 12 to 36.
        for (int i = 0; i + 1 < count; i++) {
            int x = getChildAt(i).getRight();
            paint.setColor(colorSource.getDivider(i));
            canvas.drawRect(x, height / 4, x + dividerWidth, height - height / 4, paint);
        }
    }
}
