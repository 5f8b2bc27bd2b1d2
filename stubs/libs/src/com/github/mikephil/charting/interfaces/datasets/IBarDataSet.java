// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set a BarChart draws (BarDataSet). */
public interface IBarDataSet {
}
