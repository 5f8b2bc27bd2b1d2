/*
 * Drives a sleep statistics page that shows three charts for the bound device and current user.
 * Startup wires the views, styles each chart with no data, then fires four server requests. These
 * cover the pie and stacked bar charts for the chosen day, the seven-day quality line, and the
 * hours the device still has to upload. Picking a day in the seven-day strip or the calendar popup
 * re-requests only the pie and bar data for that date. Each response is parsed into a response
 * model, and a code of 100 passes its data to the matching set...ChartData method on the UI
 * thread.
 */
package com.melvelin.az.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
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
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.PopCalendar;
import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.adapter.ZnzSleepDay7Adapter;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.SleepPieData;
import com.melvelin.az.model.SleepQuality;
import com.melvelin.az.model.SleepQualityLineModel;
import com.melvelin.az.model.SleepTypeBar;
import com.melvelin.az.model.SleepTypeBarModel;
import com.melvelin.az.views.BleLineChartMarkerView;
import com.melvelin.az.views.PopZnzSleepView;
import com.melvelin.az.views.BleBarChartMarkerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GwzZnzSleepFragment extends BaseFragment {

    /**
     * Runs the one-time page setup in order: view lookup and click wiring, chart styling, then the
     * first data requests. The charts must be configured before any request is sent, because the
     * response handlers only fill in data and rely on the axes, markers and colors set here.
     */
    @Override
    public void findSubviews() {
        llStatics = findSub(R.id.ll_statistics);
        llDetail = findSub(R.id.ll_detail);
        llScore = findSub(R.id.ll_score);
        // Each of the three section headers opens the same web popup with its own guide page.
        llStatics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSleepIntro("https://intro.example/guide/guide/1.html");
            }
        });
        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSleepIntro("https://intro.example/guide/guide/2.html");
            }
        });
        llScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSleepIntro("https://intro.example/guide/guide/3.html");
            }
        });
        llSync = findSub(R.id.ll_sync);
        tvDataSync = findSub(R.id.tv_sync);
        imgSync = findSub(R.id.img_sync);

        imgCalendar = findSub(R.id.img_calendar);
        imgCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar();
            }
        });
        recyclerDay = findSub(R.id.recycler_day);
        day7Adapter = new ZnzSleepDay7Adapter(bleActivity);
        // A tap on a day in the strip refreshes the day-based charts (pie and bar) for that date
        // string. The seven-day quality line is left as it is.
        day7Adapter.setClickOnItemListener(new ZnzSleepDay7Adapter.ClickOnItemListener() {
            @Override
            public void click(String item, int pos) {
                requestPieData(item);
                requestBarChartData(item);
            }
        });
        // A one-span grid turned horizontal lays the seven days out as a single scrolling row.
        GridLayoutManager layoutManager = new GridLayoutManager(bleActivity, 1);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerDay.setLayoutManager(layoutManager);
        recyclerDay.setHasFixedSize(true);
        recyclerDay.setItemAnimator(new DefaultItemAnimator());
        recyclerDay.setAdapter(day7Adapter);
        recyclerDay.setNestedScrollingEnabled(false);

        tvSleep1 = findSub(R.id.tv_sleep1);
        tvSleep2 = findSub(R.id.tv_sleep2);
        tvSleep3 = findSub(R.id.tv_sleep3);
        pieChart = findSub(R.id.pieChart);
        configPieChart();
        // Passing null returns at once, so each chart keeps its configured no-data text until its
        // request answers.
        setPieChartData(null);


        barChart = findSub(R.id.barChart);
        configBarChart();
        setBarChartData(null);


        lineChart = findSub(R.id.line);
        configLineChart();
        setLineChartData(null);

        AppConst.setSpecialTypeface(tvSleep1, bleActivity);
        AppConst.setSpecialTypeface(tvSleep2, bleActivity);
        AppConst.setSpecialTypeface(tvSleep3, bleActivity);

        // Builds the strip ending today and requests today's pie and bar data.
        selectDate(System.currentTimeMillis());
        // The line chart always covers the last 7 days. It is requested once here, independent of
        // the selected date.
        requestSleepQuality(7);
        requestLostSleepData();

        // The page background lives on the activity's root view, so this page sets its own color
        // on it. willAppear sets it again.
        bleActivity.viewPageRoot.setBackgroundColor(getResources().getColor(R.color.gwz_page_bg));
    }

    /**
     * Creates a new popup on every tap, loads the given page into it, and shows it.
     */
    void popSleepIntro(String url) {
        PopZnzSleepView winPop = new PopZnzSleepView(bleActivity);
        winPop.loadWeb(url);
        // 显示窗口
        winPop.showPopupWindow();
    }

    LinearLayout llStatics;
    LinearLayout llDetail;
    LinearLayout llScore;

    /**
     * Switches the sync indicator between its finished icon and text (true) and its in-progress
     * state (false).
     */
    void asyncDataComplete(boolean complete) {
        if (complete) {
            this.imgSync.setImageResource(R.drawable.znz_sleep_data_sync2);
            this.tvDataSync.setText("数据已同步");
        } else {
            this.imgSync.setImageResource(R.drawable.znz_sleep_data_sync);
            this.tvDataSync.setText("数据同步中...");
        }
    }

    /**
     * Asks the server which hours are still missing from the device and requests each of them over
     * BLE. If the device is not connected, nothing is sent and the indicator is shown as finished
     * straight away.
     */
    public void requestLostSleepData() {
        if (bondDevice.isConnected()) {
            asyncDataComplete(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("actualTime", DateTool.date2YMD(new Date()));
            jsonObject.put("deviceId", bondDevice.getDeviceId());
            jsonObject.put("userId", getUser().getId());
            // The query carries today's date as year-month-day plus the device and user ids.
            OkHttpTool.jsonGet(jsonObject, "/sleepLog/getHavingHoursThreeDays", bleActivity, new OkHttpTool.Callback() {
                @Override
                public void onResult(String url, String resultInfo, OkHttpTool.ResultType resultType, String errorResult) {
                    Log.d("SleepLog", "------------------查询缺少的睡眠数据 " + resultType);
                    if (resultType == OkHttpTool.ResultType.success) {
                        TypeReference<CommonResponse<List<String>>> typeReference = new TypeReference<CommonResponse<List<String>>>() {
                        };
                        // This callback is not wrapped in runOnUiThread, so parsing and the BLE
                        // writes run on whatever thread OkHttpTool calls back on. Only the
                        // indicator update is posted to the UI thread.
                        CommonResponse<List<String>> product = JSONObject.parseObject(resultInfo, typeReference);
                        if (product.getCode() == 100) {
                            List<String> datas = product.getData();
                            for (int k = 0; k < datas.size(); k++) {
                                // Each returned string is appended to a fixed hex prefix and
                                // converted to bytes, giving one write per missing item.
                                String command = "4347100103" + datas.get(k);
                                // The third argument spaces the writes by index. For three items
                                // the delays are 0, 50 and 100 ms, so commands leave one at a time
                                // instead of together.
                                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(command), 50 * k);// 每条指令相隔50ms
                            }
                        }

                        // This is reached for any successful HTTP result, whether or not the code
                        // was 100. On a non-success result the indicator keeps its in-progress
                        // state.
                        bleActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                asyncDataComplete(true);
                            }
                        });
                    }
                }
            });
        } else {
            asyncDataComplete(true);
        }

    }

    /**
     * Fills the day strip with the seven dates ending on the given time, as yyyy-MM-dd strings,
     * oldest first.
     */
    public void generateDays7(long time) {
        Date current = new Date(time);
        List<String> days7 = new ArrayList<>();
        // i runs from 6 down to 0, so index 0 is six days earlier and index 6 is the given day.
        // For a time on 2020-03-10 the list runs 2020-03-04 through 2020-03-10.
        for (int i = 6; i >= 0; i--) {
            long time2 = DateTool.addDay(current, -i);
            String dayStr = DateTool.date2Str(new Date(time2), "yyyy-MM-dd");
            System.out.println(dayStr);
            days7.add(dayStr);
        }
        // Index 6 is the given day itself, so the last cell is marked selected.
        day7Adapter.setSelPos(6);
        day7Adapter.setList(days7);
    }

    ZnzSleepDay7Adapter day7Adapter;

    /**
     * Rebuilds the strip around the chosen time and loads the day charts for it. generateDays7
     * must run first, because the date is read back from the adapter's refreshed list.
     */
    void selectDate(long time) {
        generateDays7(time);
        // Position 6 holds the chosen day, formatted the same way as the strings the strip passes
        // on tap.
        String dayStr = day7Adapter.getList().get(6);
        requestPieData(dayStr);
        requestBarChartData(dayStr);
    }

    PopCalendar popCalendar;


    /**
     * The calendar popup is built on first use and then reused, so its listener keeps calling
     * selectDate for every later pick.
     */
    void showCalendar() {
        if (null == popCalendar) {
            popCalendar = new PopCalendar(bleActivity, new PopCalendar.SelectDateListener() {
                @Override
                public void select(long time) {
                    selectDate(time);
                }
            });
        }
        popCalendar.showPopupWindow();
    }

    ImageView imgCalendar;

    RecyclerView recyclerDay;
    LinearLayout llSync;
    TextView tvDataSync;
    ImageView imgSync;

    // region 睡眠折线图
    private LineChart lineChart;


    /**
     * Sets up the quality line chart once: touch, drag and pinch zoom are on, the marker shows
     * tapped points, and a fixed 0–100 left axis is used. No data is set here.
     */
    void configLineChart() {
        lineChart.setNoDataText("暂无数据");
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataTextColor(Color.WHITE);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(true);
        { // // Chart Style // //
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, Highlight highlight) {

                }

                @Override
                public void onNothingSelected() {

                }
            });
            lineChart.setDrawGridBackground(false);
            // The marker is bound to this chart so its drawing can be kept within the chart's
            // bounds.
            BleLineChartMarkerView mv = new BleLineChartMarkerView(bleActivity, R.layout.mark_chart_ble);
            mv.setChartView(lineChart); // For bounds control
            lineChart.setMarker(mv); // Set the marker to the chart
        }
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        // A granularity of 1 keeps x labels on whole indices, which match the entry positions set
        // in setLineChartData.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-60);

        { // // Y-Axis Style // //
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setTextColor(Color.WHITE);
            // disable dual axis (only use LEFT axis)
            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);
            // horizontal grid lines
            leftAxis.enableAxisLineDashedLine(20f, 20f, 0f);
            // axis range
            leftAxis.setAxisMinimum(0f);
            // The y range is fixed at 0 to 100 rather than fitted to the data, so scores above 100
            // are drawn outside the visible range.
            leftAxis.setAxisMaximum(100f);
        }
        xAxis.setDrawGridLines(false);

        { // // Legend // //
            // draw points over time
            lineChart.animateX(1500);
            Legend l = lineChart.getLegend();
            // draw legend entries as lines
            l.setForm(Legend.LegendForm.LINE);
            l.setEnabled(false);// 不显示图例
        }
    }

    /**
     * Turns one SleepQuality into line entries: x is the list index, y is the quality value, and a
     * SleepQualityLineModel holding label, date and value is attached to each entry. Null returns
     * without touching the chart.
     */
    void setLineChartData(SleepQuality sleepQuality) {
        if (null == sleepQuality) return;
        ArrayList<Entry> values = new ArrayList<>();// 曲线上的数据源
        // The category, infotime and quality lists are read at the same index, so the last two
        // must be at least as long as category.
        for (int k = 0; k < sleepQuality.getCategory().size(); k++) {
            String MD = sleepQuality.getCategory().get(k);
            String date = sleepQuality.getInfotime().get(k);
            Float val = sleepQuality.getQuality().get(k);
            SleepQualityLineModel model = new SleepQualityLineModel();
            model.setDate(date);
            model.setMd(MD);
            model.setValue(val);
            // val.floatValue() unboxes, so a null quality element would throw here.
            values.add(new Entry(k, val.floatValue(), model));
        }
        // Labels come from category by index. Entry k is labelled with category.get(k), and the
        // label count is forced to the list size so each point gets one.
        lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(sleepQuality.getCategory()));
        lineChart.getXAxis().setLabelCount(sleepQuality.getCategory().size());
        // On later calls the first dataset is reused and only its values are replaced. The styling
        // applied in the else branch is therefore kept and set up only once.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set1;
            set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {// create a dataset and give it a type
            // 创建一个数据集,并给它一个类型
            LineDataSet set1 = new LineDataSet(values, null);
            set1.setDrawCircleHole(true);
            set1.setCircleColor(bleActivity.getResources().getColor(R.color.white));
            set1.setColor(bleActivity.getResources().getColor(R.color.main));
            // Horizontal bezier smooths the line between points without overshooting along x.
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            // 启用填充
            set1.setDrawFilled(true);
            Drawable drawable = bleActivity.getResources().getDrawable(R.drawable.linear_chart_fade);
            // The fill under the line uses a drawable rather than a flat color.
            set1.setFillDrawable(drawable);
            set1.setFormLineWidth(1f);// 图例
            set1.setDrawValues(false);// data value
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(dataSets);
            lineChart.setData(data);// set data
        }
        lineChart.invalidate();// 重新绘制
    }
    // endregion


    // region 饼状图

    PieChart pieChart;

    private TextView tvSleep1;
    private TextView tvSleep2;
    private TextView tvSleep3;

    /**
     * Styles the pie as a ring with a transparent hole holding the total sleep time. Slice labels
     * and the legend are off, because the three text views show the breakdown instead.
     */
    private void configPieChart() {
        pieChart.setNoDataTextColor(Color.WHITE);
        pieChart.setNoDataText("暂无数据");
        // In percent mode the library draws each slice as a share of the entries' sum. Setting
        // this with percentage inputs keeps the proportions correct even if they do not add up to
        // 100.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawCenterText(true);
        // Until data arrives the center reads 0h0min.
        pieChart.setCenterText(generateCenterSpannableText(0));
        pieChart.setCenterTextColor(Color.WHITE);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(64f);// 中心的洞半径
        pieChart.setTransparentCircleRadius(64f);// 洞旁边的圆半径

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setDrawEntryLabels(false);// 是否在饼状图上显示标签
        Legend l = pieChart.getLegend();// 图例
        l.setEnabled(false); //不显示图例
    }


    /**
     * Fills the pie with deep, light and REM percentages and updates the center total and the
     * three text rows. Null returns early, leaving the previous chart and texts as they were.
     */
    private void setPieChartData(SleepPieData sleepPieData) {
        if (null == sleepPieData) return;

        // Percent strings are stripped of "%" before parsing. "23.5%" becomes 23.5f, while a
        // string that is still not numeric makes parseFloat throw.
        float deep = Float.parseFloat(sleepPieData.getOther().getDeep_().replace("%", ""));
        float light = Float.parseFloat(sleepPieData.getOther().getLight_().replace("%", ""));
        float dream = Float.parseFloat(sleepPieData.getOther().getDream_().replace("%", ""));

        // Entry order (deep, light, REM) must match the color order below, since colors are
        // applied by position.
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(deep, "深睡"));
        entries.add(new PieEntry(light, "浅睡"));
        entries.add(new PieEntry(dream, "快速眼动"));
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(bleActivity.getResources().getColor(R.color.chart_deep));
        colors.add(bleActivity.getResources().getColor(R.color.chart_light));
        colors.add(bleActivity.getResources().getColor(R.color.chart_dream));

        dataSet.setColors(colors);


        PieData data = new PieData(dataSet);
        // The formatter is set but values are hidden by setDrawValues(false), so only the marker
        // or text views show numbers.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);
        pieChart.setData(data);

        // undo all highlights
        // 还原所有亮点
        pieChart.highlightValues(null);
        // A new PieData replaces the old one on each call, unlike the line and bar charts, which
        // reuse their dataset.
        pieChart.invalidate();

        // The total is in minutes and is split into hours and minutes for the ring center.
        SpannableString spannableString = generateCenterSpannableText(sleepPieData.getOther().getTotal());
        pieChart.setCenterText(spannableString);// 设置总时间显示

        // Each row pairs the duration in minutes with the server's percent text. For 95 minutes at
        // "30%" it reads 1h35min 30%.
        String time1 = minConvert2Hmin(sleepPieData.getOther().getDeep()) + " " + sleepPieData.getOther().getDeep_();
        String time2 = minConvert2Hmin(sleepPieData.getOther().getLight()) + " " + sleepPieData.getOther().getLight_();
        String time3 = minConvert2Hmin(sleepPieData.getOther().getDream()) + " " + sleepPieData.getOther().getDream_();

        tvSleep1.setText(time1);
        tvSleep2.setText(time2);
        tvSleep3.setText(time3);

    }

    // region 时间格式转换
    String minConvert2Hmin(int min) {
        // Integer division and remainder split minutes into hours and leftover minutes. 135
        // becomes 2h15min and 59 becomes 0h59min. The remainder keeps the sign of negative input.
        return min / 60 + "h" + min % 60 + "min";
    }


    /**
     * Builds the two-line center text and enlarges just the two numbers to 18sp.
     */
    private SpannableString generateCenterSpannableText(int min) {
        String hStr = String.valueOf(min / 60);
        String minStr = String.valueOf(min % 60);
        String totalStr = hStr + "h" + minStr + "min";
        SpannableString s = new SpannableString(totalStr + "\n睡眠总时长");
        // For 135 minutes the text is "2h15min"; this span covers index 0 to 1, the "2".
        s.setSpan(new AbsoluteSizeSpan(DeviceTool.sp2px(bleActivity, 18f)), 0, hStr.length(), 0);
        // The second span starts after the "h", at hStr.length()+1, and covers the minute digits.
        // For "2h15min" that is indices 2 to 4, the "15".
        s.setSpan(new AbsoluteSizeSpan(DeviceTool.sp2px(bleActivity, 18f)), hStr.length() + 1, hStr.length() + 1 + minStr.length(), 0);
        return s;
    }
    // endregion

    // endregion


    // region 条形图
    BarChart barChart;

    /**
     * Styles the stacked bar chart: a fixed 0–60 left axis, rotated bottom labels, the legend at
     * the top right, and a marker for tapped bars.
     */
    private void configBarChart() {
        barChart.setNoDataText("暂无数据");
        barChart.setNoDataTextColor(Color.WHITE);
        barChart.setExtraOffsets(0, 12, 0, 5);
        barChart.getDescription().setEnabled(false);
        // At most 40 entries may show values. Values are switched off in setBarChartData in any
        // case.
        barChart.setMaxVisibleValueCount(40);
        barChart.setPinchZoom(false);// 是否可以双指缩放
        barChart.setDrawGridBackground(false);// 是否显示格栅背景
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setHighlightFullBarEnabled(false);

        { // // Y-Axis Style // //
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            // The stack height is fixed at 60, so a bar whose three parts add up to more is cut
            // off at the top.
            leftAxis.setAxisMaximum(60f);
            leftAxis.setTextColor(Color.WHITE);
            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);
        }
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setGranularity(1f);
        // Labels sit on integer x positions, matching the index-based BarEntry x values.
        xAxis.setCenterAxisLabels(false);
        xAxis.setDrawGridLines(false);

        { // // Legend // //
            Legend l = barChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setTextColor(Color.WHITE);
            l.setFormSize(14f); // set the size of the legend forms/shapes
            l.setFormToTextSpace(4f);
            l.setXEntrySpace(6f);// 新水平轴项间距
            l.setYEntrySpace(6f);// 新垂直轴项间距
        }

        // The marker uses its own layout and is bound to this chart for bounds control.
        BleBarChartMarkerView mv = new BleBarChartMarkerView(bleActivity, R.layout.mark_sleep_quality);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart

    }

    /**
     * Turns a SleepTypeBar into one stacked bar per category index, holding deep, light and REM
     * values in that order. Null leaves the chart unchanged.
     */
    void setBarChartData(SleepTypeBar sleepTypeBar) {
        if (null == sleepTypeBar) return;
        // The x labels are replaced on every call, even when the dataset itself is reused below.
        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(sleepTypeBar.getCategory()));
        barChart.getXAxis().setLabelCount(sleepTypeBar.getCategory().size());
        ArrayList<BarEntry> values = new ArrayList<>();
        // timeInfo, deep, light and dream are indexed by category position, so each must have at
        // least as many elements as category.
        for (int i = 0; i < sleepTypeBar.getCategory().size(); i++) {
            SleepTypeBarModel model = new SleepTypeBarModel();
            model.setCategory(sleepTypeBar.getCategory().get(i));
            model.setTimeInfo(sleepTypeBar.getTimeInfo().get(i));
            model.setDeep(sleepTypeBar.getDeep().get(i));
            model.setLight(sleepTypeBar.getLight().get(i));
            model.setDream(sleepTypeBar.getDream().get(i));
            // Stack order here fixes which color and stack label each segment gets. For i=0 with
            // deep 20, light 15, dream 5, the bar is 40 tall with three segments.
            values.add(new BarEntry(i, new float[]{sleepTypeBar.getDeep().get(i), sleepTypeBar.getLight().get(i), sleepTypeBar.getDream().get(i)}, model));
        }
        // As with the line chart, only the values are swapped after the first call, so the colors
        // and stack labels set below are created once.
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1;
            set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet set = new BarDataSet(values, null);
            set.setDrawIcons(false);
            // With stacked entries, colors are applied per stack segment, so this list lines up
            // with deep, light and REM.
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(bleActivity.getResources().getColor(R.color.chart_deep));
            colors.add(bleActivity.getResources().getColor(R.color.chart_light));
            colors.add(bleActivity.getResources().getColor(R.color.chart_dream));

            set.setColors(colors);
            // The stack labels give the legend one item per segment, since the dataset label is
            // null.
            set.setStackLabels(new String[]{"深睡", "浅睡", "快速眼动"});
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set);
            BarData data = new BarData(dataSets);
            // The override only returns the default formatting, and drawing of values is disabled
            // just below.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return super.getFormattedValue(value, axis);
                }
            });
            data.setDrawValues(false);
            data.setValueTextColor(Color.WHITE);
            barChart.setData(data);
        }
        barChart.invalidate();
    }

    // endregion

    @Override
    public void willAppear() {
        // Runs each time this page is shown, putting back this page's background on the shared
        // activity root view.
        bleActivity.viewPageRoot.setBackgroundColor(getResources().getColor(R.color.gwz_page_bg));
    }

    // region 睡眠数据请求

    void requestPieData(String date) {
        // Asks for one day's sleep split, keyed by the yyyy-MM-dd date plus the device and user
        // ids.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("recordTime", date);
        jsonObject.put("deviceId", bondDevice.getDeviceId());
        jsonObject.put("userId", getUser().getId());

        OkHttpTool.jsonGet(jsonObject, "/sleepLog/countDay", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String resultInfo, OkHttpTool.ResultType resultType, String errorResult) {
                // All parsing and chart updates are posted to the UI thread, since the charts and
                // toasts must be touched there.
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            TypeReference<CommonResponse<SleepPieData>> typeReference = new TypeReference<CommonResponse<SleepPieData>>() {
                            };
                            CommonResponse<SleepPieData> product = JSONObject.parseObject(resultInfo, typeReference);
                            // Only code 100 updates the chart. Any other code shows the server
                            // message as a toast and leaves the chart unchanged.
                            if (product.getCode() == 100) {
                                SleepPieData data = product.getData();
                                setPieChartData(data);
                            } else {
                                ViewTool.toast(bleActivity, product.getMsg());
                            }

                        } else {
                            // For a failed request the raw result text is toasted. errorResult is
                            // not used.
                            ViewTool.toast(bleActivity, resultInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request and response pattern as requestPieData, but it fetches per-hour stage data for
     * the bar chart. Pie and bar requests for a date are sent back to back, and either may answer
     * first.
     */
    void requestBarChartData(String date) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("recordTime", date);
        jsonObject.put("deviceId", bondDevice.getDeviceId());
        jsonObject.put("userId", getUser().getId());

        OkHttpTool.jsonGet(jsonObject, "/sleepLog/countHours", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String resultInfo, OkHttpTool.ResultType resultType, String errorResult) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            TypeReference<CommonResponse<SleepTypeBar>> typeReference = new TypeReference<CommonResponse<SleepTypeBar>>() {
                            };
                            CommonResponse<SleepTypeBar> product = JSONObject.parseObject(resultInfo, typeReference);
                            if (product.getCode() == 100) {
                                SleepTypeBar data = product.getData();
                                Log.d("SleepLog", "条形图数据: " + JSONObject.toJSONString(data));
                                setBarChartData(data);
                            } else {
                                ViewTool.toast(bleActivity, product.getMsg());
                            }

                        } else {
                            ViewTool.toast(bleActivity, resultInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests the quality trend over the given number of days. findSubviews calls it only once,
     * with 7.
     */
    void requestSleepQuality(int days) {
        JSONObject jsonObject = new JSONObject();
        // The day count is sent as a string value rather than a number.
        jsonObject.put("days", String.valueOf(days));
        jsonObject.put("deviceId", bondDevice.getDeviceId());
        jsonObject.put("userId", getUser().getId());

        OkHttpTool.jsonGet(jsonObject, "/sleepLog/countDays", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String resultInfo, OkHttpTool.ResultType resultType, String errorResult) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            TypeReference<CommonResponse<SleepQuality>> typeReference = new TypeReference<CommonResponse<SleepQuality>>() {
                            };
                            CommonResponse<SleepQuality> product = JSONObject.parseObject(resultInfo, typeReference);
                            if (product.getCode() == 100) {
                                SleepQuality data = product.getData();
                                Log.d("SleepLog", "run: " + data);
                                setLineChartData(data);
                            } else {
                                ViewTool.toast(bleActivity, product.getMsg());
                            }

                        } else {
                            ViewTool.toast(bleActivity, resultInfo);
                        }
                    }
                });
            }
        });
    }

    // endregion

    @Override
    public int getContentLayout() {
        // Layout inflated for this page. findSubviews looks its views up by id.
        return R.layout.fragment_gwz_znz_sleep;
    }
}
