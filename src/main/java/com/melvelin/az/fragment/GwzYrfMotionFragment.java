/*
 * Shows a device's exercise summary for today and a line chart of daily exercise duration over the
 * last 7 or 15 days. findSubviews wires the two range tabs, styles the sliding highlight,
 * configures the chart and sends two GET requests: /motionLog/countDays for the chart and
 * /motionLog/getCurrentDay for the summary texts. Each response is handled on the UI thread and
 * parsed into a CommonResponse. When its code is 100 the data goes to setLineChartData or
 * setMotionData; any other outcome shows a toast. Both requests return early when there is no
 * bound device with an id, so the chart keeps its no-data text.
 */
package com.melvelin.az.fragment;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.MotionDay;
import com.melvelin.az.model.MotionDayData;
import com.melvelin.az.model.MotionDays;
import com.melvelin.az.views.BleLineChartMarkerView;

import java.util.ArrayList;
import java.util.Date;

public class GwzYrfMotionFragment extends BaseFragment {

    /**
     * Summary texts filled by setMotionData; tvTotalTime receives the two-line spannable from
     * generateCenterSpannableText.
     */
    private TextView tvTotalTime, tvWalk, tvDis, tvCal;
    /**
     * Range tabs. Their selected flags are the only record of which range is shown, and they stop
     * a repeat click from sending the request again.
     */
    private TextView tvDay7, tvDay15;
    private LineChart lineChart;

    @Override
    public int getContentLayout() {
        return R.layout.fragment_gwz_yrf_motion;
    }

    @Override
    public void willAppear() {

    }

    /**
     * sliderView is the gradient highlight that slide2Day7 and slide2Day15 move between the tabs;
     * sliderBg is the rounded track under it.
     */
    private View sliderBg, sliderView;

    @Override
    public void findSubviews() {
        tvTotalTime = findSub(R.id.tv_total_time);
        tvWalk = findSub(R.id.tv_walk);
        tvDis = findSub(R.id.tv_dis);
        tvCal = findSub(R.id.tv_cal);

        sliderBg = findSub(R.id.slider_bg);
        sliderView = findSub(R.id.view_slide);

        tvDay7 = findSub(R.id.tv_day_7);
        tvDay15 = findSub(R.id.tv_day_15);
        tvDay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on a change of tab: moves the slider, requests 7 days, then swaps the
                // selected flags so the tab colors follow.
                if (!tvDay7.isSelected()) {
                    slide2Day7();
                    requestMotionChartData(7);
                    tvDay7.setSelected(true);
                    tvDay15.setSelected(false);
                }
            }
        });

        tvDay15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the 7-day handler, for the 15-day range.
                if (!tvDay15.isSelected()) {
                    slide2Day15();
                    requestMotionChartData(15);
                    tvDay15.setSelected(true);
                    tvDay7.setSelected(false);
                }
            }
        });

        // The highlight gets a 15dp corner radius and a left-to-right two-color gradient, and
        // sliderBg gets matching 15 corners.
        GradientDrawable gd = ViewTool.generateGD(DeviceTool.dp2px(bleActivity, 15),
                0, 0, 0,
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xff4254fc, 0xff2a9ee9});
        sliderView.setBackground(gd);
        ViewTool.addCornerOnWhiteView(15, sliderBg);

        // Starts on the 7-day tab, which matches the requestMotionChartData(7) call below.
        tvDay7.setSelected(true);
        slide2Day7();
        // Selected and unselected text colors, so calling setSelected on a tab also recolors it.
        ViewTool.addSelectedTextColor(tvDay7, new int[]{0xffffffff, 0xffd2d2d2});
        ViewTool.addSelectedTextColor(tvDay15, new int[]{0xffffffff, 0xffd2d2d2});

        lineChart = findSub(R.id.line);
        configLineChart();
        // Null returns at once, so the chart shows its no-data text until the countDays response
        // arrives.
        setLineChartData(null);

        AppConst.setSpecialTypeface(tvWalk, bleActivity);
        AppConst.setSpecialTypeface(tvDis, bleActivity);
        AppConst.setSpecialTypeface(tvCal, bleActivity);
        requestMotionChartData(7);
        // Today's date, formatted by DateTool.date2YMD, is sent as motionTime.
        requestMotionDayData(DateTool.date2YMD(new Date()));
    }

    /**
     * Formats minutes as hours and minutes above a fixed label line, and enlarges only the two
     * numbers to 18sp. For example, 125 gives hour "2" and min "5", so the text is "2h5min". The
     * spans cover [0,1) for "2" and [2,3) for "5"; the +1 skips the "h".
     */
    private SpannableString generateCenterSpannableText(int allMinutes) {
        String hour = String.valueOf(allMinutes / 60);
        String min = String.valueOf(allMinutes % 60);
        String total = hour + "h" + min + "min";
        SpannableString spannableString = new SpannableString(total + "\n运动总时间");
        spannableString.setSpan(new AbsoluteSizeSpan(DeviceTool.sp2px(bleActivity, 18)), 0, hour.length(), 0);
        spannableString.setSpan(new AbsoluteSizeSpan(DeviceTool.sp2px(bleActivity, 18)), 1 + hour.length(),
                1 + hour.length() + min.length(), 0);
        return spannableString;
    }

    /**
     * A null bean shows zeros in every field. Otherwise duration must parse as a whole number of
     * minutes, and null or empty counts as 0. Walks are shown only when positive, km "0.0" becomes
     * "0", and calorie is shown as received.
     */
    void setMotionData(MotionDayData bean) {
        if (bean == null) {
            tvTotalTime.setText(generateCenterSpannableText(0));
            tvWalk.setText("0");
            tvDis.setText("0");
            tvCal.setText("0");
            return;
        }
        if (bean.getDuration() == null || bean.getDuration().isEmpty()) {
            tvTotalTime.setText(generateCenterSpannableText(0));
        } else {
            tvTotalTime.setText(generateCenterSpannableText(Integer.parseInt(bean.getDuration())));
        }

        String walk_s = "0", dis_s = "0", cal_s = "0";
        if (bean.getWalks() != null && bean.getWalks() > 0) {
            walk_s = String.valueOf(bean.getWalks());
        }
        if (bean.getKm() != null && !bean.getKm().isEmpty()) {
            dis_s = bean.getKm();
            if (dis_s.equals("0.0")) {
                dis_s = "0";
            }
        }
        if (bean.getCalorie() != null && !bean.getCalorie().isEmpty()) {
            cal_s = bean.getCalorie();
        }

        tvWalk.setText(walk_s);
        tvDis.setText(dis_s);
        tvCal.setText(cal_s);
    }

    void requestMotionDayData(String day) {
        if (bondDevice == null || bondDevice.getId() == null)
            return;
        JSONObject json = new JSONObject();
        json.put("motionTime", day);
        json.put("deviceId", String.valueOf(bondDevice.getId()));
        OkHttpTool.jsonGet(json, "/motionLog/getCurrentDay", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String s, OkHttpTool.ResultType resultType, String content) {
                // Results go to the UI thread because setMotionData updates views.
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            CommonResponse<MotionDayData> response =
                                    JSONObject.parseObject(s, new TypeReference<CommonResponse<MotionDayData>>() {
                                    });
                            // Only code 100 carries data. Any other code shows the server's
                            // message, and a failed request shows the raw string s.
                            if (response.getCode() == 100) {
                                MotionDayData data = response.getData();
                                setMotionData(data);
                            } else {
                                ViewTool.toast(bleActivity, response.getMsg());
                            }
                        } else {
                            ViewTool.toast(bleActivity, s);
                        }
                    }
                });
            }
        });
    }

    /**
     * Set once per view: touch, drag and pinch zoom are on, text is white, and the description,
     * legend and right axis are off. The left axis is fixed to 0–12 with integer labels, and a
     * BleLineChartMarkerView is attached for highlighted points.
     */
    void configLineChart() {
        lineChart.setNoDataText("暂无数据");
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataTextColor(0xffffffff);
        // enable touch gestures
        lineChart.setTouchEnabled(true);

        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
        lineChart.setDrawGridBackground(false);
        // marker shown for the highlighted entry
        BleLineChartMarkerView mv = new BleLineChartMarkerView(bleActivity, R.layout.mark_chart_ble);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(0xffffffff);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-60f);
        xAxis.setDrawGridLines(false);
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(0xffffffff);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        yAxis.enableAxisLineDashedLine(20, 20, 0);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The cast truncates, so a value of 2.5 is labelled "2".
                return "" + (int) value;
            }
        });
        // A fixed range that is not derived from the loaded durations.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(12f);

        // The X animation starts here, when the chart is configured, and not when data arrives.
        lineChart.animateX(1500);

        Legend l = lineChart.getLegend();

        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
    }

    /**
     * Builds one entry per category index: x is the index, y is the duration, and a MotionDay
     * holding category, infotime and duration is attached as the entry's data. infotime and
     * duration are read at the same index, so each needs at least as many items as category.
     */
    void setLineChartData(MotionDays days) {
        if (days == null) {
            return;
        }

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < days.getCategory().size(); i++) {
            String category = days.getCategory().get(i);
            String infotime = days.getInfotime().get(i);
            Float duration = days.getDuration().get(i);
            MotionDay md = new MotionDay();
            md.setCategory(category);
            md.setInfotime(infotime);
            md.setDuration(duration);

            values.add(new Entry(i, duration, md));
        }

        // IndexAxisValueFormatter maps x index i to category i. The label count equals the number
        // of categories, so each day gets a label, for example 15 for the 15-day range.
        lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(days.getCategory()));
        lineChart.getXAxis().setLabelCount(days.getCategory().size());

        LineDataSet set1;

        // After the first load, the existing dataset is refilled and the chart is told to
        // recompute, which keeps its styling. Only the first load builds and styles a new
        // LineDataSet.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(values, null);
            set1.setDrawCircleHole(true);
            set1.setCircleColor(bleActivity.getResources().getColor(R.color.white));

            set1.setColor(bleActivity.getResources().getColor(R.color.main));
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setDrawFilled(true);
            set1.setFillDrawable(bleActivity.getResources().getDrawable(R.drawable.linear_chart_fade));
            set1.setFormLineWidth(1f);
            set1.setDrawValues(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets
            LineData data = new LineData(dataSets);
            lineChart.setData(data);
        }
        // Needed in both branches to redraw with the new values.
        lineChart.invalidate();
    }

    /**
     * days is sent as a string, together with deviceId and the current user's id. Results are
     * handled as in requestMotionDayData, but feed setLineChartData.
     */
    void requestMotionChartData(int days) {
        if (bondDevice == null || bondDevice.getId() == null)
            return;
        JSONObject json = new JSONObject();
        json.put("days", String.valueOf(days));
        json.put("deviceId", String.valueOf(bondDevice.getId()));
        json.put("userId", getUser().getId());
        OkHttpTool.jsonGet(json, "/motionLog/countDays", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String s, OkHttpTool.ResultType resultType, String content) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            CommonResponse<MotionDays> response =
                                    JSONObject.parseObject(s, new TypeReference<CommonResponse<MotionDays>>() {
                                    });
                            if (response.getCode() == 100) {
                                MotionDays data = response.getData();
                                setLineChartData(data);
                            } else {
                                ViewTool.toast(bleActivity, response.getMsg());
                            }
                        } else {
                            ViewTool.toast(bleActivity, s);
                        }
                    }
                });
            }
        });
    }

    private void slide2Day7() {
        // Moves sliderView from the 15-day tab's x position back to 0 over 250 ms. fillAfter keeps
        // it at the end position, because the view itself is not moved; slide2Day15 runs the
        // reverse.
        TranslateAnimation trans = new TranslateAnimation(tvDay15.getX(), 0, 0, 0);
        trans.setDuration(250);
        trans.setRepeatCount(0);
        trans.setFillAfter(true);
        sliderView.startAnimation(trans);
    }

    private void slide2Day15() {
        TranslateAnimation trans = new TranslateAnimation(0, tvDay15.getX(), 0, 0);
        trans.setDuration(250);
        trans.setRepeatCount(0);
        trans.setFillAfter(true);
        sliderView.startAnimation(trans);
    }

}
