package com.garvitia.widget;

/**
 * Interface for retrieving different indexed values
 */
public interface IndexedValueSource {
    /**
     * Index is a tab position. Implementations map it onto their stored values.
     */
    public int getColor(int index);
    public int getDivider(int index);
}
