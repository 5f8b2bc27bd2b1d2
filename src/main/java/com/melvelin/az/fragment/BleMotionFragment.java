/*
 * Shows a bound device's motion activity as three linked views: a strip of seven day cells ending
 * on a chosen date, a summary of one day's exercise time, steps, distance and calories, and a bar
 * chart of daily durations over the last 7 or 30 days. findSubviews wires the views, then selects
 * today, which fills the day strip and requests that day's summary, and then selects 7-day mode,
 * which requests the chart data. Day clicks and the calendar popup lead back to the same summary
 * request. Both requests send the bound device's id, handle their results on the UI thread, treat
 * response code 100 as success and show a toast otherwise.
 */
package com.melvelin.az.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.PopCalendar;
import com.melvelin.az.R;
import com.melvelin.az.adapter.SleepDayAdapter;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.MotionDay;
import com.melvelin.az.model.MotionDayData;
import com.melvelin.az.model.MotionDays;
import com.melvelin.az.views.BleBarChartMarkerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on the inherited bleActivity and bondDevice fields, which must be set before findSubviews
 * runs because the first requests use bondDevice.getId().
 */
public class BleMotionFragment extends BaseFragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private RecyclerView recyclerDay7;
    private SleepDayAdapter dayAdapter;
    private ImageView imgCalendar;
    PopCalendar popCalendar;
    Date endDate=null;

    /**
     * tvValueTotal holds the styled total-time text; tvValue1, tvValue2 and tvValue3 show steps,
     * kilometres and calories, in that order.
     */
    private TextView tvValueTotal,tvValue1,tvValue2,tvValue3;

    BarChart chartBar;

    TextView tvDay7 ,tvDay30;
    @Override
    public void findSubviews() {
        // The adapter must exist before selectDate runs below, because generateDays7 fills it and
        // selectDate reads its list.
        recyclerDay7 = findSub(R.id.recycler_day);
        dayAdapter = new SleepDayAdapter(bleActivity);
        dayAdapter.setClickOnItemListener(new SleepDayAdapter.ClickOnItemListener() {
            @Override
            public void click(String date, int pos) {
                requestPieData(date);
            }
        });
        ViewTool.configRecylerView(recyclerDay7,dayAdapter,7);

        imgCalendar = findSub(R.id.img_calendar);
        imgCalendar.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showCalendar();
            }
        });

        tvValueTotal = findSub(R.id.tv_total);
        tvValue1 = findSub(R.id.tv_value1);
        tvValue2 = findSub(R.id.tv_value2);
        tvValue3 = findSub(R.id.tv_value3);

        // The chart is configured before selectShowDay7 requests data, so the first data set is
        // drawn with the axis, formatter and marker settings already in place.
        chartBar = findSub(R.id.chart_bar);
        configBarChart();

        tvDay7 = findSub(R.id.tv_day_7);
        tvDay30 = findSub(R.id.tv_day_30);

        // Each tab click checks the current mode first, so tapping the range that is already shown
        // sends no repeat request.
        tvDay7.setOnClickListener(view -> {
            if(!mode_day7){
                selectShowDay7(true);
            }
        });


        tvDay30.setOnClickListener(view -> {
            if(mode_day7){
                selectShowDay7(false);
            }
        });



        selectDate(System.currentTimeMillis());

        selectShowDay7(true);

    }
    @Override
    public int getContentLayout() {
        return R.layout.fragment_ble_sport;
    }

    // 生成7天
    public void generateDays7(long time){
        Date date = new Date(time);
        List<String> list = new ArrayList<>();
        for(int i=6;i>=0;i--){
            long l = DateTool.addDay(date, -i);
            String s = DateTool.date2YMD(new Date(l));
            System.out.println(s);
            list.add(s);
        }
        // Index 6 is the day that was passed in, because the loop ends with i = 0.
        dayAdapter.setSelPos(6);
        dayAdapter.setList(list);
    }

    /**
     * The summary shown always matches the highlighted cell, because it is requested for index 6,
     * the day passed in.
     */
    void selectDate(long time){
        generateDays7(time);
        requestPieData(dayAdapter.getList().get(6));
    }



    @Override
    public void willAppear() {

    }

    /**
     * The popup is built once on first use and reused after that; its listener sends any chosen
     * time through selectDate, which rebuilds the strip around that day.
     */
    void showCalendar(){
        //-----------------创建日历弹窗-----------------
        if(popCalendar==null){
            popCalendar = new PopCalendar(bleActivity, new PopCalendar.SelectDateListener() {
                @Override
                public void select(long time) {
                    selectDate(time);
                }
            });
        }
        popCalendar.showPopupWindow();
    }


    /**
     * Missing fields fall back to zero displays. Steps show only when they are greater than zero.
     * Distance and calories are shown as the strings the server returns, each followed by a unit
     * label.
     */
    void setMotionData(MotionDayData motionDayData){
        SpannableString s = null;
        // Null data or a null or empty duration shows a total time of 00:00.
        if (motionDayData==null || motionDayData.getDuration()==null || motionDayData.getDuration().isEmpty()){
            s = generateCenterSpannableText(0);
        }else {
            s = generateCenterSpannableText(Integer.parseInt(motionDayData.getDuration()));
        }
        tvValueTotal.setText(s);

        String walks = "0";
        if(motionDayData!=null && motionDayData.getWalks()!=null && motionDayData.getWalks()>0)walks = String.valueOf(motionDayData.getWalks());
        String walksText = walks+"   步";

        String km = "0.0";
        if(motionDayData!=null && motionDayData.getKm()!=null && !motionDayData.getKm().isEmpty())km=motionDayData.getKm();
        String calorie = "0";
        if(motionDayData!=null && motionDayData.getCalorie()!=null && !motionDayData.getCalorie().isEmpty())calorie=motionDayData.getCalorie();

        String kmText = km+"   公里";
        String calorieText = calorie+"   Kcal";


        tvValue1.setText(walksText);
        tvValue2.setText(kmText);
        tvValue3.setText(calorieText);
    }

    /**
     * Splits n into n/60 and n%60 and pads each part to two digits, so 125 becomes "02:05" and
     * 6000 becomes "100:00". The number is scaled 2.7 times and drawn in the main color, and the
     * label on the next line is drawn in black_6.
     */
    private SpannableString generateCenterSpannableText(int n)
    {
        int min = n/60;
        int tempMin = n % 60;
        String minStr =min>9?min+"":"0"+min;
        String tempMinStr =tempMin>9?tempMin+"":"0"+tempMin;

        String str1= minStr+":"+tempMinStr;
        SpannableString s = new SpannableString(str1+"\n运动总时间");
        s.setSpan(new RelativeSizeSpan(2.7f), 0, str1.length(), 0);
        int color1 = getResources().getColor(R.color.black_6);
        s.setSpan(new ForegroundColorSpan(color1), str1.length(), s.length(), 0);
        int color2 = getResources().getColor(R.color.main);
        s.setSpan(new ForegroundColorSpan(color2), 0, str1.length(), 0);
        return s;
    }


      /**
       * Fetches one day's summary for the bound device. The callback posts its work to the UI
       * thread because setMotionData and the toasts touch views. When the transport fails, the raw
       * result string is what the toast shows.
       */
      void requestPieData(String date){
          JSONObject data = new JSONObject();
          data.put("motionTime",date);
          data.put("deviceId",String.valueOf(bondDevice.getId()));
          OkHttpTool.jsonGet(data, "/motionLog/getCurrentDay", bleActivity, new OkHttpTool.Callback() {
              @Override
              public void onResult(String tag, String result, OkHttpTool.ResultType type, String exception) {
                  bleActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          if(type== OkHttpTool.ResultType.success){
                              // The anonymous TypeReference subclass keeps the generic
                              // MotionDayData type, so fastjson can build the nested data object.
                              CommonResponse<MotionDayData> commonResponse = JSONObject.parseObject(result, new TypeReference<CommonResponse<MotionDayData>>() {});
                              if(commonResponse.getCode()==100){
                                  MotionDayData dayData = commonResponse.getData();
                                  setMotionData(dayData);
                              }else {
                                  ViewTool.toast(bleActivity, commonResponse.getMsg());
                              }
                          }else {
                              ViewTool.toast(bleActivity, result);
                          }
                      }
                  });

              }
          });

      }



    /**
     * Sets the chart up once: bars start from zero on the left axis, the right axis and legend are
     * hidden, value labels are limited, and a marker view shows details for the tapped bar.
     */
    void configBarChart(){

        chartBar.setNoDataText("暂无数据");
                chartBar.setDrawBarShadow(false);
        chartBar.setDrawValueAboveBar(true);

        chartBar.getDescription().setEnabled(false);
        chartBar.setMaxVisibleValueCount(15);
        // scaling can now only be done on x- and y-axis separately
        chartBar.setPinchZoom(false);

        chartBar.setDrawGridBackground(false);
        XAxis xAxis = chartBar.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setLabelCount(7);
        xAxis.setLabelRotationAngle(-45);

        YAxis leftAxis = chartBar.getAxisLeft();

        leftAxis.setLabelCount(8, false);
        // Prints the raw float, so a tick at 30 shows as "30.0".
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value)
            {
                return String.valueOf(value);
            }
        });
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        chartBar.getAxisRight().setEnabled(false);
        chartBar.getLegend().setEnabled(false);

        BleBarChartMarkerView mv = new BleBarChartMarkerView(bleActivity,R.layout.mark_chart_ble);

        mv.setChartView(chartBar); // For bounds control
        chartBar.setMarker(mv); // Set the marker to the chart

    }

    /**
     * Reads the category, infotime and duration lists by the same index, so they are expected to
     * have at least as many entries as category. Each bar sits at x = its index, has its duration
     * as height, and carries a MotionDay for the marker to read.
     */
    void setBarChartData(MotionDays motionDays){
        chartBar.getXAxis().setValueFormatter(new IndexAxisValueFormatter(motionDays.getCategory()));
        // Asks for one label per category, so 30-day mode asks for 30 rotated labels.
        chartBar.getXAxis().setLabelCount(motionDays.getCategory().size());

        ArrayList<BarEntry> values = new ArrayList<>();
        for(int i=0;i<motionDays.getCategory().size();i++){
            MotionDay motionDay = new MotionDay();
            motionDay.setCategory(motionDays.getCategory().get(i));
            motionDay.setInfotime(motionDays.getInfotime().get(i));

            motionDay.setDuration(motionDays.getDuration().get(i));
            values.add(new BarEntry(i,motionDays.getDuration().get(i),motionDay));

        }
        BarDataSet set1;

        // On later loads the existing set is refilled and the chart is told about the change,
        // which keeps the color and bar width from the first load. The set's label never appears
        // because the legend is disabled.
        if (chartBar.getData() != null &&
                chartBar.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chartBar.getData().getDataSetByIndex(0);
            set1.setValues(values);
            chartBar.getData().notifyDataChanged();
            chartBar.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(values, "深睡");

            set1.setColor(getResources().getColor(R.color.chart_deep));
            set1.setDrawValues(false);

            BarData data = new BarData(set1);
            data.setBarWidth(.9f);
            chartBar.setData(data);
        }
        chartBar.invalidate();
    }

    /**
     * Requests per-day durations for the last given number of days for the bound device. It
     * handles the result like requestPieData, but hands successful data to setBarChartData.
     */
    void requestBarChartData(int days){
        JSONObject data = new JSONObject();
        data.put("days",String.valueOf(days));
        data.put("deviceId",String.valueOf(bondDevice.getId()));
        OkHttpTool.jsonGet(data, "/motionLog/countDays", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String tag, String result, OkHttpTool.ResultType type, String exception) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(type== OkHttpTool.ResultType.success){
                            CommonResponse<MotionDays> commonResponse = JSONObject.parseObject(result, new TypeReference<CommonResponse<MotionDays>>() {});
                            if(commonResponse.getCode()==100){
                                MotionDays data = commonResponse.getData();
                                setBarChartData(data);
                            }else {
                                ViewTool.toast(bleActivity, commonResponse.getMsg());
                            }
                        }else {
                            ViewTool.toast(bleActivity, result);
                        }
                    }
                });

            }
        });
    }

    /**
     * Tracks which range tab is active; the tab click listeners read it to skip redundant
     * requests.
     */
    boolean mode_day7 = true;
    /**
     * Gives the selected tab white text on the main color and the other tab black_6 text on
     * line_d8, then requests the matching 7- or 30-day chart data.
     */
    void selectShowDay7(boolean show7day) {
        if (show7day) {
            tvDay7.setTextColor(getResources().getColor(R.color.white));
            ViewTool.addCornerOnView(10, 0, 0, R.color.main, tvDay7);
            tvDay30.setTextColor(getResources().getColor(R.color.black_6));
            ViewTool.addCornerOnView(10, 0, 0, R.color.line_d8, tvDay30);
            requestBarChartData(7);
            mode_day7=true;
        } else {
            tvDay7.setTextColor(getResources().getColor(R.color.black_6));
            ViewTool.addCornerOnView(10, 0, 0, R.color.line_d8, tvDay7);
            tvDay30.setTextColor(getResources().getColor(R.color.white));
            ViewTool.addCornerOnView(10, 0, 0, R.color.main, tvDay30);
            requestBarChartData(30);
            mode_day7=false;
        }
    }

}
