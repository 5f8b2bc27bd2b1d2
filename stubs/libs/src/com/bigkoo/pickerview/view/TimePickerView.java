// Stand-in for Android-PickerView, written for this project from its callers.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Year, month and day wheels within the range; month and day follow the chosen year and month. */
public class TimePickerView extends BasePickerView {
    private final WheelView year, month, day;
    private final List<Integer> ys = new ArrayList<>(), ms = new ArrayList<>(), ds = new ArrayList<>();
    private final Calendar start, end;

    public TimePickerView(PickerOptions o) {
        super(o);
        start = o.startDate != null ? o.startDate : new GregorianCalendar(1900, 0, 1);
        end = o.endDate != null ? o.endDate : new GregorianCalendar(2100, 11, 31);
        year = addWheel(o.centerLabel ? o.labels[0] : null);
        month = addWheel(o.centerLabel ? o.labels[1] : null);
        day = addWheel(o.centerLabel ? o.labels[2] : null);
        // Always starts at today, held within the range; the library's TimePickerView also has
        // setDate to start on another day, which this stub lacks.
        Calendar now = Calendar.getInstance();
        if (now.after(end)) now = end;
        if (now.before(start)) now = start;
        fill(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        year.setOnItemSelectedListener(i -> fill(ys.get(i), value(month, ms), value(day, ds)));
        month.setOnItemSelectedListener(i -> fill(value(year, ys), ms.get(i), value(day, ds)));
    }

    private static int value(WheelView w, List<Integer> values) {
        return values.get(w.getCurrentItem());
    }

    /** Refills the wheels for y-m-d (month 1-12), each value kept within what the range allows. */
    private void fill(int y, int m, int d) {
        int sy = start.get(Calendar.YEAR), ey = end.get(Calendar.YEAR);
        int sm = start.get(Calendar.MONTH) + 1, em = end.get(Calendar.MONTH) + 1;
        y = set(year, ys, sy, ey, y, 0);
        m = set(month, ms, y == sy ? sm : 1, y == ey ? em : 12, m, 1);
        int last = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        set(day, ds, y == sy && m == sm ? start.get(Calendar.DAY_OF_MONTH) : 1,
                y == ey && m == em ? Math.min(last, end.get(Calendar.DAY_OF_MONTH)) : last, d, 2);
    }

    private int set(WheelView w, List<Integer> values, int from, int to, int keep, int labelIndex) {
        String label = options.centerLabel || options.labels[labelIndex] == null ? "" : options.labels[labelIndex];
        values.clear();
        List<String> texts = new ArrayList<>();
        for (int v = from; v <= to; v++) {
            values.add(v);
            texts.add((v < 10 ? "0" : "") + v + label);
        }
        w.setAdapter(new ArrayWheelAdapter<>(texts));
        keep = Math.max(from, Math.min(to, keep));
        w.setCurrentItem(keep - from);
        return keep;
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = new GregorianCalendar(value(year, ys), value(month, ms) - 1, value(day, ds));
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(c.getTime(), v);
    }
}
