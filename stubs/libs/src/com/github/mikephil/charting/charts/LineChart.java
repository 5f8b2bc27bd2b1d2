// Stand-in for MPAndroidChart, written for this project from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Lines through the entries (straight or smoothed), circles on the points, optional fill below. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return getData();
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) mData.getSet(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = new Path();
            Entry previous = null;
            for (Entry e : set.getValues()) {
                float x = px(e.getX());
                float y = py(e.getY());
                if (previous == null) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float middle = (px(previous.getX()) + x) / 2;
                    line.cubicTo(middle, py(previous.getY()), middle, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                previous = e;
            }
            if (set.isDrawFilled()) {
                Path fill = new Path(line);
                fill.lineTo(px(previous.getX()), content.bottom);
                fill.lineTo(px(set.getEntryForIndex(0).getX()), content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    Paint p = paint(set.getColor(0));
                    p.setAlpha(85);
                    canvas.drawPath(fill, p);
                }
            }
            // The library takes the stroke width from the data set's line width; this stub always
            // uses 1.5dp.
            Paint stroke = paint(set.getColor(0));
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(dp(1.5f));
            canvas.drawPath(line, stroke);
            // Circles are always drawn here at fixed 4dp and 2dp radii; the library skips them
            // when a set turns circles off and sizes them from the set.
            for (Entry e : set.getValues()) {
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(4), paint(set.getCircleColor()));
                if (set.isDrawCircleHole()) {
                    canvas.drawCircle(px(e.getX()), py(e.getY()), dp(2), paint(set.getCircleHoleColor()));
                }
            }
        }
        if (highlightedEntry != null) {
            // The library takes the highlight line colour and width from the data set; this stub
            // fixes both.
            Paint p = paint(0xFFFFBB73);
            p.setStrokeWidth(dp(1));
            float x = px(highlightedEntry.getX());
            float y = py(highlightedEntry.getY());
            canvas.drawLine(x, content.top, x, content.bottom, p);
            canvas.drawLine(content.left, y, content.right, y, p);
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) mData.getSet(i);
            if (!set.isDrawValues()) {
                continue;
            }
            Paint p = paint(set.getValueTextColor());
            p.setTextSize(dp(set.getValueTextSize()));
            p.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getValues()) {
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), px(e.getX()), py(e.getY()) - dp(6), p);
            }
        }
    }
}
