// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set a LineChart draws (LineDataSet). */
public interface ILineDataSet {
}
