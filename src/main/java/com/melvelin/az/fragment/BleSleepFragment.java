/*
 * Shows sleep data for the bonded device. A strip of seven day chips selects one day, and that day
 * is shown as a ring chart of deep, light and awake shares and as a grouped bar chart. A line
 * chart shows sleep quality over the last 7 or 30 days. findSubviews binds and configures every
 * view, then selects the current day, which builds the strip and requests the pie and bar data;
 * tapping a chip or picking a calendar date repeats those two requests. Each request's callback
 * moves to the UI thread, accepts only response code 100 and passes the payload to a set*Data
 * method that creates or refills its chart. The flag mode_day7 is shared by the tab handlers, the
 * stale-reply check and the line chart's label rotation.
 */
package com.melvelin.az.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.LzRingChart;
import com.lz.common.views.PopCalendar;
import com.melvelin.az.LzApplication;
import com.melvelin.az.R;
import com.melvelin.az.adapter.SleepDayAdapter;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.SleepPieData;
import com.melvelin.az.model.SleepQuality;
import com.melvelin.az.model.SleepQualityLineModel;
import com.melvelin.az.model.SleepTypeBar;
import com.melvelin.az.model.SleepTypeBarModel;
import com.melvelin.az.views.BleBarChartMarkerView;
import com.melvelin.az.views.BleLineChartMarkerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BLE 睡眠
 */
public class BleSleepFragment extends BaseFragment {

    /**
     * Strip of seven consecutive days, oldest first; the adapter's list is read back by index in
     * selectDate.
     */
    private RecyclerView recyclerDay7;
    private SleepDayAdapter dayAdapter;
    private ImageView imgCalendar;
    private LzRingChart ringChart;
    /**
     * Colour swatches beside the three ring values, painted with the same colours the ring and bar
     * chart use for deep, light and awake.
     */
    private View vMark1, vMark2, vMark3;
    /**
     * Duration and percentage text for deep, light and awake sleep, filled by setRingChartData.
     */
    private TextView tvValue1, tvValue2, tvValue3;
    BarChart chartBar;
    /**
     * Tabs that switch the quality line chart between the 7-day and 30-day range.
     */
    TextView tvDay30, tvDay7;
    /**
     * Average, maximum and minimum quality values, each shown with a percent sign.
     */
    TextView tvSqAve, tvSqMax, tvSqMin;
    LineChart chartLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Created on the first calendar tap and reused afterwards, so its listener is bound only once.
     */
    PopCalendar popCalendar;


    @Override
    public int getContentLayout() {
        return R.layout.fragment_ble_sleep;
    }


    Date endDate = null;


    @Override
    public void findSubviews() {
        // Views are bound and both charts configured before selectDate runs at the end, because
        // the replies it triggers write into these views and charts.
        recyclerDay7 = findSub(R.id.recycler_day);
        dayAdapter = new SleepDayAdapter(bleActivity);
        // A chip tap reloads only the single-day charts; the quality range does not depend on the
        // chosen day.
        dayAdapter.setClickOnItemListener(new SleepDayAdapter.ClickOnItemListener() {
            @Override
            public void click(String day, int pos) {
                requestPieData(day);
                requestBarChartData(day);
            }
        });
        ViewTool.configRecylerView(recyclerDay7, dayAdapter, 7);

        imgCalendar = findSub(R.id.img_calendar);
        imgCalendar.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showCalendar();
            }
        });

        ringChart = findSub(R.id.chart_ring);
        // The swatch backgrounds are cast to GradientDrawable, so the layout must give these views
        // a shape background or the cast fails.
        vMark1 = findSub(R.id.view_mark1);
        vMark2 = findSub(R.id.view_mark2);
        vMark3 = findSub(R.id.view_mark3);
        ((GradientDrawable) vMark1.getBackground()).setColor(getResources().getColor(R.color.chart_deep));
        ((GradientDrawable) vMark2.getBackground()).setColor(getResources().getColor(R.color.chart_light));
        ((GradientDrawable) vMark3.getBackground()).setColor(getResources().getColor(R.color.chart_dream));
        tvValue1 = findSub(R.id.tv_value1);
        tvValue2 = findSub(R.id.tv_value2);
        tvValue3 = findSub(R.id.tv_value3);

        // Axes, legend and marker are set once here; setBarChartData later only swaps in entries.
        chartBar = findSub(R.id.chart_bar);
        configBarChart();

        tvDay7 = findSub(R.id.tv_day_7);
        tvDay30 = findSub(R.id.tv_day_30);
        tvSqAve = findSub(R.id.tv_sq_ave);
        tvSqMax = findSub(R.id.tv_sq_max);
        tvSqMin = findSub(R.id.tv_sq_min);

        tvDay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already active does nothing, so it sends no duplicate
                // request.
                if (!mode_day7) {
                    selectShowDay7(true);
                }
            }
        });
        tvDay30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode_day7) {
                    selectShowDay7(false);
                }
            }
        });

        chartLine = findSub(R.id.chart_line);
        configLineChart();

        // Starts with the current time as the last day of the strip and requests that day's pie
        // and bar data.
        selectDate(System.currentTimeMillis());

        // Styles the tabs and requests the 7-day quality data, matching the initial value of
        // mode_day7.
        selectShowDay7(true);
    }

    /**
     * Builds day strings for the end day and the six days before it, then selects the last one.
     */
    public void generateDays7(long endTime) {
        Date endDate = new Date(endTime);

        List<String> shows = new ArrayList<>();

        // i runs from 6 down to 0, so offsets go from -6 to 0 and the list is ordered oldest to
        // newest; the end day always lands at index 6.
        for (int i = 6; i >= 0; i--) {
            int offset = -i;

            Date date = new Date(DateTool.addDay(endDate, offset));
            String dateStr = DateTool.date2YMD(date);
            System.out.println(dateStr);
            shows.add(dateStr);
        }

        // Marks index 6, the end day, as selected before the list is handed over.
        dayAdapter.setSelPos(6);
        dayAdapter.setList(shows);
    }

    /**
     * generateDays7 must run first, because the day requested here is read back from index 6 of
     * the list it just stored.
     */
    void selectDate(long endTime) {
        generateDays7(endTime);

        String day = dayAdapter.getList().get(6);

        requestPieData(day);
        requestBarChartData(day);
    }


    /**
     * A date picked in the calendar becomes the new end of the strip, so the seven chips shift to
     * end on that date.
     */
    void showCalendar() {
        if(popCalendar==null){
            popCalendar = new PopCalendar(bleActivity, new PopCalendar.SelectDateListener() {
                @Override
                public void select(long timestamp) {
                    selectDate(timestamp);
                }
            });
        }
        popCalendar.showPopupWindow();

    }

    /**
     * Fills the ring and the three value labels from the day's summary.
     */
    void setRingChartData(SleepPieData pieData) {
        //deep   light  dream
        float deep = Float.parseFloat(pieData.getOther().getDeep_().replace("%", ""));
        // Percent strings such as "35%" lose the sign and are parsed; a value that is not a number
        // after that makes parseFloat throw NumberFormatException.
        float light = Float.parseFloat(pieData.getOther().getLight_().replace("%", ""));
        float dream = Float.parseFloat(pieData.getOther().getDream_().replace("%", ""));
        // Each share is divided by 100 to get a fraction, so "35%" becomes 0.35; the colour array
        // follows the same deep, light, awake order as the values.
        ringChart.setData(generateCenterSpannableText(pieData.getOther().getTotal()), new float[]{deep / 100, light / 100, dream / 100}, new int[]{R.color.chart_deep, R.color.chart_light, R.color.chart_dream});

        // Duration and share are joined with no separator: 95 minutes with "35%" gives
        // "1h35min35%".
        String deepText = minConvert2Hmin(pieData.getOther().getDeep()) + pieData.getOther().getDeep_();
        String lightText = minConvert2Hmin(pieData.getOther().getLight()) + pieData.getOther().getLight_();
        String dreamText = minConvert2Hmin(pieData.getOther().getDream()) + pieData.getOther().getDream_();
        tvValue1.setText(deepText);
        tvValue2.setText(lightText);
        tvValue3.setText(dreamText);
    }

    /**
     * Splits whole minutes into hours and the remainder without padding: 125 gives "2h5min" and 0
     * gives "0h0min".
     */
    String minConvert2Hmin(int min) {
        int h = min / 60;
        int m = min % 60;

        return h + "h" + m + "min";
    }

    /**
     * 饼状图 中心显示的内容
     */
    private SpannableString generateCenterSpannableText(int total) {
        // Total minutes become hours and leftover minutes: 475 gives 7 and 55.
        int hour = total / 60;
        int last = total % 60;

        // Values below 10 get a leading zero, so 475 minutes shows as "07:55"; hours above 99
        // print in full with no truncation.
        String sTime = (hour > 9 ? hour : "0" + hour) + ":" + (last > 9 ? last : "0" + last);


        SpannableString stringCenter = new SpannableString(sTime + "\n睡眠总时长");

        // The time part is drawn 2.7 times larger in the main colour, and the caption after the
        // line break is drawn in the grey colour.
        stringCenter.setSpan(new RelativeSizeSpan(2.7f), 0, sTime.length(), 0);
        stringCenter.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_6)), sTime.length(), stringCenter.length(), 0);
        stringCenter.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), 0, sTime.length(), 0);

        return stringCenter;
    }

    //接口

    // 睡眠饼状图 (一天睡眠)
    void requestPieData(String recordTime) {
        // The day string from the strip is sent as recordTime, together with the bonded device's
        // id and the user's id.
        JSONObject req = new JSONObject();
        req.put("recordTime", recordTime);
        req.put("deviceId", bondDevice.getDeviceId());
        req.put("userId", getUser().getId());

        OkHttpTool.jsonGet(req, "/sleepLog/countDay", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String api, String resp, OkHttpTool.ResultType resultType, String exType) {
                // The HTTP callback is not assumed to be on the UI thread, so all view work is
                // posted to it.
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            CommonResponse<SleepPieData> response = JSON.parseObject(resp, new TypeReference<CommonResponse<SleepPieData>>() {
                            });

                            // Only code 100 counts as success; any other code shows the server's
                            // message instead of touching the chart.
                            if (response.getCode() == 100) {
                                SleepPieData pieData = response.getData();
                                //显示在控件上
                                setRingChartData(pieData);
                            } else {
                                ViewTool.toast(bleActivity, response.getMsg());
                            }
                        } else {
                            // On a transport failure the raw response text is shown as the
                            // message.
                            ViewTool.toast(bleActivity, resp);
                        }
                    }
                });
            }
        });
    }


    //条形图
    void configBarChart() {
        chartBar.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });


        // Shown until the first successful reply sets data on the chart.
        chartBar.setNoDataText("暂无数据");
        chartBar.setDrawBarShadow(false);
        chartBar.setDrawValueAboveBar(false);

        // Widens the x range by half a bar at each end so bars at the edges are not cut off.
        chartBar.setFitBars(true);

        chartBar.setExtraBottomOffset(10f);

        chartBar.getDescription().setEnabled(false);

        chartBar.setPinchZoom(true);
        chartBar.setScaleEnabled(true);

        chartBar.setDrawGridBackground(false);

        // The marker inflates the shared marker layout and is bounded by this chart, so it stays
        // inside the chart area when shown.
        BleBarChartMarkerView mv = new BleBarChartMarkerView(bleActivity, R.layout.mark_chart_ble);
        mv.setChartView(chartBar); // For bounds control
        chartBar.setMarker(mv); // Set the marker to the chart

        Legend l = chartBar.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        // The legend sits inside the chart at the top left, with a small negative offset that
        // pulls it slightly upward.
        l.setDrawInside(true);

        l.setYOffset(-2f);
        l.setXOffset(0f);
        l.setYEntrySpace(15f);

        l.setTextSize(10f);

        XAxis xAxis = chartBar.getXAxis();
        xAxis.setGranularity(1f);
        // With grouped bars, centred labels place each category name under the middle of its group
        // of three bars.
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);


        YAxis leftAxis = chartBar.getAxisLeft();
        // Values on the y axis are rounded to whole minutes, so 12.6 shows as "13min".
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Math.round(value) + "min";
            }
        });
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);

        // The y range is fixed at 0 to 60 for every day, whatever values arrive.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(60f);

        chartBar.getAxisRight().setEnabled(false);
    }

    /**
     * Turns the day's parallel lists into three bar series, one per sleep stage, grouped per
     * category.
     */
    void setBarChartData(SleepTypeBar barData) {

        /**
         * 横坐标数据
         */
        chartBar.getXAxis().setValueFormatter(new IndexAxisValueFormatter(barData.getCategory()));

        // One label per category, so with many categories the rotated labels can crowd together.
        chartBar.getXAxis().setLabelCount(barData.getCategory().size());


        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();
        ArrayList<BarEntry> yVals3 = new ArrayList<>();

        // category, timeInfo, deep, light and dream are read at the same index, so a list shorter
        // than category throws IndexOutOfBoundsException.
        for (int i = 0; i < barData.getCategory().size(); i++) {
            SleepTypeBarModel model = new SleepTypeBarModel();
            model.setCategory(barData.getCategory().get(i));
            model.setTimeInfo(barData.getTimeInfo().get(i));
            model.setDeep(barData.getDeep().get(i));
            model.setLight(barData.getLight().get(i));
            model.setDream(barData.getDream().get(i));

            // All three entries at index i carry the same model, which holds that category's
            // values for all three stages.
            yVals1.add(new BarEntry(i, barData.getDeep().get(i), model));
            yVals2.add(new BarEntry(i, barData.getLight().get(i), model));
            yVals3.add(new BarEntry(i, barData.getDream().get(i), model));
        }

        BarDataSet set1, set2, set3;


        // Later replies reuse the three sets made on the first reply and keep their colours and
        // labels; this relies on only the else branch ever creating chart data.
        if (chartBar.getData() != null && chartBar.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chartBar.getData().getDataSetByIndex(0);
            set2 = (BarDataSet) chartBar.getData().getDataSetByIndex(1);
            set3 = (BarDataSet) chartBar.getData().getDataSetByIndex(2);
            set1.setValues(yVals1);
            set2.setValues(yVals2);
            set3.setValues(yVals3);
            chartBar.getData().notifyDataChanged();
            chartBar.notifyDataSetChanged();
        } else {
            // The legend labels are deep sleep, light sleep and awake, in the same order as the
            // ring chart's colours.
            set1 = new BarDataSet(yVals1, "深睡");
            set1.setColor(getResources().getColor(R.color.chart_deep));

            set2 = new BarDataSet(yVals2, "浅睡");
            set2.setColor(getResources().getColor(R.color.chart_light));

            set3 = new BarDataSet(yVals3, "清醒");
            set3.setColor(getResources().getColor(R.color.chart_dream));

            set1.setDrawValues(false);
            set2.setDrawValues(false);
            set3.setDrawValues(false);


            BarData data = new BarData(set1, set2, set3);
            chartBar.setData(data);
        }
        // specify the width each bar should have
        chartBar.getBarData().setBarWidth(0.3f);
        // restrict the x-axis range
        chartBar.getXAxis().setAxisMinimum(0);
        // With bar width 0.3, bar space 0.01 and group space 0.07, each group spans 3 × (0.3 +
        // 0.01) + 0.07 = 1.0, so n categories fill exactly 0 to n; 24 categories fill 0 to 24.
        chartBar.getXAxis().setAxisMaximum(yVals1.size());

        // group the three data sets side by side
        chartBar.groupBars(0, 0.07f, 0.01f);

        // Redraws the chart with the new entries and grouping.
        chartBar.invalidate();
    }

    //睡眠条形图【睡眠深浅分析】
    void requestBarChartData(final String sleepDate) {

        // Uses the same request fields as the pie request, so both charts describe the same day.
        JSONObject req = new JSONObject();
        req.put("recordTime", sleepDate);
        req.put("deviceId", bondDevice.getDeviceId());
        req.put("userId", getUser().getId());

        OkHttpTool.jsonGet(req, "/sleepLog/countHours", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String api, String resp, OkHttpTool.ResultType resultType, String exType) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            CommonResponse<SleepTypeBar> response = JSON.parseObject(resp, new TypeReference<CommonResponse<SleepTypeBar>>() {
                            });

                            if (response.getCode() == 100) {
                                SleepTypeBar barData = response.getData();
                                // Logs the parsed payload in full before it is drawn.
                                Log.d("BleSleep", "条形图数据: " + JSON.toJSONString(barData));
                                //显示在控件上
                                setBarChartData(barData);

                            } else {
                                ViewTool.toast(bleActivity, response.getMsg());
                            }
                        } else {
                            ViewTool.toast(bleActivity, resp);
                        }
                    }
                });
            }
        });

    }


    //【睡眠质量曲线】 (最近7天 或 最近30天)
    boolean mode_day7 = true;

    /**
     * Restyles both tabs and requests data for the chosen range; the flag set afterwards is what
     * the reply check in requestSleepQuality compares against.
     */
    void selectShowDay7(boolean day7) {
        if (day7) {
            tvDay7.setTextColor(getResources().getColor(R.color.white));
            // The active tab gets the main fill colour and white text, and the inactive tab a
            // light fill with grey text.
            ViewTool.addCornerOnView(10, 0, 0, R.color.main, tvDay7);
            tvDay30.setTextColor(getResources().getColor(R.color.black_6));
            ViewTool.addCornerOnView(10, 0, 0, R.color.line_d8, tvDay30);

            requestSleepQuality(7);
            mode_day7 = true;
        } else {
            tvDay7.setTextColor(getResources().getColor(R.color.black_6));
            ViewTool.addCornerOnView(10, 0, 0, R.color.line_d8, tvDay7);
            tvDay30.setTextColor(getResources().getColor(R.color.white));
            ViewTool.addCornerOnView(10, 0, 0, R.color.main, tvDay30);
            requestSleepQuality(30);
            mode_day7 = false;
        }


    }

    //折线图
    void configLineChart() {
        // Configures the quality chart once; setLineChartData later supplies entries and label
        // rotation.
        chartLine.setNoDataText("暂无数据");
        chartLine.setBackgroundColor(Color.WHITE);
        chartLine.getDescription().setEnabled(false);

        chartLine.setTouchEnabled(true);

        chartLine.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });

        chartLine.setDrawGridBackground(false);

        BleLineChartMarkerView mv = new BleLineChartMarkerView(bleActivity, R.layout.mark_chart_ble);
        mv.setChartView(chartLine); // For bounds control
        chartLine.setMarker(mv); // Set the marker to the chart

        chartLine.setDragEnabled(true);
        chartLine.setScaleEnabled(true);
        chartLine.setPinchZoom(true);

        XAxis xAxis = chartLine.getXAxis();
        xAxis.resetAxisMinimum();
        xAxis.resetAxisMaximum();

        // controlling right side of x axis labels
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        // X values are entry indexes (0, 1, 2 and so on), so a label is found by looking up the
        // entry at that index and reading its short date from the attached model.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // This formatter assumes the chart already holds a data set whose entries carry
                // SleepQualityLineModel data; it is only asked for labels once data is set.
                LineDataSet set = (LineDataSet) chartLine.getLineData().getDataSetByIndex(0);
                Entry entry = set.getEntryForIndex((int) value);
                SleepQualityLineModel model = (SleepQualityLineModel) entry.getData();
                return model.getMd();
            }
        });

        YAxis leftAxis = chartLine.getAxisLeft();

        YAxis rightAxis = chartLine.getAxisRight();
        rightAxis.setEnabled(false);

        leftAxis.enableGridDashedLine(20f, 20f, 0f);
        // Quality is drawn as a percentage truncated to a whole number, so 27.9 shows as "27%".
        leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return ((int) value) + "%";
            }
        });
        // The y range is fixed at 0 to 100 to match a percentage scale.
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(100);


        chartLine.animateX(1500);
        Legend l = chartLine.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        // The legend is turned off because the chart has a single unlabelled series.
        l.setEnabled(false);
    }


    /**
     * Shows the summary figures and fills the quality line from parallel per-day lists.
     */
    void setLineChartData(SleepQuality quality) {
        // In debug mode the server payload is replaced by a fixed seven-day sample, so the chart
        // can be seen without real records.
        if (LzApplication.getInstance().isDebug()) {
            quality = JSON.parseObject("{\"other\":{\"ave\":20.5,\"min\":14.0,\"max\":27.0},\"infotime\":[\"2020-07-25 周六\",\"2020-07-26 周日\",\"2020-07-27 周一\",\"2020-07-28 周二\",\"2020-07-29 周三\",\"2020-07-30 周四\",\"2020-07-31 周五\"],\"category\":[\"07.25\",\"07.26\",\"07.27\",\"07.28\",\"07.29\",\"07.30\",\"07.31\"],\"quality\":[0.0,0.0,0.0,27.0,0.0,14.0,0.0]}", SleepQuality.class);
        }

        // The summary values are printed as they are, with a percent sign added, so 20.5 shows as
        // "20.5%".
        tvSqMax.setText(quality.getOther().getMax() + "%");
        tvSqMin.setText(quality.getOther().getMin() + "%");
        tvSqAve.setText(quality.getOther().getAve() + "%");

        ArrayList<Entry> yVals = new ArrayList<>();

        // category, infotime and quality are read at the same index; a list shorter than category
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < quality.getCategory().size(); i++) {
            String day = quality.getCategory().get(i);
            String time = quality.getInfotime().get(i);
            Float value = quality.getQuality().get(i);

            SleepQualityLineModel model = new SleepQualityLineModel();
            model.setDate(time);
            model.setMd(day);
            model.setValue(value);

            // The x value is the loop index, which the x-axis formatter relies on when it looks up
            // an entry by its value.
            yVals.add(new Entry(i, value, model));
        }

        // Seven labels fit flat, while thirty are tilted by 45 degrees so they overlap less.
        if (mode_day7) {
            chartLine.getXAxis().setLabelRotationAngle(0f);
        } else {
            chartLine.getXAxis().setLabelRotationAngle(-45f);
        }

        LineDataSet set1;

        // A reply after the first one reuses the existing series, so its colours and circle style
        // are set only once.
        if (chartLine.getData() != null &&
                chartLine.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chartLine.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            set1.notifyDataSetChanged();
            chartLine.getData().notifyDataChanged();
            chartLine.notifyDataSetChanged();
        } else {
            // The series has no label, which fits the disabled legend.
            set1 = new LineDataSet(yVals, null);
            set1.setDrawCircleHole(true);
            set1.setCircleColor(getResources().getColor(R.color.main));
            set1.setColor(getResources().getColor(R.color.main));
            set1.setFormLineWidth(1f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);

            chartLine.setData(data);
        }
        if (chartLine.getLegend() != null) {
            // Redraws the chart so the new entries and label rotation appear.
            chartLine.invalidate();
        }
    }

    /**
     * Requests quality data for the last given number of days for this device and user.
     */
    void requestSleepQuality(int days) {
        JSONObject req = new JSONObject();
        // The day count is sent as a string, either "7" or "30" from the tab handlers.
        req.put("days", String.valueOf(days));
        req.put("deviceId", bondDevice.getDeviceId());
        req.put("userId", getUser().getId());

        OkHttpTool.jsonGet(req, "/sleepLog/countDays", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String api, String resp, OkHttpTool.ResultType resultType, String exType) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mode_day7 != (days == 7)) return; // a late reply for the range no longer selected
                        if (resultType == OkHttpTool.ResultType.success) {
                            // The payload is parsed only after the range check, so a stale reply
                            // is dropped without any work.
                            CommonResponse<SleepQuality> response = JSON.parseObject(resp, new TypeReference<CommonResponse<SleepQuality>>() {
                            });

                            if (response.getCode() == 100) {
                                SleepQuality quality = response.getData();

                                Log.d("BleSleep", "run: " + quality);
                                //显示在控件上
                                setLineChartData(quality);
                            } else {
                                // Any code other than 100 shows the server's message and leaves
                                // the chart as it was.
                                ViewTool.toast(bleActivity, response.getMsg());
                            }
                        } else {
                            ViewTool.toast(bleActivity, resp);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void willAppear() {

    }

}
