/*
 * Chart marker for line charts that chooses its text by entry type, showing a candle high, a
 * sleep-quality day with its score, or a MotionDay duration in hours. Its text view gets the app's
 * special typeface once, in the constructor.
 */
package com.melvelin.az.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.model.MotionDay;
import com.melvelin.az.model.SleepQualityLineModel;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class BleLineChartMarkerView extends MarkerView {

    private TextView tvContent;

    public BleLineChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
        AppConst.setSpecialTypeface(tvContent, context);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Entries that match none of the branches keep the previous text.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else if (e.getData() instanceof SleepQualityLineModel) {
            SleepQualityLineModel model = (SleepQualityLineModel) e.getData();
            // Shows getMd on one line and, on the next, the value followed by a score unit.
            tvContent.setText(model.getMd() + "\n" + model.getValue() + "分");
        } else if (e.getData() instanceof MotionDay) {
            MotionDay day = (MotionDay) e.getData();
            // Unlike the bar marker, the duration is shown as it is, with an hours suffix, and is
            // not split into minutes.
            tvContent.setText(day.getDuration() + "小时");
            // The white color is never reset, so after a MotionDay entry has been shown, later
            // texts from this marker stay white.
            tvContent.setTextColor(Color.WHITE);
        }

        super.refreshContent(e, highlight);
    }

    private int dp2px(int dpValue) {
        // Scales dp by the display density: 10dp at a density of 3 gives 30 pixels, truncated to
        // int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    public MPPointF getOffset() {
        // Centers the popup over the point and places its bottom edge at the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
