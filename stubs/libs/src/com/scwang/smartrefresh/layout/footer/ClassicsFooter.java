// Stand-in for SmartRefreshLayout 1.x, written for this project from its callers.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/** A footer line with a round mark before its text. */
public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("上拉加载更多");
    }

    /** Size of the mark, in dp. */
    public ClassicsFooter setDrawableSize(float sizeDp) {
        int px = (int) (sizeDp * getResources().getDisplayMetrics().density);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(getCurrentTextColor());
        mark.setBounds(0, 0, px, px);
        setCompoundDrawables(mark, null, null, null);
        setCompoundDrawablePadding(px / 2);
        return this;
    }
}
