/*
 * Popup offering two actions, reset and unbind, reported to the caller as codes 1 and 2 through
 * ChooseListener. The sheet only reports the choice and stays open until the caller dismisses it
 * or the user touches outside.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class GwzMoreSheet extends BasePopupWindow {


    private final TextView tvReset;
    private final TextView tvUnbind;
    private View root;
    private final ChooseListener listener;

    /**
     * root is assigned in onCreateContentView, run right after super(context).
     */
    public GwzMoreSheet(Context context, ChooseListener listener) {
        super(context);
        // Must run before the findViewById calls below, since it assigns root.
        setContentView(onCreateContentView());
        setOutSideTouchable(true);
        setOutSideDismiss(true);
        setBackPressEnable(false);
        this.listener = listener;
        tvReset = root.findViewById(R.id.tv_reset);
        tvUnbind = root.findViewById(R.id.tv_unbind);
        // Both items share one normal and one pressed background, which differ only in their fill
        // color.
        GradientDrawable normal = ViewTool.generateGD(0, 0, 0, 0, null, null);
        GradientDrawable pressed = ViewTool.generateGD(0, 0, 0, 0xFFF2F2F2, null, null);
        ViewTool.addSelectedSelector(tvReset, normal, pressed);
        ViewTool.addSelectedSelector(tvUnbind, normal, pressed);

        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 means reset; the sheet does not dismiss itself here.
                listener.selected(1);
            }
        });
        tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 means unbind, again without dismissing.
                listener.selected(2);
            }
        });
    }

    public View onCreateContentView() {
        root = createPopupById(R.layout.pop_gwz_more);
        return root;
    }

    public interface ChooseListener {
        void selected(int type);
    }
}
