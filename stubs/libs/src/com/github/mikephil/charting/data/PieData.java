// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.data;

import java.util.Collections;

/** Data of a PieChart: one set of slices. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
