// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.data;

/** A candle; only its high is read (by the app's marker views). */
public class CandleEntry extends Entry {

    public CandleEntry(float x, float high) {
        super(x, high, null);
    }

    public float getHigh() {
        return getY();
    }
}
