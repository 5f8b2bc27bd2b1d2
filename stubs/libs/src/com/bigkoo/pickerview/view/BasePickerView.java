// Stand-in for Android-PickerView, written for this project from its callers.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

/**
 * A panel with a bar (cancel, title, submit) over a row of wheels, shown over the bottom of the
 * activity's content behind a dim layer (or in a Dialog). Submit reports the wheels and closes;
 * cancel, and a tap on the dim layer when cancelable, close.
 */
public abstract class BasePickerView {
    protected final PickerOptions options;
    private final FrameLayout overlay;
    private final LinearLayout wheels;
    private Dialog dialog;

    protected BasePickerView(PickerOptions o) {
        options = o;
        Context c = o.context;
        LinearLayout bar = new LinearLayout(c);
        bar.setBackgroundColor(o.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(text(o.cancelText, o.cancelColor, 16, v -> dismiss()));
        TextView title = text(o.titleText, o.titleColor, o.titleSize, null);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(text(o.submitText, o.submitColor, 16, v -> {
            onSubmit(v);
            dismiss();
        }));
        wheels = new LinearLayout(c);
        LinearLayout panel = new LinearLayout(c);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(o.bgColor);
        panel.setClickable(true);
        panel.addView(bar, -1, dp(44));
        panel.addView(wheels, -1, -2);
        overlay = new FrameLayout(c);
        overlay.setBackgroundColor(o.dialog ? 0 : 0x66000000);
        overlay.setOnClickListener(v -> {
            if (options.cancelable) dismiss();
        });
        overlay.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    private TextView text(String s, int color, int sp, View.OnClickListener click) {
        TextView t = new TextView(options.context);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(sp);
        t.setPadding(dp(16), dp(8), dp(16), dp(8));
        if (click != null) t.setOnClickListener(click);
        return t;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, options.context.getResources().getDisplayMetrics());
    }

    /** Adds a wheel to the row, with its label beside it when given. */
    protected WheelView addWheel(String label) {
        WheelView w = new WheelView(options.context);
        w.setTextSize(options.contentTextSize);
        w.setCyclic(options.cyclic);
        wheels.addView(w, new LinearLayout.LayoutParams(0, -2, 1));
        if (label != null) {
            TextView t = text(label, 0xFF2A2A2A, options.contentTextSize, null);
            t.setPadding(0, 0, dp(8), 0);
            wheels.addView(t, new LinearLayout.LayoutParams(-2, -2, 0f));
            ((LinearLayout.LayoutParams) t.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        }
        return w;
    }

    protected abstract void onSubmit(View v);

    /**
     * Shows at once, with no slide-in animation, unlike the library, which animates the panel in
     * from the bottom; the library's BasePickerView also offers a public isShowing, which this
     * stub lacks.
     */
    public void show() {
        if (overlay.getParent() != null) return;
        if (options.dialog) {
            dialog = new Dialog(options.context);
            dialog.setContentView(overlay);
            dialog.setCanceledOnTouchOutside(options.cancelable);
            dialog.setOnDismissListener(d -> dismiss());
            dialog.show();
        } else {
            ((ViewGroup) ((Activity) options.context).findViewById(android.R.id.content)).addView(overlay);
        }
    }

    /**
     * Private and without the library's slide-out animation; in the library, dismiss is public, so
     * callers can close the picker themselves.
     */
    private void dismiss() {
        if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
        Dialog d = dialog;
        dialog = null;
        if (d != null) d.dismiss();
    }
}
