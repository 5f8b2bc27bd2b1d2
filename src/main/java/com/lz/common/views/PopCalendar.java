/*
 * Popup for picking a date, with a calendar, a close icon and a confirm button. Each day change is
 * stored in lastMill. The confirm button passes that value to the listener and dismisses, while
 * the close icon dismisses without calling it.
 */
package com.lz.common.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class PopCalendar extends BasePopupWindow {
    CalendarView calendarView;
    ImageView imgClose;
    TextView tvOk;

    /**
     * Starts at construction time, so confirming without touching the calendar reports the moment
     * the popup was created.
     */
    private long lastMill=System.currentTimeMillis();

    public PopCalendar(Context context,SelectDateListener listener) {
        super(context);
        setContentView(onCreateContentView());
        // The views are used right after setContentView(onCreateContentView()), which binds them.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // A null listener is allowed; the popup still closes.
                if(listener!=null){
                    listener.select(lastMill);
                }
                dismiss();
            }
        });

        calendarView.setDate(lastMill);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Log.d("lxf", "onSelectedDayChange: year="+year+", month="+month+", day="+dayOfMonth);
                // CalendarView reports month as 0 to 11, and that value goes to
                // DateTool.dateFromYmd as received.
                lastMill= DateTool.dateFromYmd(year,month,dayOfMonth);
            }
        });

    }
    public View onCreateContentView() {
        View v= createPopupById(R.layout.select_calendar);
        calendarView=v.findViewById(R.id.calendarview);
        imgClose=v.findViewById(R.id.img_close);
        tvOk=v.findViewById(R.id.tv_ok);

        ViewTool.addCornerOnView(20,0,0,R.color.main,tvOk);

        return v;
    }
    @Override
    public void showPopupWindow() {
        // Resetting the calendar before each show makes a reopened popup display the last picked
        // date.
        calendarView.setDate(lastMill);
        super.showPopupWindow();
    }

    public interface SelectDateListener{
        void select(long mill);
    }

}
