// Stand-in for Android-PickerView, written for this project from its callers.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final PickerOptions o;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        o = new PickerOptions(context);
        o.timeSelectListener = listener;
    }

    public TimePickerBuilder setCancelText(String text) {
        o.cancelText = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        o.submitText = text;
        return this;
    }

    /** In sp. */
    public TimePickerBuilder setContentTextSize(int size) {
        o.contentTextSize = size;
        return this;
    }

    /** In sp. */
    public TimePickerBuilder setTitleSize(int size) {
        o.titleSize = size;
        return this;
    }

    public TimePickerBuilder setTitleText(String text) {
        o.titleText = text;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        o.cancelable = cancelable;
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        o.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        o.titleColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        o.submitColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        o.cancelColor = color;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        o.titleBgColor = color;
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        o.bgColor = color;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        o.startDate = start;
        o.endDate = end;
        return this;
    }

    /** Labels of year, month, day, hours, minutes, seconds; null for none. */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        // Only the year, month and day labels are used, since this stub's TimePickerView shows
        // just those three wheels; the library can also show hour, minute and second wheels when
        // its type asks for them.
        o.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** true: each label stands once beside its wheel; false: every item carries it. */
    public TimePickerBuilder isCenterLabel(boolean center) {
        o.centerLabel = center;
        return this;
    }

    /** true: shown in a Dialog; false: over the bottom of the activity's content. */
    public TimePickerBuilder isDialog(boolean dialog) {
        o.dialog = dialog;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(o);
    }
}
