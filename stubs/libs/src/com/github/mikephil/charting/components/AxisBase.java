// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Range, labels and grid settings shared by the x and y axes. */
public abstract class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private ValueFormatter valueFormatter;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean drawGridLines = true;
    private boolean centerAxisLabels;
    private float[] gridDash;
    private float[] axisLineDash;
    private float axisMinimum;
    private float axisMaximum;
    private boolean customMin;
    private boolean customMax;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter;
    }

    /** Smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force the labels are exactly count, evenly spread from min to max. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    /** Puts each label in the middle of its step instead of on it (grouped bars). */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    /** Lengths in dp. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** Lengths in dp. */
    public void enableAxisLineDashedLine(float lineLength, float spaceLength, float phase) {
        axisLineDash = new float[]{lineLength, spaceLength, phase};
    }

    public PathEffect getGridDashEffect(float density) {
        return dash(gridDash, density);
    }

    public PathEffect getAxisLineDashEffect(float density) {
        return dash(axisLineDash, density);
    }

    private static PathEffect dash(float[] dash, float density) {
        return dash == null ? null
                : new DashPathEffect(new float[]{dash[0] * density, dash[1] * density}, dash[2] * density);
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        customMin = true;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        customMax = true;
    }

    public void resetAxisMinimum() {
        customMin = false;
    }

    public void resetAxisMaximum() {
        customMax = false;
    }

    /** The minimum set by the caller, else the one worked out from the data. */
    public float resolveMin(float fromData) {
        return customMin ? axisMinimum : fromData;
    }

    public float resolveMax(float fromData) {
        return customMax ? axisMaximum : fromData;
    }

    /**
     * Label positions (row 0) and the values they show (row 1) between min and max (max > min).
     * The step is about range / label count, rounded to 1, 2 or 5 times a power of ten, and at
     * least the granularity.
     */
    public float[][] computeLabels(float min, float max) {
        float range = max - min;
        float step;
        float first;
        if (forceLabels) {
            step = range / (labelCount - 1);
            first = min;
        } else {
            double raw = range / labelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double sig = raw / magnitude;
            step = (float) ((sig <= 1 ? 1 : sig <= 2 ? 2 : sig <= 5 ? 5 : 10) * magnitude);
            step = Math.max(step, granularity);
            first = (float) Math.ceil(min / step) * step;
        }
        float shift = centerAxisLabels ? step / 2 : 0;
        int n = Math.max(0, (int) Math.floor((max - shift - first) / step + 1e-3) + 1);
        float[][] labels = new float[2][n];
        for (int i = 0; i < n; i++) {
            labels[1][i] = first + i * step;
            labels[0][i] = labels[1][i] + shift;
        }
        return labels;
    }
}
