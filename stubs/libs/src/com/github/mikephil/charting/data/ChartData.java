// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** The data sets of one chart; value-text settings apply to all of them. */
public abstract class ChartData<T> {

    private final List<T> dataSets;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** The same set as getDataSetByIndex; every set here is a DataSet. */
    public DataSet<?> getSet(int index) {
        return (DataSet<?>) dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (int i = 0; i < getDataSetCount(); i++) {
            count += getSet(i).getEntryCount();
        }
        return count;
    }

    /** Bounds are worked out from the entries on every draw, so there is nothing to recompute. */
    public void notifyDataChanged() {
        for (int i = 0; i < getDataSetCount(); i++) {
            getSet(i).notifyDataSetChanged();
        }
    }

    public float getXMin() {
        return bound(true, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getYMin() {
        return bound(false, false);
    }

    public float getYMax() {
        return bound(false, true);
    }

    private float bound(boolean x, boolean max) {
        float bound = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (int i = 0; i < getDataSetCount(); i++) {
            for (Entry e : getSet(i).getValues()) {
                float v = x ? e.getX() : e.getY();
                bound = max ? Math.max(bound, v) : Math.min(bound, v);
            }
        }
        return bound;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (int i = 0; i < getDataSetCount(); i++) {
            getSet(i).setValueFormatter(formatter);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (int i = 0; i < getDataSetCount(); i++) {
            getSet(i).setDrawValues(enabled);
        }
    }

    public void setValueTextColor(int color) {
        for (int i = 0; i < getDataSetCount(); i++) {
            getSet(i).setValueTextColor(color);
        }
    }

    public void setValueTextSize(float size) {
        for (int i = 0; i < getDataSetCount(); i++) {
            getSet(i).setValueTextSize(size);
        }
    }
}
