// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Bars from 0 to each value, centred on their x and BarData's bar width wide; stacked entries are
 * drawn segment by segment in the set's colours. A selected bar (or segment) is darkened.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    private boolean highlightFullBar;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return getData();
    }

    /** A light bar behind each bar over the full height. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Kept: the x range always leaves half a bar width beside the outer bars. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** Off: a tap on a stacked bar selects the segment under it; on: the whole bar. */
    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    /**
     * Puts the i-th entries of all sets side by side: group i starts at fromX + i * group width,
     * where a group is each set's bar width plus barSpace, plus groupSpace.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mData == null) {
            return;
        }
        float barWidth = mData.getBarWidth();
        int sets = mData.getDataSetCount();
        float groupWidth = sets * (barWidth + barSpace) + groupSpace;
        int groups = 0;
        for (int j = 0; j < sets; j++) {
            groups = Math.max(groups, mData.getSet(j).getEntryCount());
        }
        for (int i = 0; i < groups; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2;
            for (int j = 0; j < sets; j++) {
                DataSet<?> set = mData.getSet(j);
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(x + barSpace / 2 + barWidth / 2);
                }
                x += barWidth + barSpace;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected float xPadding() {
        return mData.getBarWidth() / 2;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = (BarDataSet) mData.getSet(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = px(e.getX() - half);
                float right = px(e.getX() + half);
                if (drawBarShadow) {
                    canvas.drawRect(left, content.top, right, content.bottom, paint(0xFFD7D7D7));
                }
                float[] vals = e.getYVals();
                int segments = vals == null ? 1 : vals.length;
                float from = 0;
                for (int k = 0; k < segments; k++) {
                    float to = vals == null ? e.getY() : from + vals[k];
                    float top = py(Math.max(from, to));
                    float bottom = py(Math.min(from, to));
                    canvas.drawRect(left, top, right, bottom, paint(set.getColor(vals == null ? j : k)));
                    if (e == highlightedEntry && (highlighted.getStackIndex() < 0 || highlighted.getStackIndex() == k)) {
                        canvas.drawRect(left, top, right, bottom, paint(0x78000000));
                    }
                    from = to;
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = (BarDataSet) mData.getSet(i);
            if (!set.isDrawValues()) {
                continue;
            }
            Paint p = paint(set.getValueTextColor());
            p.setTextSize(dp(set.getValueTextSize()));
            p.setTextAlign(Paint.Align.CENTER);
            float below = dp(3) - p.getFontMetrics().ascent;
            for (BarEntry e : set.getValues()) {
                float top = py(e.getY());
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), px(e.getX()),
                        drawValueAboveBar ? top - dp(3) : top + below, p);
            }
        }
    }

    @Override
    protected int stackIndexAt(Entry e, float y) {
        float[] vals = ((BarEntry) e).getYVals();
        if (highlightFullBar || vals == null) {
            return -1;
        }
        float value = valueAtPy(y);
        float top = 0;
        for (int k = 0; k < vals.length; k++) {
            top += vals[k];
            if (value <= top) {
                return k;
            }
        }
        return vals.length - 1;
    }

    /** Top of the selected segment, or of the bar. */
    @Override
    protected float[] markerPosition(Highlight h, Entry e) {
        float[] vals = ((BarEntry) e).getYVals();
        float top = e.getY();
        if (vals != null && h.getStackIndex() >= 0) {
            top = 0;
            for (int k = 0; k <= h.getStackIndex(); k++) {
                top += vals[k];
            }
        }
        return new float[]{px(e.getX()), py(top)};
    }
}
