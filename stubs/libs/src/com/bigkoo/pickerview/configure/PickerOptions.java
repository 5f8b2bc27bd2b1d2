// Stand-in for Android-PickerView, written for this project from its callers.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What the builders collect for the picker views. */
public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnTimeSelectListener timeSelectListener;
    public String submitText = "确定", cancelText = "取消", titleText = "";
    public int submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF, titleColor = 0xFF000000;
    public int titleBgColor = 0xFFF5F5F5, bgColor = 0xFFFFFFFF;
    public int contentTextSize = 18, titleSize = 18;
    public boolean cancelable = true, cyclic, centerLabel = true, dialog;
    public Calendar startDate, endDate;
    public String[] labels = new String[6];

    /**
     * Takes the context directly, unlike Android-PickerView, whose PickerOptions is built from a
     * picker-type constant and gets its context set afterwards.
     */
    public PickerOptions(Context context) {
        this.context = context;
    }
}
