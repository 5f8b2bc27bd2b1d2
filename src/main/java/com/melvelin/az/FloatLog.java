/*
 * Keeps one floating overlay window that shows a text log with close, clear and toggle buttons.
 * getSingleton must be called first: the first call stores its context and inflates the view and
 * window manager, and later calls return the same object whatever context they pass. showLogWindow
 * and hideLogWindow add and remove that one view, with the showing flag keeping them balanced.
 * Both showing and appending do nothing while the application's logBleCmd flag is off.
 */
package com.melvelin.az;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lz.common.tools.DateTool;

import java.util.Date;

public class FloatLog {

    private View viewRoot;
    private TextView tvHideOrShowTemReal;
    private TextView tvClose;
    private TextView tvClear;
    private EditText etLog;
    private WindowManager windowManager;
    private Context context;
    private boolean showing = false;
    private boolean hideTemReal = true;

    /**
     * Declared volatile, as the double-checked lock in getSingleton requires, so other threads see
     * a fully built instance.
     */
    private volatile static FloatLog instance;

    private FloatLog() {
    }

    private void appendLog(String cmd, Activity activity) {
        if (!LzApplication.getInstance().logBleCmd) {
            return;
        }
        // An EditText may only be changed on the UI thread, so the append is posted through the
        // activity.
        activity.runOnUiThread(() -> {
            etLog.append(DateTool.date2Str(new Date(), "HH:mm:ss:SSS"));
            etLog.append(cmd);
            etLog.append("\n");
        });
    }

    public void showLogWindow() {
        // The showing check stops the same view being added twice, which WindowManager rejects.
        if (showing||!LzApplication.getInstance().logBleCmd) {
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
        );
        // This assignment replaces the constructor's flags and drops FLAG_NOT_TOUCHABLE, so the
        // buttons receive taps. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the app
        // below, and FLAG_NOT_FOCUSABLE keeps key input away from the window.
        lp.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        lp.gravity = Gravity.TOP;
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows. Older
        // releases get TYPE_PHONE; either way the constructor's TYPE_SYSTEM_ALERT is overridden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowManager.addView(viewRoot, lp);
        showing = true;
    }

    public void hideLogWindow() {
        if (windowManager != null && viewRoot != null && showing) {
            windowManager.removeView(viewRoot);
            showing = false;
        }
    }

    private void loadView() {
        viewRoot = LayoutInflater.from(context).inflate(R.layout.window_command_log, null, false);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        etLog = viewRoot.findViewById(R.id.et_logs);
        tvClose = viewRoot.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(v -> {
            hideLogWindow();
        });
        tvClear = viewRoot.findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(v -> {
            etLog.setText("");
        });
        tvHideOrShowTemReal = viewRoot.findViewById(R.id.tv_hide_real);
        tvHideOrShowTemReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTemReal=!hideTemReal;
                // The label names what the next tap will do: while hideTemReal is true, it offers
                // to show the real-time temperature.
                tvHideOrShowTemReal.setText(hideTemReal?"显示实时温度":"隐藏实时温度");
            }
        });
    }

    public static FloatLog getSingleton(Context context) {
        if (instance == null) {
            synchronized (FloatLog.class) {
                if (instance == null) {
                    instance = new FloatLog();
                    instance.context = context;
                    instance.loadView();
                }
            }
        }
        return instance;
    }


}
