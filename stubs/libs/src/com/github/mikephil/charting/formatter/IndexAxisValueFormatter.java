// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Labels value i with the i-th string; values outside the list get an empty label. */
public class IndexAxisValueFormatter extends ValueFormatter {

    private String[] values = new String[0];

    public IndexAxisValueFormatter() {
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
