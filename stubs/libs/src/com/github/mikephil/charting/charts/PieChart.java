// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Slices sized by their share of the total, clockwise from the rotation angle, with a hole and
 * centre text (spans kept) if set. A selected slice grows by the set's selection shift. Rotation
 * by dragging is not done; its settings are kept.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float cx, cy, radius;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slice values are written as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        // Every setter here that calls invalidate() redraws at once; the library's PieChart
        // setters only store the value and wait for the caller to invalidate.
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    /** Outer radius (percent) of the see-through ring drawn around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    /** Degrees clockwise from 3 o'clock where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // Stored as given; the library clamps the coefficient to at least 0 and below 1, and
        // nothing in this stub reads it.
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    /** Start angle of each slice, plus the end of the last. */
    private float[] angles(PieDataSet set) {
        float total = 0;
        for (PieEntry e : set.getValues()) {
            total += e.getY();
        }
        float[] angles = new float[set.getEntryCount() + 1];
        angles[0] = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            angles[i + 1] = angles[i] + (total > 0 ? set.getEntryForIndex(i).getY() / total * 360f : 0);
        }
        return angles;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSetByIndex(0);
        Legend legend = getLegend();
        float legendHeight = legend.getReservedHeight(paint(Color.BLACK), dp(1));
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float left = dp(extraLeft);
        float right = getWidth() - dp(extraRight);
        float top = dp(extraTop) + (legendTop ? legendHeight : 0);
        float bottom = getHeight() - dp(extraBottom) - (legendTop ? 0 : legendHeight);
        float shift = dp(set.getSelectionShift());
        cx = (left + right) / 2;
        cy = (top + bottom) / 2;
        radius = Math.min(right - left, bottom - top) / 2 - shift;
        if (radius <= 0) {
            return;
        }
        float inner = drawHole ? radius * holeRadius / 100f : 0;
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float[] angles = angles(set);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.min(angles[i + 1] - angles[i], 359.99f) - gap;
            if (sweep <= 0) {
                continue;
            }
            float outer = set.getEntryForIndex(i) == highlightedEntry ? radius + shift : radius;
            Path slice = new Path();
            slice.arcTo(new RectF(cx - outer, cy - outer, cx + outer, cy + outer), angles[i] + gap / 2, sweep);
            if (inner > 0) {
                slice.arcTo(new RectF(cx - inner, cy - inner, cx + inner, cy + inner), angles[i] + gap / 2 + sweep, -sweep);
            } else {
                slice.lineTo(cx, cy);
            }
            slice.close();
            canvas.drawPath(slice, paint(set.getColor(i)));
        }
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                Path ring = new Path();
                ring.setFillType(Path.FillType.EVEN_ODD);
                ring.addCircle(cx, cy, radius * transparentCircleRadius / 100f, Path.Direction.CW);
                ring.addCircle(cx, cy, inner, Path.Direction.CW);
                Paint p = paint(transparentCircleColor);
                p.setAlpha(transparentCircleAlpha);
                canvas.drawPath(ring, p);
            }
            canvas.drawCircle(cx, cy, inner, paint(holeColor));
        }
        drawSliceTexts(canvas, set, angles, inner);
        if (drawCenterText && centerText != null && centerText.length() > 0) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(centerTextColor);
            // The size is fixed at 12dp; the library's PieChart lets callers change it through a
            // centre text size setter, which this stub lacks.
            textPaint.setTextSize(dp(12));
            int width = (int) Math.max(1, (inner > 0 ? inner : radius) * 1.6f);
            StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), textPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        drawLegend(canvas, new RectF(0, 0, getWidth(), getHeight()));
    }

    /** Values (as percentages if set) and entry labels in the middle of each slice. */
    private void drawSliceTexts(Canvas canvas, PieDataSet set, float[] angles, float inner) {
        if (!set.isDrawValues() && !drawEntryLabels) {
            return;
        }
        float total = 0;
        for (PieEntry e : set.getValues()) {
            total += e.getY();
        }
        Paint p = paint(set.getValueTextColor());
        p.setTextSize(dp(set.getValueTextSize()));
        p.setTextAlign(Paint.Align.CENTER);
        float lineHeight = p.getFontSpacing();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            double middle = Math.toRadians((angles[i] + angles[i + 1]) / 2);
            float r = inner > 0 ? (inner + radius) / 2 : radius * 0.65f;
            float x = cx + (float) (r * Math.cos(middle));
            float y = cy + (float) (r * Math.sin(middle));
            if (set.isDrawValues()) {
                float value = usePercentValues && total > 0 ? e.getY() / total * 100f : e.getY();
                canvas.drawText(set.getValueFormatter().getFormattedValue(value), x, y, p);
            }
            if (drawEntryLabels && e.getLabel() != null) {
                p.setColor(Color.WHITE);
                canvas.drawText(e.getLabel(), x, y + lineHeight, p);
                p.setColor(set.getValueTextColor());
            }
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        if (Math.hypot(x - cx, y - cy) > radius) {
            return null;
        }
        PieDataSet set = mData.getDataSetByIndex(0);
        float[] angles = angles(set);
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f + rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (angle < angles[i + 1]) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0, -1);
            }
        }
        return null;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        PieDataSet set = mData.getDataSetByIndex(0);
        int index = (int) h.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }

    /** Middle of the slice's outer half. */
    @Override
    protected float[] markerPosition(Highlight h, Entry e) {
        float[] angles = angles(mData.getDataSetByIndex(0));
        int i = (int) h.getX();
        double middle = Math.toRadians((angles[i] + angles[i + 1]) / 2);
        return new float[]{cx + (float) (radius * 0.75f * Math.cos(middle)), cy + (float) (radius * 0.75f * Math.sin(middle))};
    }
}
