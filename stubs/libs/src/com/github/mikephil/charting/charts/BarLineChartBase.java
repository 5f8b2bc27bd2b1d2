// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A chart on x/y axes: x labels below, left (and right) y labels beside the content area, grid
 * lines at the labels. The y range runs from 0 (or a lower data value) to the largest value plus
 * the axis' space top, unless the caller fixes it. Drag, scale and pinch settings are kept; the
 * chart does not zoom.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    /**
     * Starts enabled here, so the grey content background is drawn unless a caller turns it off;
     * in MPAndroidChart the grid background is off by default.
     */
    private boolean drawGridBackground = true;
    private int maxVisibleValueCount = 100;
    protected final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** Values are written on the chart only while it has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
        invalidate();
    }

    protected boolean valuesVisible() {
        return mData.getEntryCount() < maxVisibleValueCount;
    }

    /** Room added on both sides of the data's x range. */
    protected float xPadding() {
        return 0f;
    }

    /** Draws the entries, clipped to the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Writes the values of the sets that draw them. */
    protected abstract void drawValues(Canvas canvas);

    /** Stack segment of a bar entry under pixel row y; -1 for the whole entry. */
    protected int stackIndexAt(Entry e, float y) {
        return -1;
    }

    protected float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    protected float valueAtPy(float py) {
        return yMin + (content.bottom - py) / content.height() * (yMax - yMin);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float pad = xPadding();
        xMin = xAxis.resolveMin(mData.getXMin() - pad);
        xMax = xAxis.resolveMax(mData.getXMax() + pad);
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax = xMin + 1f;
        }
        float dataMin = Math.min(0f, mData.getYMin());
        float dataMax = mData.getYMax();
        yMin = axisLeft.resolveMin(dataMin);
        yMax = axisLeft.resolveMax(dataMax + (dataMax - yMin) * axisLeft.getSpaceTop() / 100f);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float[][] xLabels = xAxis.computeLabels(xMin, xMax);
        float[][] yLabels = axisLeft.computeLabels(yMin, yMax);
        String[] xTexts = texts(xAxis, xLabels[1]);
        String[] leftTexts = texts(axisLeft, yLabels[1]);
        // The right axis writes the left axis' label values, so its own formatter sees the left
        // axis' range; in MPAndroidChart each y axis computes its own range from the data sets
        // bound to it.
        String[] rightTexts = texts(axisRight, yLabels[1]);

        float gap = dp(4);
        float left = dp(extraLeft + 8);
        float top = dp(extraTop + 8);
        float right = dp(extraRight + 8);
        float bottom = dp(extraBottom + 8);
        if (axisLeft.isEnabled()) {
            left += maxWidth(axisLeft, leftTexts) + gap;
        }
        if (axisRight.isEnabled()) {
            right += maxWidth(axisRight, rightTexts) + gap;
        }
        // X labels always go below the content area here; MPAndroidChart's XAxis places them by
        // its position setting, which defaults to the top.
        float angle = xAxis.getLabelRotationAngle();
        if (xAxis.isEnabled()) {
            Paint p = textPaint(xAxis);
            Paint.FontMetrics fm = p.getFontMetrics();
            double rad = Math.toRadians(angle);
            float height = 0;
            for (String text : xTexts) {
                height = (float) Math.max(height, Math.abs(p.measureText(text) * Math.sin(rad))
                        + Math.abs((fm.descent - fm.ascent) * Math.cos(rad)));
            }
            bottom += height + gap;
        }
        Legend legend = getLegend();
        float legendHeight = legend.getReservedHeight(paint(Color.BLACK), dp(1));
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            top += legendHeight;
        } else {
            bottom += legendHeight;
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            canvas.drawRect(content, paint(0xFFF0F0F0));
        }
        Paint grid = paint(0xFFCCCCCC);
        grid.setStyle(Paint.Style.STROKE);
        grid.setStrokeWidth(dp(0.75f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLines()) {
            grid.setPathEffect(xAxis.getGridDashEffect(dp(1)));
            for (float x : xLabels[0]) {
                canvas.drawLine(px(x), content.top, px(x), content.bottom, grid);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLines()) {
            grid.setPathEffect(axisLeft.getGridDashEffect(dp(1)));
            for (float y : yLabels[0]) {
                canvas.drawLine(content.left, py(y), content.right, py(y), grid);
            }
        }
        grid.setColor(Color.GRAY);
        grid.setStrokeWidth(dp(1));
        if (xAxis.isEnabled()) {
            grid.setPathEffect(xAxis.getAxisLineDashEffect(dp(1)));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, grid);
        }
        if (axisLeft.isEnabled()) {
            grid.setPathEffect(axisLeft.getAxisLineDashEffect(dp(1)));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, grid);
        }
        if (axisRight.isEnabled()) {
            grid.setPathEffect(axisRight.getAxisLineDashEffect(dp(1)));
            canvas.drawLine(content.right, content.top, content.right, content.bottom, grid);
        }

        if (xAxis.isEnabled()) {
            Paint p = textPaint(xAxis);
            p.setTextAlign(angle == 0 ? Paint.Align.CENTER : angle < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            Paint.FontMetrics fm = p.getFontMetrics();
            for (int i = 0; i < xTexts.length; i++) {
                float x = px(xLabels[0][i]);
                if (angle == 0 && xAxis.isAvoidFirstLastClipping()) {
                    float half = p.measureText(xTexts[i]) / 2;
                    x = Math.max(half, Math.min(x, getWidth() - half));
                }
                canvas.save();
                canvas.translate(x, content.bottom + gap);
                canvas.rotate(angle);
                canvas.drawText(xTexts[i], 0, angle == 0 ? -fm.ascent : -(fm.ascent + fm.descent) / 2, p);
                canvas.restore();
            }
        }
        drawYLabels(canvas, axisLeft, yLabels[0], leftTexts, content.left - gap, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, yLabels[0], rightTexts, content.right + gap, Paint.Align.LEFT);

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        if (valuesVisible()) {
            drawValues(canvas);
        }
        drawLegend(canvas, legend.isDrawInside() ? content : new RectF(0, 0, getWidth(), getHeight()));
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] positions, String[] texts, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        Paint p = textPaint(axis);
        p.setTextAlign(align);
        Paint.FontMetrics fm = p.getFontMetrics();
        for (int i = 0; i < texts.length; i++) {
            canvas.drawText(texts[i], x, py(positions[i]) - (fm.ascent + fm.descent) / 2, p);
        }
    }

    private String[] texts(AxisBase axis, float[] values) {
        String[] texts = new String[values.length];
        if (axis.isEnabled()) {
            for (int i = 0; i < values.length; i++) {
                texts[i] = axis.getValueFormatter().getAxisLabel(values[i], axis);
            }
        }
        return texts;
    }

    private float maxWidth(AxisBase axis, String[] texts) {
        Paint p = textPaint(axis);
        float width = 0;
        for (String text : texts) {
            width = Math.max(width, p.measureText(text));
        }
        return width;
    }

    private Paint textPaint(AxisBase axis) {
        Paint p = paint(axis.getTextColor());
        p.setTextSize(dp(axis.getTextSize()));
        return p;
    }

    /** The entry nearest to x (in pixels) among all sets, if the tap is inside the content area. */
    @Override
    protected Highlight highlightAt(float x, float y) {
        if (!content.contains(x, y)) {
            return null;
        }
        Entry best = null;
        int bestSet = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.getSet(i).getValues()) {
                float distance = Math.abs(px(e.getX()) - x);
                if (distance < bestDistance) {
                    best = e;
                    bestSet = i;
                    bestDistance = distance;
                }
            }
        }
        return best == null ? null : new Highlight(best.getX(), best.getY(), bestSet, stackIndexAt(best, y));
    }

    @Override
    protected float[] markerPosition(Highlight h, Entry e) {
        return new float[]{px(e.getX()), py(e.getY())};
    }
}
