package com.garvitia.widget;

/**
 * Implementation of {@link IndexedValueSource} using arrays for color and divider indexes storage.
 */
class ColorArrayProvider implements IndexedValueSource {
    private int[] colors;
    private int[] dividers;

    @Override
    public final int getColor(int index) {
        // Index wraps around. With three colors, index 4 gives colors[1]. An empty array, a null
        // array or a negative index throws.
        return colors[index % colors.length];
    }

    void setColors(int... colors) {
        // The array is kept by reference, not copied.
        this.colors = colors;
    }

    @Override
    public final int getDivider(int index) {
        return dividers[index % dividers.length];
    }

    void setDividers(int... dividers) {
        this.dividers = dividers;
    }
}
