// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/** One row of colour forms and labels, at the top or bottom, left or right. Sizes in dp. */
public class Legend extends ComponentBase {

    /**
     * Only two forms here; the library's enum also has NONE, EMPTY, DEFAULT and CIRCLE.
     */
    public enum LegendForm { SQUARE, LINE }

    /**
     * The library's alignments also offer CENTER and its orientation also VERTICAL; this stub has
     * neither.
     */
    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, RIGHT }

    public enum LegendOrientation { HORIZONTAL }

    private LegendForm form = LegendForm.SQUARE;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private float xOffset = 5f;
    private float yOffset = 3f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float formSize = 8f;
    private float formToTextSpace = 3f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** Inside: drawn over the chart's content area instead of taking room beside it. */
    public void setDrawInside(boolean inside) {
        drawInside = inside;
    }

    public boolean isDrawInside() {
        return drawInside;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** Kept; the legend is a single row. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    /** Pixels the legend takes from the chart when drawn outside the content area. */
    public float getReservedHeight(Paint paint, float density) {
        return !isEnabled() || drawInside ? 0 : lineHeight(paint, density) + 2 * Math.max(yOffset, 0) * density;
    }

    private float lineHeight(Paint paint, float density) {
        paint.setTextSize(getTextSize() * density);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(formSize * density, fm.descent - fm.ascent);
    }

    /** Draws the entries along the top or bottom edge of area. */
    public void draw(Canvas canvas, RectF area, List<Integer> colors, List<String> labels, Paint paint, float density) {
        if (!isEnabled() || labels.isEmpty()) {
            return;
        }
        float lineHeight = lineHeight(paint, density);
        float formPx = formSize * density;
        float gap = formToTextSpace * density;
        float space = xEntrySpace * density;
        float width = -space;
        for (String label : labels) {
            width += formPx + gap + paint.measureText(label) + space;
        }
        float x = horizontalAlignment == LegendHorizontalAlignment.LEFT
                ? area.left + xOffset * density : area.right - xOffset * density - width;
        float top = verticalAlignment == LegendVerticalAlignment.TOP
                ? area.top + yOffset * density : area.bottom - yOffset * density - lineHeight;
        float centerY = top + lineHeight / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors.get(i));
            if (form == LegendForm.LINE) {
                paint.setStrokeWidth(3 * density);
                canvas.drawLine(x, centerY, x + formPx, centerY, paint);
            } else {
                canvas.drawRect(x, centerY - formPx / 2, x + formPx, centerY + formPx / 2, paint);
            }
            x += formPx + gap;
            paint.setColor(getTextColor());
            canvas.drawText(labels.get(i), x, centerY - (fm.ascent + fm.descent) / 2, paint);
            x += paint.measureText(labels.get(i)) + space;
        }
    }
}
