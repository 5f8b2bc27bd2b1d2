// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its data (or the no-data text), the legend and, for a selected value, the
 * marker. A tap selects the value under it; a second tap on it, or a tap on nothing, clears it.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected Highlight highlighted;
    protected Entry highlightedEntry;
    /** Extra room around the chart, in dp. */
    protected float extraLeft, extraTop, extraRight, extraBottom;
    private final Paint paint = new Paint();
    /**
     * The description is kept for callers but never drawn; MPAndroidChart draws an enabled
     * description's text in a corner of the chart.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private OnChartValueSelectedListener selectionListener;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.GRAY;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        setHighlight(null);
        invalidate();
    }

    /** Redraws from the data as it is now; a selection is cleared. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        setHighlight(null);
        invalidate();
    }

    /** Draws the data at once, without the animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Selects the first highlight given, or nothing for null; no listener is told. */
    public void highlightValues(Highlight[] highs) {
        setHighlight(highs == null || highs.length == 0 ? null : highs[0]);
        invalidate();
    }

    private void setHighlight(Highlight h) {
        highlightedEntry = h == null || mData == null ? null : entryFor(h);
        highlighted = highlightedEntry == null ? null : h;
    }

    /** Draws the data, axes and legend; called only with data holding entries. */
    protected abstract void drawChart(Canvas canvas);

    /** The value under pixel (x, y), or null. */
    protected abstract Highlight highlightAt(float x, float y);

    /** Pixel where the marker for entry e points. */
    protected abstract float[] markerPosition(Highlight h, Entry e);

    protected Entry entryFor(Highlight h) {
        if (h.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        for (Entry e : mData.getSet(h.getDataSetIndex()).getValues()) {
            if (e.getX() == h.getX()) {
                return e;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getEntryCount() == 0) {
            Paint p = paint(noDataTextColor);
            p.setTextSize(dp(12));
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        drawChart(canvas);
        if (marker != null && highlightedEntry != null) {
            float[] pos = markerPosition(highlighted, highlightedEntry);
            marker.refreshContent(highlightedEntry, highlighted);
            marker.draw(canvas, pos[0], pos[1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null || mData.getEntryCount() == 0) {
            return false;
        }
        // Any finger lift selects, including the end of a drag or a long press; MPAndroidChart
        // highlights only on a detected single tap and lets drags move or zoom the chart.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && highlightPerTap) {
            Highlight h = highlightAt(event.getX(), event.getY());
            Entry e = h == null ? null : entryFor(h);
            if (e == null || (e == highlightedEntry && h.getStackIndex() == highlighted.getStackIndex())) {
                setHighlight(null);
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                setHighlight(h);
                if (selectionListener != null) {
                    selectionListener.onValueSelected(e, h);
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Legend entries: one per slice, per stack label, or per labelled data set. */
    protected void drawLegend(Canvas canvas, RectF area) {
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<?> set = mData.getSet(i);
            String[] stackLabels = set instanceof BarDataSet ? ((BarDataSet) set).getStackLabels() : null;
            if (set instanceof PieDataSet) {
                for (int j = 0; j < set.getEntryCount(); j++) {
                    addLegendEntry(colors, labels, set.getColor(j), ((PieEntry) set.getEntryForIndex(j)).getLabel());
                }
            } else if (stackLabels != null) {
                for (int j = 0; j < stackLabels.length; j++) {
                    addLegendEntry(colors, labels, set.getColor(j), stackLabels[j]);
                }
            } else {
                addLegendEntry(colors, labels, set.getColor(0), set.getLabel());
            }
        }
        legend.draw(canvas, area, colors, labels, paint(Color.BLACK), dp(1));
    }

    private static void addLegendEntry(List<Integer> colors, List<String> labels, int color, String label) {
        if (label != null) {
            colors.add(color);
            labels.add(label);
        }
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The chart's one paint, reset to an anti-aliased fill of the given colour. */
    protected Paint paint(int color) {
        paint.reset();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setColor(color);
        return paint;
    }
}
