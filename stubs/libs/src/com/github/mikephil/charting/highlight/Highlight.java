// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.highlight;

/**
 * A selected value: its x (for pies the slice index), y, data set and, for a single segment of a
 * stacked bar, the stack index (-1 otherwise).
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final int stackIndex;

    public Highlight(float x, float y, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getStackIndex() {
        return stackIndex;
    }
}
