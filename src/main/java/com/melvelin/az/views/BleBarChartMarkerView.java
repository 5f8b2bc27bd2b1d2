/*
 * Chart marker that shows a popup for the highlighted bar, with its text chosen by the kind of
 * entry. A candle entry shows its high value, a SleepTypeBarModel shows a sleep breakdown, and a
 * MotionDay shows an hours-and-minutes duration. The chart calls refreshContent on each highlight
 * and getOffset to place the popup.
 */
package com.melvelin.az.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.melvelin.az.R;
import com.melvelin.az.model.MotionDay;
import com.melvelin.az.model.SleepTypeBarModel;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class BleBarChartMarkerView extends MarkerView {
    private final TextView tvContent;

    public BleBarChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Entries that match none of the branches keep the previous text.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // Formatted with no decimals and with thousands separators.
            tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else if (e.getData() instanceof SleepTypeBarModel) {
            SleepTypeBarModel sleepTypeBarModel = (SleepTypeBarModel) e.getData();
            String time = sleepTypeBarModel.getTimeInfo();
            tvContent.setText(time + "\n不同层次睡眠时长:\n深睡" + sleepTypeBarModel.getDeep() + "min\n浅睡" + sleepTypeBarModel.getLight() + "min\n清醒" + sleepTypeBarModel.getDream() + "min");
        } else if (e.getData() instanceof MotionDay) {
            int d = ((MotionDay) e.getData()).getDuration().intValue();
            // The duration is taken as minutes, so 135 gives 2 hours and 15 minutes.
            String duStr = (d / 60) + "小时" + (d % 60) + "分钟";
            tvContent.setText(duStr);
        }

        // Runs after setText so the base class lays out the marker with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centers the popup horizontally over the point and lifts it by its full height, so it
        // sits just above.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
