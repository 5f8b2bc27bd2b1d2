// Stand-in for the hjq Toast library 8.x, written for this project from its callers.
package com.hjq.toast.style;

import android.content.Context;

/** How ToastUtils draws a toast: sizes in pixels, colours as ARGB. */
public abstract class BaseToastStyle {
    private final Context context;

    public BaseToastStyle(Context context) {
        this.context = context;
    }

    protected int dp2px(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public abstract int getCornerRadius();

    public abstract float getTextSize();

    /** Left and right padding. */
    public abstract int getPaddingStart();

    /** Top and bottom padding. */
    public abstract int getPaddingTop();

    public abstract int getBackgroundColor();

    public abstract int getTextColor();
}
